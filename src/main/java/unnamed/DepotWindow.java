/*
 * Builds a two-pane storage screen: an upper grid bound to the store's pool or extra stats, a
 * lower grid of its main stats, and a search bar under them. Mode 1 adds a tab row that picks
 * which pool array fills the upper grid, a total label, paging and extra actions; other modes get
 * a reduced action set. Button clicks, tab picks and grid actions end in handleEvent or onEvent,
 * which mostly send a packet through the host's setTransition with false. The donate and records
 * screens are built here and report back to handleEvent through ButtonWidgets bound to this
 * window, sharing pageIndex, pageCount, tabIndex, quantityField and records.
 */
package unnamed;

/**
 * Each ItemGrid is given this window as its handler, so getLabel, getValue, canApply and onEvent
 * serve both panes; handleEvent also receives the ButtonWidget clicks and the ImplicitChoice
 * listener events.
 */
public final class DepotWindow extends Window2 implements ItemEventHandler {
    public ItemGrid itemMenu = null;
    private ItemGrid tradeMenu = null;
    private GameHost navigator;
    /**
     * 1 selects the tabbed layout and packets that carry tabIndex; any other value uses the plain
     * layout and index-only packets.
     */
    private byte mode;
    public long gold;
    private Player2 store;
    /**
     * Index into store.getStatsPool() for the upper grid; handleEvent and onKeyDown keep it equal
     * to the tab choice's selection, and it is sent with drop, use, select and page packets.
     */
    public byte tabIndex;
    /**
     * Zero-based page; each page covers 5 slots, so page 2 asks for slots from 10. Every tab
     * change resets it to 0, and pageCount, set from outside this class, bounds forward paging.
     */
    private int pageIndex;
    public int pageCount;
    private ImplicitChoice tabChoice;
    public int guildLevel;
    public int exchangeAmount;
    /**
     * Created by buildDonateScreen and read by action 99 to send the entered amount.
     */
    private TextInputField quantityField;
    public TextWidget totalLabel;
    /**
     * One string per entry for buildRecordsScreen; null or empty entries are skipped, but the
     * array itself must be set before that method runs.
     */
    public String[] records;

