/*
 * Shows an exchange between phôi and gold on three tabs: index 0 lists market price levels, index
 * 1 shows account balances, and index 2 pages through the player's orders. Server data comes in
 * through setOffers, setBalances and setPageData, which store it and rebuild the view only when
 * its tab is showing. Requests go out through gameHost.setTransition with packets from
 * PacketBuilder. Menus from buildMenuOptions come back to handleEvent as ImplicitChoice picks,
 * which are matched by their text. Those picks open trade or withdraw forms that share the same
 * two input fields, and the values in those fields are read when the form is confirmed.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ExchangeScreen extends Window2 implements ItemLabeler {
    /**
     * Set on each market request and each setOffers reply; paint compares the current time against
     * it.
     */
    public long lastRefreshTime = 0;
    /**
     * Per-mille value: label shows it as a percent via *100/1000, so 25 becomes 2500/1000 = 2%.
     */
    private int sellerRatio;
    /**
     * Withdraw confirmation rejects amounts above this gold balance or the phôi balance below.
     */
    private long goldBalance;
    private long phoiBalance;
    private long goldTotal;
    private long phoiTotal;
    private GameHost gameHost;
    /**
     * Its selected index (0 prices, 1 account, 2 orders) decides every rebuild, menu and key rule.
     */
    private ImplicitChoice tabChoice;
    private TiledImageBar infoBar;
    /**
     * Account-tab content, built once in the constructor and swapped in by refreshView.
     */
    private Box listContainer;
    /**
     * Shared by the price and order tabs, and cleared and refilled on each rebuild of either.
     */
    private SelectionList offerTable;
    /**
     * Shows "current/last" page and is added only in the order view.
     */
    private TextWidget pageLabel;
    /**
     * Set by buildTradeForm and read when the form is confirmed (action 2), so it must match the
     * last form opened.
     */
    private boolean buyMode;
    /**
     * Reused by both forms: it holds the unit price when trading and the gold amount when
     * withdrawing.
     */
    private TextInputField priceField;
    /**
     * Holds the phôi amount in both the trade and the withdraw forms.
     */
    private TextInputField amountField;
    /**
     * Index of the first order row requested; pageTotal is the row count reported with the page.
     */
    private int pageOffset = 0;
    private int pageTotal = 0;
    private OfferEntry[] entries;
    /**
     * Kept in received order, while sellLevels is stored reversed.
     */
    private TradeRow[] buyLevels;
    private TradeRow[] sellLevels;
    private String helpText = "nhu cầu thị trường cho phôi."
                            + "Vàng bảng trong tài khoản trao đổi để nhận được";
    /**
     * Used to prefill the trade form's price; set to 10 when that side of the market is empty.
     */
    private long bestAskPrice;
    private long bestBidPrice;

    public ExchangeScreen(GameHost gameHost) {
        super("Phôi Exchange");
        this.title = "Phôi Exchange";
        this.name = "YuanbaoExchangeWindow:ybjys";
        this.gameHost = gameHost;

        this.tabChoice = new ImplicitChoice(1, 0, new String[] {"Giá", "Tài khoản", "Ghi"});
        this.tabChoice.setX(8);
        this.tabChoice.setY(40);
        this.tabChoice.setWidth(this.innerWidth());
        this.tabChoice.confirm(true);
        this.tabChoice.setListener(this);

        // The info bar sits right under the tabs, and the table starts below the bar.
        int tradePanelY = 40 + this.tabChoice.getHeight();

        this.infoBar = new TiledImageBar(tradePanelY, this.getWidth());

        int tableY = tradePanelY + this.infoBar.getHeight();
        // The height leaves the 8-pixel margin plus titleHeight free at the bottom, where
        // pageLabel is placed.
        this.offerTable = new SelectionList(true, 8, tableY,
            this.getWidth() - 8 - 8,
            this.getHeight() - tableY - (8 + titleHeight), this);
        this.offerTable.setHeaders(new String[] {"Loại", "Đơn giá", "Số lượng"});

        this.pageLabel = new TextWidget("");
        this.pageLabel.setWidth(this.innerWidth() - (MARGIN << 1));
        this.pageLabel.setAlign(3);
        this.pageLabel.setX((this.getWidth() - this.pageLabel.getWidth()) / 2);
        this.pageLabel.setY(this.getHeight() -  titleHeight - 8);

        // At first only the tabs and the table are children; the info bar is added when a view is
        // built.
        this.add(this.tabChoice);

        this.add(this.offerTable);

        this.listContainer = new Box(this.offerTable.getX(), this.offerTable.getY(),
                this.offerTable.getWidth(), this.offerTable.getHeight());
        // One grid row for each rowHeight that fits in the container's inner height.
        this.listContainer.setLayout(
            new GridLayout(this.listContainer.innerHeight() / Fonts.rowHeight, 1));

        int out;
        // Six caption and value pairs with ids 0 to 5, the same ids that label maps to account
        // figures.
        for(out = 0; out <= 5; ++out) {
            SpriteWidget sprite = new SpriteWidget(out, false, null, this);
            sprite.setWidth(this.listContainer.innerWidth() - 10);
            sprite.setHeight(Fonts.lineHeight);
            TextWidget label;
            switch(out) {
            case 0:
                label = new TextWidget("Vai trò tài khoản phôi:");
                break;
            case 1:
                label = new TextWidget("Tài khoản vai trò của vàng:");
                break;
            case 2:
                label = new TextWidget("Trao đổi tài khoản phôi:");
                break;
            case 3:
                label = new TextWidget("Gold Coin Exchange tài khoản:");
                break;
            case 4:
                label = new TextWidget("Exchange đông lạnh phôi:");
                break;
            default:
                label = new TextWidget("Freeze việc trao đổi vàng:");
            }

            this.listContainer.add(label);
            sprite.setDelay(3);
            this.listContainer.add(sprite);
        }

        this.priceField = new TextInputField("", 9, gameHost);
        this.amountField = new TextInputField("", 9, gameHost);
        int[] modes = new int[] {2};
        this.priceField.setModes(modes);
        this.amountField.setModes(modes);

        // Action 51 closes an open dialog or goes back, and action 1 opens the option menu (see
        // handleEvent).
        this.bindKey(-7, new ButtonWidget("", this, 51));
        this.bindKey(-6, new ButtonWidget("", this, 1));
    }

    /**
     * Only stores the figures; nothing is rebuilt, so they appear only through label and the
     * withdraw checks.
     */
    public final void setBalances(long goldBalance, long phoiBalance, long goldTotal, long phoiTotal) {
        this.goldBalance = goldBalance;
        this.phoiBalance = phoiBalance;
        this.goldTotal = goldTotal;
        this.phoiTotal = phoiTotal;
    }

    /**
     * Each array holds (price, stock) pairs, and an odd trailing element is dropped by the /2.
     */
    public final void setOffers(int sellerRatio, long[] buyData, long[] sellData) {
        this.sellerRatio = sellerRatio;

        int r;
        // sell data arrives as (price, stock) pairs and is stored in reverse order
        this.sellLevels = new TradeRow[sellData.length / 2];
        for (r = 0; r < this.sellLevels.length; ++r) {
            // For example, {p0,s0,p1,s1} gives sellLevels[1] = (p0,s0) and sellLevels[0] =
            // (p1,s1), so the first pair received ends up last.
            this.sellLevels[this.sellLevels.length - 1 - r] = new TradeRow(sellData[r << 1], sellData[(r << 1) + 1], (byte)0);
        }

        // The last sell entry, which is the first pair received, is highlighted and gives
        // bestAskPrice.
        if (this.sellLevels.length > 0) {
            this.sellLevels[this.sellLevels.length - 1].highlighted = true;
            this.bestAskPrice = this.sellLevels[this.sellLevels.length - 1].price;
        } else {
            this.bestAskPrice = 10L;
        }

        this.buyLevels = new TradeRow[buyData.length / 2];
        for (r = 0; r < this.buyLevels.length; ++r) {
            this.buyLevels[r] = new TradeRow(buyData[r << 1], buyData[(r << 1) + 1], (byte)1);
        }

        // The buy side is not reversed, so its first pair received is highlighted and gives
        // bestBidPrice.
        if (this.buyLevels.length > 0) {
            this.buyLevels[0].highlighted = true;
            this.bestBidPrice = this.buyLevels[0].price;
        } else {
            this.bestBidPrice = 10L;
        }

        // On other tabs the new levels just wait until refreshView shows tab 0.
        if (this.tabChoice.getSelected() == 0) {
            this.buildMainView();
        }
        // Resets the 10-second poll in paint, so a reply pushes the next request back.
        this.lastRefreshTime = System.currentTimeMillis();
    }

    /**
     * Rebuilds tab 0 from scratch: all sell levels, then all buy levels, skipping any level with
     * no stock.
     */
    private void buildMainView() {
        this.children.removeAllElements();

        this.offerTable.clearItems();
        // Tab 0 does not page, so the arrows left over from the order view are turned off.
        this.offerTable.showRightArrow = false;
        this.offerTable.showLeftArrow = false;

        this.add(this.tabChoice);

        this.add(this.infoBar);

        this.add(this.offerTable);

        this.setLeftKey(2);
        if (this.sellLevels != null) {
            for (int i = 0; i < this.sellLevels.length; ++i) {
                if (this.sellLevels[i].stock > 0L)
                    this.offerTable.addItem(this.sellLevels[i]);
            }
        }

        if (this.buyLevels != null) {
            for (int i = 0; i < this.buyLevels.length; ++i) {
                if (this.buyLevels[i].stock > 0L)
                    this.offerTable.addItem(this.buyLevels[i]);
            }
        }

        // The popup is cleared last, because on this tab updateDetailPanel only clears it.
        this.reset();
        this.updateDetailPanel();
    }

    /**
     * The visible row count must be nonzero, because both page numbers divide by it.
     */
    public final void setPageData(int offset, int total, OfferEntry[] entries) {
        this.pageOffset = offset;
        this.pageTotal = total;
        this.entries = entries;
        int rowCount = this.offerTable.getVisibleRowCount();
        // For example, with 5 rows, offset 10 and total 23: firstPage is 3, lastPage is 23/5 = 4,
        // and since 20 < 23 it rounds up to 5, giving "3/5".
        int firstPage = this.pageOffset / rowCount + 1;
        int lastPage = total / rowCount;
        if ((lastPage * rowCount) < total) {
            ++lastPage;
        }
        // With total 0, lastPage would be 0, so it is raised to firstPage and the label reads
        // "1/1".
        if (lastPage < firstPage) {
            lastPage = firstPage;
        }

        this.pageLabel.setText((new StringBuffer()).append("").append(firstPage).append("/").append(lastPage).toString());

        // The right arrow shows past page 1, and the left arrow only while firstPage + 1 <
        // lastPage.
        this.offerTable.showRightArrow = (firstPage > 1);
        this.offerTable.showLeftArrow = (firstPage + 1 < lastPage);

        // Entries are stored in any case, but they are shown only when the order tab is open.
        if (this.tabChoice.getSelected() == 2) {
            this.buildListView();
        }

    }

    /**
     * Builds the order view; this is the only place pageLabel is added.
     */
    private void buildListView() {
        this.children.removeAllElements();
        this.offerTable.clearItems();

        this.add(this.tabChoice);

        this.add(this.infoBar);

        this.add(this.offerTable);
        this.add(this.pageLabel);

        if (this.entries != null) {
            for (int i = 0; i < this.entries.length; ++i) {
                this.offerTable.addItem(this.entries[i]);
            }
        }

        // With no rows the left key is set to -1, not 2.
        this.setLeftKey(this.entries != null && this.entries.length > 0 ? 2 : -1);
        this.reset();
        this.updateDetailPanel();
    }

    /**
     * Entries are built per tab: paging and cancel only on tab 2 with rows, buy and sell on tab 0,
     * plus withdraw on tab 1. The text of each entry is what handleEvent compares against, so both
     * places must change together.
     */
    private String[] buildMenuOptions() {
        Vector options = new Vector();
        String[] result;

        // When the order tab has no rows, nothing is added, and callers then open no menu.
        if (this.tabChoice.getSelected() == 2) {
            if (this.offerTable.getItemCount() > 0) {
                this.closeDialog();
                options.addElement("Hủy đặt hàng");
                // "Trước" is offered only when not on the first page, matching the guard in
                // dispatchKey.
                if (this.pageOffset > 0) {
                    options.addElement("Trước");
                }
                // "Tiếp theo" is offered while rows remain after this page, e.g. 10 + 5 < 23.
                if (this.pageOffset + this.offerTable.getVisibleRowCount() < this.pageTotal) {
                    options.addElement("Tiếp theo");
                }
            }
        }

        if (this.tabChoice.getSelected() == 0) {
            this.closeDialog();
            options.addElement("Mua phôi");
            options.addElement("Bán phôi");
        } else if (this.tabChoice.getSelected() == 1) {
            this.closeDialog();
            options.addElement("Mua phôi");
            options.addElement("Bán phôi");
            options.addElement("Rút tiền");
        }

        // Copied into a String[] for UiHelper.createListScreen.
        result = new String[options.size()];

        for (int i = 0; i < result.length; ++i) {
            result[i] = (String)options.elementAt(i);
        }

        return result;
    }

    /**
     * Clears the popup first, so details from a previous row or tab never stay on screen. Then, on
     * the order tab only, shows the selected order's count, status and last edit next to its row.
     */
    public final void updateDetailPanel() {
        if (this.getPopup().getMode() == 0) {
            this.getPopup().setText((Rect)null, (String)null, 0);
        } else if (this.getPopup().getMode() == 1) {
            this.getPopup().setContent((Object) null);
        }

        if (this.tabChoice.getSelected() == 2) {
            OfferEntry selectedEntry = (OfferEntry)this.offerTable.getSelectedItem();
            if (selectedEntry != null) {
                Tooltip tooltip = this.getPopup();
                Rect itemRect = this.offerTable.getItemRect(this.offerTable.getSelectedIndex());
                OfferEntry entry = selectedEntry;
                StringBuffer buffer = new StringBuffer(100);
                buffer.append((new StringBuffer()).append("Số lượng các giao dịch:").append(entry.count).append("\n").toString());
                // A status other than 1, 2 or 3 adds no status text.
                if (entry.status == 1) {
                    buffer.append("Tình trạng: Huỷ");
                }
                if (entry.status == 2) {
                    buffer.append("Tình trạng: Một số giao dịch");
                }
                if (entry.status == 3) {
                    buffer.append("Tình trạng: Mọi giao dịch");
                }
                buffer.append((new StringBuffer()).append("Sửa đổi lần cuối:").append(entry.lastEdit).toString());
                tooltip.setText(itemRect, buffer.toString(), 16777215);
            }
        }
    }

    /**
     * Builds a modal buy or sell form. The amount is prefilled with 1, and the price with
     * bestAskPrice when buying or bestBidPrice when selling.
     */
    private Window buildTradeForm(boolean buyMode) {
        this.buyMode = buyMode;
        Window2 window2 = new Window2(this.buyMode ? "Mua phôi" : "Bán phôi");
        Box box = new Box(8, 40, this.innerWidth(), this.innerHeight());
        ItemSelector detailPanel = new ItemSelector(box.innerWidth() - 4,
            box.innerHeight(), this.helpText, 16777215);
        // the help text takes only its own lines, so the fields below it stay on the screen
        detailPanel.setHeight(detailPanel.getContentHeight() + 4);
        detailPanel.setY(0);
        box.add(detailPanel);
        int y = 0 + (detailPanel.getHeight() + 2);
        this.priceField.setText(Long.toString(this.buyMode ? this.bestAskPrice : this.bestBidPrice));
        this.amountField.setText("1");
        Component[][] c = new Component[][] {new Component[]{new TextWidget("Phôi Số lượng:"), this.amountField},
                                             new Component[]{new TextWidget("Phôi Giá:"), this.priceField}};

        // Each field sits 5 pixels right of its caption, and y moves down by the caption height
        // plus 2 for each row.
        for (int i = 0; i < c.length; ++i) {
            c[i][1].setX(c[i][0].getWidth() + 5);
            c[i][1].setWidth(this.innerWidth() - c[i][1].getX() - 2);
            c[i][0].setY(y);
            c[i][1].setY(y);
            box.add(c[i][0]);
            box.add(c[i][1]);
            y += c[i][0].getHeight() + 2;
        }

        // Id 6 makes the row show the seller ratio through label.
        SpriteWidget sprite = new SpriteWidget(6, false, null, this);
        sprite.setY(y);
        sprite.setWidth(this.listContainer.innerWidth() - 10);
        sprite.setHeight(Fonts.lineHeight);
        box.add(sprite);
        // The box is sized to end just below the ratio row.
        box.setHeight(sprite.getHeight() + 2 + y);
        window2.add(box);
        window2.bindKey(-7, new ButtonWidget("", this, 51));
        // Action 2 submits the order, and action 51 closes the form because childWindow is then
        // set.
        window2.bindKey(-6, new ButtonWidget("", this, 2));
        window2.reset();
        window2.setFocus(this.amountField);
        return window2;
    }

    protected final void paint(Graphics graphics, Window owner) {
        super.paint(graphics, owner);
        long currentTimeMillis = System.currentTimeMillis();
        // the price tab re-requests market data every 10 seconds
        if (this.tabChoice.getSelected() == 0
            && currentTimeMillis - this.lastRefreshTime > 10000L) {
            // The time is stored before sending, so the next request comes no sooner than 10
            // seconds later even if no reply arrives.
            this.lastRefreshTime = currentTimeMillis;
            this.gameHost.setTransition(PacketBuilder.buildQueryPacket2(), false);
        }
    }

    /**
     * Game actions 6 and 1 scroll the account tab. Actions 2 and 5 switch tabs or turn order
     * pages. Action 8 on the table opens the menu on tabs 0 and 1.
     */
    protected final void dispatchKey(long key) {
        int keyCode = (int)key;
        int action;
        if ((action = this.toGameAction(keyCode)) == 6) {
            if (this.tabChoice.getSelected() == 1) {
                // The scroll step is the container height rounded down to whole lines, e.g. a
                // height of 100 with 12-pixel lines gives 96.
                this.listContainer.ensureVisible(new Rect(0, this.listContainer.getHeight() / Fonts.lineHeight * Fonts.lineHeight - this.listContainer.scrollY, 1, this.listContainer.getHeight()));
            }
        } else if (action == 1 && this.tabChoice.getSelected() == 1) {
            // Java truncates toward zero, so -100/12 is -8, times 12 gives -96, and this scrolls
            // up by the same step.
            this.listContainer.ensureVisible(new Rect(0, -this.listContainer.getHeight() / Fonts.lineHeight * Fonts.lineHeight - this.listContainer.scrollY, 1, 1));
        }

        if (action != 2 && action != 5) {
            if (action == 8) {
                if (this.getFocus() == this.offerTable && (this.tabChoice.getSelected() == 0 || this.tabChoice.getSelected() == 1)) {
                    String[] options;
                    if ((options = this.buildMenuOptions()).length > 0) {
                        this.closeDialog();
                        this.openDialog(UiHelper.createListScreen(options, 0, this, true));
                    }
                    return;
                }
            }
            super.dispatchKey(key);
        } else {
            int previous;
            if (this.getFocus() == this.tabChoice) {
                previous = this.tabChoice.getSelected();
                if (action == 2) {
                    this.tabChoice.selectPrevious();
                } else if (action == 5) {
                    this.tabChoice.selectNext();
                }

                // A rebuild happens only if the selection actually moved.
                if (previous != this.tabChoice.getSelected()) {
                    this.refreshView();
                }
                return;
            }

            if (this.getFocus() != this.offerTable) {
                super.dispatchKey(key);
                return;
            }

            // On the order tab, paging uses the same bounds as the "Trước" and "Tiếp theo" menu
            // entries.
            if (this.tabChoice.getSelected() == 2) {
                if (action == 2) {
                    if (this.pageOffset > 0) {
                        this.turnPage(-1);
                    }
                    return;
                }

                if (action == 5) {
                    if (this.pageOffset + this.offerTable.getVisibleRowCount() < this.pageTotal) {
                        this.turnPage(1);
                    }
                    return;
                }
            } else if (this.tabChoice.getSelected() == 0) {
                // On the price tab, action 5 with the table focused moves to the next tab, while
                // action 2 is consumed and does nothing.
                if (action == 5) {
                    this.tabChoice.selectNext();
                    this.refreshView();
                    return;
                }
            }
        }

    }

    /**
     * -1 steps back a page, clamped at 0. 1 steps forward without a bound check, so callers guard
     * it first. Any other value requests the current offset again, as refreshView does with 0.
     */
    public final void turnPage(int direction) {
        if (direction == -1) {
            this.pageOffset -= this.offerTable.getVisibleRowCount();
            if (this.pageOffset < 0) {
                this.pageOffset = 0;
            }
        } else if (direction == 1) {
            this.pageOffset += this.offerTable.getVisibleRowCount();
        }

        // Requests the page at pageOffset, then shows a 500 ms wait notice.
        this.gameHost.setTransition(PacketBuilder.orderPage((byte)3, this.pageOffset, this.offerTable.getVisibleRowCount()), false);
        AlertDialog waitNotice;
        (waitNotice = new AlertDialog("Xin vui lòng chờ đợi, có kiểm tra ...")).setDuration(500);
        this.openDialog(waitNotice);
    }

    private void refreshView() {
        this.closeDialog();

        int tab;
        // Tab 1 only swaps in the prebuilt account rows, tab 0 rebuilds from the stored levels,
        // and tab 2 asks for the first page instead of showing stored entries.
        if ((tab = this.tabChoice.getSelected()) == 1) {
            this.children.removeAllElements();
            this.add(this.tabChoice);
            this.add(this.infoBar);
            this.add(this.listContainer);
            this.setLeftKey(2);
            this.reset();
            this.updateDetailPanel();
        } else if (tab == 0) {
            this.buildMainView();
        } else if (tab == 2) {
            this.pageOffset = 0;
            this.turnPage(0);
        }
    }

    public final void handleEvent(Component source) {
        String[] options;
        if (source == this.tabChoice) {
            this.refreshView();
            return;
        }

        if (source == this.offerTable) {
            if (((options = this.buildMenuOptions()).length)>0) {
                this.closeDialog();
                this.openDialog(UiHelper.createListScreen(options, 0, this, true));
            }
            return;
        }

        if (source instanceof ButtonWidget) {
            switch (((ButtonWidget)source).getActionId()) {
            case 1:
                if ((options = this.buildMenuOptions()).length > 0) {
                    this.closeDialog();
                    this.openDialog(UiHelper.createListScreen(options, 0, this, true));
                    return;
                }
                break;
            // Order type 0 is buy and 1 is sell. Both price and amount must be positive, or a
            // 1-second warning is shown and nothing is sent.
            case 2:
                int orderType = this.buyMode ? 0 : 1;
                int price = UiHelper.parseIntOrZero(this.priceField.getText());
                int amount = UiHelper.parseIntOrZero(this.amountField.getText());
                if (price > 0 && amount > 0) {
                    this.closeDialog();
                    this.gameHost.setTransition(PacketBuilder.placeOrder((byte)orderType, price, amount), false);
                    return;
                }
                AlertDialog alert;
                (alert = new AlertDialog("Bạn hãy nhập số hoặc lỗi đơn giá!")).setDuration(1000);
                this.openDialog(alert);
                return;
            // In the withdraw form, priceField holds gold and amountField holds phôi. Both empty,
            // or either above its balance, shows a warning instead.
            case 3:
                int gold = UiHelper.parseIntOrZero(this.priceField.getText());
                int phoi = UiHelper.parseIntOrZero(this.amountField.getText());
                String message = null;
                if (gold <= 0 && phoi <= 0) {
                    message = "Xin vui lòng nhập giá trị thu hồi tiền!";
                } else if (gold > this.goldBalance) {
                    message = "tài khoản giao dịch của bạn trong ít hơn vàng, xin vui lòng nhập lại!";
                } else if (phoi > this.phoiBalance) {
                    message = "tài khoản giao dịch của bạn trong ít hơn phôi, vui lòng nhập lại!";
                }

                if (message != null) {
                    AlertDialog warning;
                    (warning = new AlertDialog(message)).setDuration(1000);
                    this.openDialog(warning);
                    return;
                }

                // Each positive amount goes out as its own packet (type 0 gold, 1 phôi), so gold
                // 50 with phôi 0 sends only one packet.
                if (gold > 0) {
                    this.gameHost.setTransition(PacketBuilder.withdraw((byte)0, gold), false);
                }

                if (phoi > 0) {
                    this.gameHost.setTransition(PacketBuilder.withdraw((byte)1, phoi), false);
                }

                this.closeDialog();
                return;
            case 51:
            case 53:
                // Actions 51 and 53 close an open dialog first, and leave the screen only when
                // none is open.
                if (this.childWindow != null) {
                    this.closeDialog();
                } else {
                    this.back();
                }
                break;
            }
        } else if (source instanceof ImplicitChoice) {
            ImplicitChoice choice;
            this.closeDialog();
            // Menu picks are matched by text, so these strings must match buildMenuOptions
            // exactly.
            String option = (choice = (ImplicitChoice)source).getOption(choice.getSelected());
            AlertDialog notice;
            if (option.equals("Hủy đặt hàng")) {
                // "Hủy đặt hàng" is offered only when the order table has rows.
                OfferEntry selected = (OfferEntry)this.offerTable.getSelectedItem();
                this.gameHost.setTransition(PacketBuilder.cancelOrder(selected.id), false);
                (notice = new AlertDialog("】 【Cancel để đặt hàng của bạn đã được phát hành!")).setDuration(1000);
                this.openDialog(notice);
            } else if (option.equals("Trước")) {
                this.turnPage(-1);
            } else if (option.equals("Tiếp theo")) {
                this.turnPage(1);
            } else if (option.equals("Mua phôi")) {
                this.openDialog(this.buildTradeForm(true));
            } else if (option.equals("Bán phôi")) {
                this.openDialog(this.buildTradeForm(false));
            } else if (option.equals("Rút tiền")) {
                ExchangeScreen screen = this;
                Window2 window2 = new Window2("Rút tiền");
                Box box;
                (box = new Box(8, 40, screen.innerWidth(), screen.innerHeight() - 40 - titleHeight)).setLayout(new GridLayout(3, 1));
                screen.priceField.setText("");
                screen.amountField.setText("");
                // Ids 2 and 3 show the exchange-account phôi and gold balances through label.
                int[] accounts = new int[] {2, 3};

                SpriteWidget sprite;
                TextWidget label;
                for (int i = 0; i < 2; ++i) {
                    sprite = new SpriteWidget(accounts[i], false, null, screen);
                    sprite.setWidth(screen.listContainer.innerWidth() - 2);
                    sprite.setHeight(Fonts.lineHeight);
                    switch (i) {
                    case 0:
                        label = new TextWidget("Trao đổi tài khoản phôi:");
                        break;
                    default:
                        label = new TextWidget("Gold Coin Exchange tài khoản:");
                    }

                    box.add(label);
                    sprite.setDelay(3);
                    box.add(sprite);
                }

                Component[][] fields = new Component[][] {new Component[]{new TextWidget("Phôi:"), screen.amountField},
                                                          new Component[]{new TextWidget("Vàng:"), screen.priceField}};
                // Y is set to 0 because each field now sits in its own row box, not at the trade
                // form's offsets.
                screen.priceField.setY(0);
                screen.amountField.setY(0);

                for (int i = 0; i < fields.length; ++i) {
                    Box row = new Box();
                    fields[i][1].setX(fields[i][0].getWidth() + 5);
                    fields[i][1].setWidth(screen.innerWidth() - fields[i][1].getX() - 5);
                    row.add(fields[i][0]);
                    row.add(fields[i][1]);
                    box.add(row);
                }

                window2.add(box);
                // Action 3 validates and sends the withdraw, and action 51 closes the form.
                window2.bindKey(-6, new ButtonWidget("", screen, 3));
                window2.bindKey(-7, new ButtonWidget("", screen, 51));
                window2.reset();
                screen.openDialog(window2);
            }
        }

    }

    /**
     * Ignores item and returns text by column id. 0 and 1 come from the player, 2 to 5 from
     * setBalances, and 6 is the seller ratio; any other id gives null.
     */
    public final String label(Object item, int col) {
        Player2 player = App.getInstance().getPlayer();
        switch (col) {
        case 0:
            return Long.toString(player.getPhoi());
        case 1:
            return Long.toString(player.getGold());
        case 2:
            return Long.toString(this.phoiBalance);
        case 3:
            return Long.toString(this.goldBalance);
        case 4:
            return Long.toString(this.phoiTotal);
        case 5:
            return Long.toString(this.goldTotal);
        case 6:
            return (new StringBuffer()).append("Tỷ lệ người bán:").append(this.sellerRatio * 100 / 1000).append("%").toString();
        default:
            return null;
        }
    }
}