    public DepotWindow(Player2 store, GameHost navigator, byte mode) {
        super("Lưu trữ máy nghe nhạc", true);
        this.name = "DepotWindow:wjck";
        this.store = store;
        this.navigator = navigator;
        this.mode = mode;
        // Y where the upper grid starts: 40 plus a 2-pixel gap, or just below the tab row in mode
        // 1.
        int offset = 40;
        // Splits the window: the upper grid ends above this line, the separator bar sits on it,
        // and the lower grid starts 10 pixels below.
        final int halfHeight = getHeight() / 2;

        offset += 2;
        if (this.mode == 1) {
            this.setTitle("Gang Kho");
            this.tabIndex = 0;
            // Horizontal choice (layout 1); ImplicitChoice consumes no keys in that layout, so
            // key-driven tab switching is done in onKeyDown.
            this.tabChoice = new ImplicitChoice(1, 0, new String[]{"Một nhà kho", "Kho II", "Lưu trữ Triple"});
            this.tabChoice.setListener(this);
            this.tabChoice.setX(8);
            this.tabChoice.setY(40);
            this.tabChoice.setWidth(this.innerWidth());
            // A layout-1 choice cannot take focus by default; confirm turns focus on.
            this.tabChoice.confirm(true);
            this.tabChoice.setListener(this);
            this.add(this.tabChoice);
            offset = 42 + this.tabChoice.getHeight();

            // gold is still its default 0 here, so the label starts at 0; this class does not
            // change the text afterwards.
            this.totalLabel = new TextWidget("Bang các quỹ:" + gold);
            this.totalLabel.setX(8);
            this.totalLabel.setWidth(this.innerWidth());
            // The upper grid starts on pool tab 0.
            this.itemMenu = new ItemGrid(store.getStatsPool()[tabIndex],
                    new String[]{"Hủy bỏ", "Xem", "Đặt hàng", "Thông", "Ghi"},
                    this);

            this.setLeftKey(2);
            // Action 96 opens the extra-actions list in handleEvent; 53 closes the dialog.
            this.bindKey(-6, new ButtonWidget("", this, 96));
            this.bindKey(-7, new ButtonWidget("", this, 53));
        } else this.itemMenu = new ItemGrid(store.getStatsExtra(), new String[]{"Hủy bỏ", "Xem", "Đặt hàng"}, this);

        int labelSpace = 0;
        if (this.totalLabel != null) {
            labelSpace = this.totalLabel.getHeight();
        }

        this.itemMenu.setX(15);
        this.itemMenu.setY(offset);
        this.itemMenu.setWidth(this.getWidth() - 30);
        // Leaves room for the total label under the grid; e.g. halfHeight 160, offset 62 and a
        // 14-pixel label give 160 - 62 - 2 - 14 = 82.
        this.itemMenu.setHeight(halfHeight - offset - 2 - labelSpace);
        this.add(this.itemMenu);
        // The total label sits directly under the upper grid.
        int labelY = offset + this.itemMenu.getHeight();
        if (this.mode == 1) {
            this.totalLabel.setY(labelY);
            this.add(this.totalLabel);
        }

        // Full-width separator drawn at halfHeight.
        this.add(new TiledImageBar(halfHeight, this.getWidth()));
        final SearchBar bar = new SearchBar(store, true, true, true);
        bar.setX(15);
        // Places the bar 8 + titleHeight + 2 pixels above its bottom edge; the lower grid
        // stretches down to it.
        bar.setY(this.getHeight() - bar.getHeight() - 8 - titleHeight - 2);
        if (this.mode == 1) {
            // In mode 1 the lower grid also offers "Hiến tặng", "Thông" and "Ghi", which onEvent
            // handles the same way as the list screen does.
            this.tradeMenu = new ItemGrid(store.getStatsMain(),
                    new String[]{"Trong", "Xem", "Đặt hàng", "Hiến tặng", "Thông", "Ghi"},
                    this);
        } else
            this.tradeMenu = new ItemGrid(store.getStatsMain(), new String[]{"Trong", "Xem", "Đặt hàng"}, this);

        this.tradeMenu.setX(15);
        this.tradeMenu.setY(halfHeight + 10);
        this.tradeMenu.setWidth(this.getWidth() - 30);
        // Height runs from the grid's top to the search bar's top.
        this.tradeMenu.setHeight(bar.getY() - this.tradeMenu.getY());
        this.add(this.tradeMenu);
        this.add(bar);
        // Action 55 toggles the focused grid while the tooltip is in mode 1, and otherwise goes
        // back.
        this.bindKey(-7, new ButtonWidget("", this, 55));
    }

    @Override
    public final void handleEvent(Component component) {
        // A tab pick swaps the upper grid's items to that pool array and restarts paging at page
        // 0.
        if (component == this.tabChoice) {
            this.tabIndex = (byte) this.tabChoice.getSelected();
            this.itemMenu.setItems(this.store.getStatsPool()[this.tabIndex]);
            this.pageIndex = 0;
        } else {
            final String name;
            if (component instanceof ButtonWidget) {
                // Action ids: 51 closes; 53 closes, then falls into default; 55 toggles or goes
                // back; 96 to 99 (written as '`', 'a', 'b', 'c') open the list, page forward, page
                // back and submit the donation amount.
                switch (((ButtonWidget) component).getActionId()) {
                    case 51:
                        this.closeDialog();
                        return;
                    case 53:
                        this.closeDialog();
                    default:
                        break;
                    case 55:
                        if (tooltip.getMode() == 1) {
                            if (this.getFocus() == this.itemMenu) {
                                this.itemMenu.toggleMode();
                            } else {
                                this.tradeMenu.toggleMode();
                            }
                        } else {
                            back();
                        }
                        return;
                    case '`':
                        // A choice from this list that comes back as an ImplicitChoice is handled
                        // by the branch below.
                        openDialog(UiHelper.createListScreen(new String[]{"Hiến tặng", "Thông", "Ghi"}, 0, this, true));
                        return;
                    case 'a':
                        // Pages forward only while pageIndex < pageCount - 1; with pageCount 3 and
                        // pageIndex 1 it moves to 2 and requests 5 slots from slot 10.
                        if (this.pageIndex < this.pageCount - 1) {
                            ++this.pageIndex;
                            this.navigator
                                    .setTransition(PacketBuilder.buildSlotMove(this.tabIndex,
                                            this.pageIndex * 5,
                                            5
                                    ), false);
                        }

                        return;
                    case 'b':
                        // Pages back only above page 0, requesting the 5 slots of the new page.
                        if (this.pageIndex > 0) {
                            --this.pageIndex;
                            this.navigator
                                    .setTransition(PacketBuilder.buildSlotMove(this.tabIndex,
                                            this.pageIndex * 5,
                                            5
                                    ), false);
                        }

                        return;
                    case 'c':
                        // Sends only non-empty text, and Long.parseLong throws
                        // NumberFormatException on non-digits. The dialog closes after a send or
                        // when the field is empty.
                        if (this.quantityField != null && (name = this.quantityField.getText()) != null && name.length() > 0) {
                            this.navigator.setTransition(PacketBuilder.buildTimedAction((byte) 0, Long.parseLong(name), 0), false);
                        }

                        this.closeDialog();
                        return;
                }
            } else if (component instanceof ImplicitChoice) {
                final ImplicitChoice choice;
                // Dispatches on the option text; these labels match the action strings handled in
                // onEvent.
                name = (choice = (ImplicitChoice) component).getOption(choice.getSelected());
                if (name.equals("Hiến tặng")) {
                    openDialog(this.buildDonateScreen());
                } else if (name.equals("Thông")) {
                    this.navigator.setTransition(PacketBuilder.buildHeartbeat(), false);
                } else if (name.equals("Ghi")) {
                    this.navigator.setTransition(PacketBuilder.buildSlotMove(this.tabIndex, this.pageIndex * 5, 5), false);
                }
            }
        }
    }

    /**
     * Always null; this handler supplies no custom label.
     */
    public final String getLabel(final TimerState entry) {
        return null;
    }

    public final Object getValue(final TimerState entry) {
        final Item item;
        // Returns the registry item for the entry's timestamp, or null when it is missing or the
        // timestamp is -1.
        if ((item = Registry.instance.lookup(entry.timestamp)) != null && entry.timestamp != -1L) {
            // 尚无详情时向服务器请求
            if (Tooltip.textCache.get(item) == null) {
                // The item is returned without waiting for the reply.
                this.navigator.setTransition(PacketBuilder.encodeLong2(item.getItemId()), false);
            }
            return item;
        }
        return null;
    }

    /**
     * Dispatches on the action label picked in a grid; index is the slot in that grid's source. In
     * mode 1 the drop and use packets also carry tabIndex.
     */
    public final void onEvent(final ItemSource source, final int index, final String action) {
        if (action.equals("Hủy bỏ")) {
            this.getPopup().reset();
            if (this.mode == 1) {
                this.navigator.setTransition(PacketBuilder.buildItemDrop(this.tabIndex, index), false);
            } else {
                this.navigator.setTransition(PacketBuilder.buildCountPacket(index), false);
            }
        } else if (action.equals("Trong")) {
            this.getPopup().reset();
            if (this.mode == 1) {
                this.navigator.setTransition(PacketBuilder.buildItemUse(this.tabIndex, index), false);
            } else {
                this.navigator.setTransition(PacketBuilder.buildSlotPacket(index), false);
            }
        } else if (action.equals("Xem")) {
            // "Xem" toggles whichever grid holds the window's focus.
            if (this.getWindow().getFocus() == this.itemMenu) {
                this.itemMenu.toggleMode();
            } else {
                this.tradeMenu.toggleMode();
            }
        } else if (action.equals("Đặt hàng")) {
            // On the upper grid this sends a tab select (mode 1) or a query; on the lower grid it
            // sends a fixed byte-1 packet. The popup is reset afterwards in every case.
            if (this.getWindow().getFocus() == this.itemMenu) {
                if (this.mode == 1) {
                    this.navigator.setTransition(PacketBuilder.buildItemSelect(this.tabIndex), false);
                } else {
                    this.navigator.setTransition(PacketBuilder.buildQueryPacket(), false);
                }
            } else {
                this.navigator.setTransition(PacketBuilder.encodeByte245((byte) 1), false);
            }

            this.getPopup().reset();
        } else if (action.equals("Hiến tặng")) {
            openDialog(this.buildDonateScreen());
        } else if (action.equals("Thông")) {
            this.navigator.setTransition(PacketBuilder.buildHeartbeat(), false);
        } else if (action.equals("Ghi")) {
            this.navigator.setTransition(PacketBuilder.buildSlotMove(this.tabIndex, this.pageIndex * 5, 5), false);
        }
    }

    /**
     * True for a StageCondition that fails check() or has value 0, or for a MenuEntry whose sort
     * order exceeds the store's gold, e.g. gold 50 against 80. Any other item, including a missing
     * one, gives false.
     */
    public final boolean canApply(final TimerState entry) {
        final Item item;
        if ((item = Registry.instance.lookup(entry.timestamp)) instanceof StageCondition) {
            if (!((StageCondition) item).check() || ((StageCondition) item).getValue() == 0) {
                return true;
            }
        } else if (item instanceof MenuEntry && this.store.getGold() < ((MenuEntry) item).getSortOrder()) {
            return true;
        }

        return false;
    }

    @Override
    protected final void onKeyDown(final long key) {
        // 左右键切换仓库页签
        if (key >> 32 == 0L) {
            // Acts only when the upper 32 bits of the key are zero, and only in mode 1.
            if (this.mode == 1) {
                // Moves one tab with no wraparound: action 2 goes back and 5 goes forward, each
                // stopping at the ends. The choice's selection is written back even when
                // unchanged.
                int selected = this.tabChoice.getSelected();
                if (this.toGameAction((int) key) == 2) {
                    if (selected > 0) {
                        this.tabIndex = (byte) --selected;
                        this.itemMenu.setItems(this.store.getStatsPool()[selected]);
                        this.pageIndex = 0;
                    }
                } else if (this.toGameAction((int) key) == 5
                        && selected < this.tabChoice.getOptions().length - 1) {
                    this.tabIndex = (byte) ++selected;
                    this.itemMenu.setItems(this.store.getStatsPool()[selected]);
                    this.pageIndex = 0;
                }

                this.tabChoice.setSelected(selected);
            }
        }
    }

    /**
     * Donate dialog sized from this window: two thirds of its width and centered both ways, with
     * unitY a fiftieth of its height and unitX a thirtieth of its width. Its height is startY plus
     * the three widgets' heights; e.g. titleHeight 20 and height 300 give unitY 6, gap 68 and
     * startY 80.
     */
    private Window buildDonateScreen() {
        final int gap = 48 + titleHeight;
        final int unitY = this.getHeight() / 50;
        final int unitX = this.getWidth() / 30;
        final int startY = gap + (unitY << 1);
        final Window2 window = new Window2("Gang đóng góp");
        window.setStyle(3);
        window.setWidth((this.getWidth() << 1) / 3);
        window.setX((this.getWidth() - window.getWidth()) / 2);
        final TextWidget titleLabel = new TextWidget("Một miếng Exchange" + this.exchangeAmount + "Gang của các quỹ " + this.guildLevel + "Cá nhân đóng góp.");
        titleLabel.setWidth(window.innerWidth());
        titleLabel.setX(8);
        // The widgets stack downward from unitY + 40, each placed below the previous one by its
        // height.
        titleLabel.setY(unitY + 40);
        int afterTitle = startY + titleLabel.getHeight();
        final TextWidget amountLabel = new TextWidget("Nhập phôi Số lượng:");
        amountLabel.setWidth(window.innerWidth());
        amountLabel.setX(8);
        amountLabel.setY(unitY + 40 + titleLabel.getHeight());
        int afterAmount = afterTitle + amountLabel.getHeight();
        window.add(titleLabel);
        window.add(amountLabel);
        // Kept in the field so action 99 can read it; its width leaves a 2 * unitX margin.
        this.quantityField = new TextInputField("", 20, window.innerWidth() - (unitX << 1));
        this.quantityField.setModes(new int[]{2});
        this.quantityField.setX(8);
        this.quantityField.setY(unitY + amountLabel.getHeight() + 40 + titleLabel.getHeight());
        int afterField = afterAmount + this.quantityField.getHeight();
        window.add(this.quantityField);
        window.setHeight(afterField);
        window.setY((this.getHeight() - window.getHeight()) / 2);
        // -7 cancels via action 51; -6 submits the amount via action 99.
        window.bindKey(-7, new ButtonWidget("", this, 51));
        window.bindKey(-6, new ButtonWidget("", this, 99));
        window.reset();
        return window;
    }

    /**
     * Full-size window that lists the non-empty records in a box and puts a "< page/count >" label
     * at the bottom. The label shows pageIndex + 1, so page 0 of 4 reads "< 1/4 >". Keys -3 and -4
     * go to actions 98 and 97 (page back and page forward), and -7 closes via 51.
     */
    public final Window buildRecordsScreen() {
        final Window2 window = new Window2("Truy cập vào hồ sơ");
        window.setLeftKey(-1);
        window.setStyle(3);
        window.setWidth(this.getWidth());
        window.setHeight(this.getHeight());
        // Used only for its image height, which spaces the separators.
        final TiledImageBar bar = new TiledImageBar(0, window.getWidth());
        final TextWidget pageLabel = new TextWidget("< " + (this.pageIndex + 1) + "/" + this.pageCount + " >");
        pageLabel.setWidth(Fonts.font.stringWidth("< " + (this.pageIndex + 1) + "/" + this.pageCount + " >"));
        pageLabel.setX((window.innerWidth() - pageLabel.getWidth()) / 2);
        pageLabel.setY(window.getHeight() - 8 - pageLabel.getHeight());
        window.add(pageLabel);
        final Box box = new Box(8, 40, window.innerWidth() - 8, window.innerHeight() - titleHeight);
        final ItemSelector[] selectors = new ItemSelector[this.records.length];
        int offset = 0;

        // Each present record gets a selector at the running offset, plus a separator unless it is
        // at the last index; offset ends as the total stacked height.
        for (int index = 0; index < selectors.length; ++index) {
            if (this.records[index] != null && this.records[index].length() > 0) {
                selectors[index] = new ItemSelector(box.getWidth(), box.getHeight() - 2, this.records[index], 16777215);
                selectors[index].setY(offset);
                box.add(selectors[index]);
                offset += selectors[index].getHeight();
                if (index < selectors.length - 1) {
                    box.add(new TiledImageBar(offset, box.getWidth()));
                    offset += bar.getImageHeight();
                }
            }
        }

        window.add(box);
        window.bindKey(-7, new ButtonWidget("", this, 51));
        window.bindKey(-3, new ButtonWidget("", this, 98));
        window.bindKey(-4, new ButtonWidget("", this, 97));
        window.reset();
        // The box's content height is the final stacked offset, including the separators.
        box.setContentHeight(offset);
        return window;
    }
}
