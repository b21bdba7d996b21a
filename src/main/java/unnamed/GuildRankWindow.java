/*
 * Builds a leaderboard window from parallel per-row arrays: each row shows a 1-based rank, the
 * entry's name and its points, and a Tooltip shows the selected row's holder text. The mode value
 * picks the row colours (mode 0), whether a rating footer is shown (mode 1), which menu action 0
 * opens and how the holder text is prefixed. The tooltip has two modes that the back action
 * toggles between: 0 shows holder text, and 1 shows an item's details looked up by the row's id.
 * Picking the guild detail option sends a packet built from the selected row's name through
 * screen.setTransition. showGuildInfo opens a separate dialog from values passed in and keeps its
 * note panel in a field so a key can page it later.
 */
package unnamed;

import java.util.Vector;

// Leaderboard window: a ranked table with a detail tooltip for the selected row.
public final class GuildRankWindow extends Window2 {
    /**
     * Shown in the footer when positive; zero or negative shows the "cannot enter" message
     * instead.
     */
    private int rating;
    /**
     * Indexed by table row. Mode 1 casts the value to int and passes it to PlayerMenu; otherwise
     * it is the key for Registry.instance.getItem.
     */
    private long[] memberIds;
    private GameHost screen;
    private String[] memberNames;
    /**
     * Per-row tooltip text; if the whole array is null, showMemberInfo stops right after resetting
     * the tooltip mode.
     */
    private String[] memberHolders;
    /**
     * Selects behaviour in handleEvent and showMemberInfo: values 0, 1 and 2 have their own
     * branches, 3 and 4 open no menu, and any other value returns at once.
     */
    private byte mode;
    /**
     * Gives the row colour through UiHelper.colorAt in mode 0 and is passed to PlayerMenu in mode
     * 1.
     */
    private int[] memberLevels;
    private Player2 player;
    /**
     * Stays null until showGuildInfo runs; action 2 checks for that before paging.
     */
    private InfoPanel noteBox;
    public String note;
    private Tooltip detailPanel;
    /**
     * Three columns: rank, name and points.
     */
    private ListWidget rankTable;

    /**
     * memberNames.length sets the row count, so points, memberHolders, memberIds and memberLevels
     * must have at least that many entries wherever they are read by row index.
     */
    public GuildRankWindow(Player2 player, GameHost screen, String[] columnHeaders, String title, byte mode, 
                            String[] memberNames, long[] points, String[] memberHolders, long[] memberIds, 
                            int[] memberLevels, int rating) {
        super(title);
        this.note = "";
        this.name = "BillboardWindow";
        
        this.player = player;
        this.screen = screen;
        this.setLeftKey(2);
        this.mode = mode;
        this.memberNames = memberNames;
        this.memberHolders = memberHolders;
        this.memberIds = memberIds;
        this.memberLevels = memberLevels;
        this.rating = rating;
        
        // The tooltip starts in mode 0, the holder-text view.
        this.detailPanel = getPopup();
        this.detailPanel.setMode(0);
        
        // Puts the footer one text line above the bottom with 8 px of padding, e.g. a height of
        // 208 and lineHeight of 16 give y 184.
        int footerY = this.getHeight() - 8 - Fonts.lineHeight;
        int textWidth = this.innerWidth() - (Window2.MARGIN << 1);
        int footerX = 8 + Window2.MARGIN;
        
        TextWidget footerText = new TextWidget("", footerX, footerY, textWidth, Fonts.lineHeight);
        
        if (this.rating > 0) {
            footerText.setText("Đánh giá của bạn:" + this.rating);
        } else {
            footerText.setText("Bạn không thể nhập các bảng xếp hạng");
        }
        
        this.setStyle(3);
        
        // The rank column is as wide as its header text, and the rest is split evenly: innerWidth
        // 160 with a 40 px header gives two 60 px columns.
        int firstColumnWidth = Fonts.font.stringWidth(columnHeaders[0]);
        int remainingWidth = (this.innerWidth() - firstColumnWidth) / 2;
        
        this.rankTable = new ListWidget(
            true,
            memberNames.length,
            8,
            40,
            this.innerWidth(),
            this.innerHeight(),
            this,
            new int[] { firstColumnWidth, remainingWidth, remainingWidth }
        );
        
        this.rankTable.setHeaders(columnHeaders);
        
        for (int i = 0; i < memberNames.length; i++) {
            // Ranks are 1-based (row 0 shows "1"), and points are turned into decimal text by
            // string concatenation.
            this.rankTable.addItem(new String[] { "" + (i + 1), memberNames[i], "" + points[i] });
            
            // Only mode 0 colours the name and points cells by level; the rank cell keeps its
            // default colour.
            if (this.mode == 0) {
                this.rankTable.setItemColor(i, 1, UiHelper.colorAt(this.memberLevels[i]));
                this.rankTable.setItemColor(i, 2, UiHelper.colorAt(this.memberLevels[i]));
            }
        }
        
        // Content height is rows times row height, e.g. 10 rows of 20 px give 200, which sets how
        // far the table can scroll.
        this.rankTable.setContentHeight(memberNames.length * this.rankTable.getRowHeight());
        this.rankTable.setView((KeyListener) this);
        this.add(this.rankTable);
        
        // The footer text is filled in for every mode but is added only in mode 1.
        if (this.mode == 1) {
            this.add(footerText);
        }
        
        this.resetFocus();
        // Two keys lead to action 0, the mode menu, and a third leads to action 1, the back path.
        this.bindKey(-6, new ButtonWidget("", this, 0));
        this.bindKey(-5, new ButtonWidget("", this, 0));
        this.bindKey(-7, new ButtonWidget("", this, 1));
        
        // Fills the tooltip for row 0 before any key is pressed.
        this.showMemberInfo(0);
        this.title = "Bảng xếp hạng";
    }

    /**
     * Action 0 opens the menu that fits the current mode. Action 1 or 53 first closes an open
     * dialog, then leaves the window if the tooltip is in holder mode, and otherwise switches from
     * item detail back to holder mode. Action 2 turns the guild note a page.
     */
    public final void handleEvent(Component component) {
        ImplicitChoice choice;
        if (component instanceof ButtonWidget) {
            ButtonWidget fakeMenu;
            if ((fakeMenu = (ButtonWidget) component).getActionId() == 0) {
                // Cases that break fall through to the end of the method with nothing else to do;
                // case 1 and the default case return.
                switch (this.mode) {
                    case 0:
                        // Mode 0 offers a single option, whose label the ImplicitChoice branch
                        // matches by text.
                        String[] options = new String[1];
                        this.getClass();
                        options[0] = "Xem chi tiết";
                        this.openDialog(UiHelper.createListScreen(options, 0, this, true));
                        break;
                    case 1:
                        // Every argument is read at the table's current selection, so the menu
                        // targets the highlighted row.
                        this.openDialog(new PlayerMenu(this.screen, (int) this.memberIds[this.rankTable.getSelectedIndex()], 
                                this.memberNames[this.rankTable.getSelectedIndex()], 
                                this.memberLevels[this.rankTable.getSelectedIndex()], this.player));
                        return;
                    case 2:
                        this.openDialog(UiHelper.createListScreen(
                            new String[] { "Thông tin chi tiết Bang" }, 0, this, true));
                        break;
                    case 3:
                    case 4:
                        break;
                    default:
                        return;
                }
            } else {
                if (fakeMenu.getActionId() == 1 || fakeMenu.getActionId() == 53) {
                    // An open dialog is closed first, so one back press never both closes a dialog
                    // and leaves the window.
                    if (this.childWindow != null) {
                        this.closeDialog();
                        return;
                    }
                    // In holder view, back leaves the window; in item view, showMemberInfo
                    // switches the tooltip back to mode 0 for the selected row.
                    if (this.detailPanel.getMode() == 0) {
                        this.back();
                        return;
                    }
                    this.showMemberInfo(this.rankTable.getSelectedIndex());
                    return;
                }
                // Paging is ignored until showGuildInfo has created the note panel.
                if (fakeMenu.getActionId() == 2 && this.noteBox != null) {
                    this.noteBox.scrollDown(true);
                }
            }
        } else if (component instanceof ImplicitChoice) {
            String selectedOption;
            // Options are told apart by their label text, so these strings must match the ones
            // built for the menus exactly.
            if ((selectedOption = (choice = (ImplicitChoice) component).getOptions()[choice.getSelected()]).equals("Thông tin chi tiết Bang")) {
                // Builds the guild detail packet from the selected row's name.
                this.screen.setTransition(
                    PacketBuilder.buildNamePacket2(this.memberNames[this.rankTable.getSelectedIndex()]), 
                    false
                );
            } else {
                this.getClass();
                Item item;
                // If the registry has no item for the row's id, nothing changes except that the
                // dialog closes below.
                if (selectedOption.equals("Xem chi tiết") && 
                    (item = Registry.instance.getItem(this.memberIds[this.rankTable.getSelectedIndex()])) != null) {
                    // Item mode makes the next back press return to the holder view instead of
                    // leaving.
                    this.detailPanel.setMode(1);
                    
                    // The item-id packet is sent only when Tooltip.textCache has no entry for the
                    // item, but the content is set either way.
                    if (Tooltip.textCache.get(item) == null) {
                        this.screen.setTransition(
                            PacketBuilder.encodeLong2(item.getItemId()), 
                            false
                        );
                    }
                    
                    this.detailPanel.setContent(item);
                }
            }
            // Runs for every choice, matched or not.
            this.closeDialog();
        }
    }

    public final void showGuildInfo(String guildName, String leaderName, int score, int memberCount, 
                                     String rating, int currentExp, int maxExp) {
        // Padding is one thirtieth of the screen width, e.g. 240 px gives 8.
        int horizontalPadding = this.screen.getWidth() / 30;
        // Any open dialog is closed first so the new one replaces it.
        this.closeDialog();
        
        Window2 infoWindow = new Window2("Thông tin chi tiết Bang");
        infoWindow.setLeftKey(-1);
        
        int currentY = 40;
        
        String[] infoTexts = new String[] {
            "Bang Tên:" + guildName,
            "Tên bang chủ" + leaderName,
            "Các thành viên:" + memberCount,
            "Bang Đánh giá:" + score,
            "Kinh nghiệm hiện tại:" + currentExp + "/" + maxExp,
            "Bang đánh giá:" + rating,
            "Thông báo Bang"
        };
        
        TextWidget[] textWidgets = new TextWidget[7];
        
        // Labels are stacked downward from y 40, each at the previous label's height below it. The
        // last label is centred on the screen width and the others sit at the padding plus 8.
        for (int i = 0; i < textWidgets.length; i++) {
            textWidgets[i] = new TextWidget(infoTexts[i]);
            
            if (i == textWidgets.length - 1) {
                textWidgets[i].setX((this.screen.getWidth() - Fonts.font.stringWidth("Thông báo Bang")) / 2);
            } else {
                textWidgets[i].setX(horizontalPadding + 8);
            }
            
            textWidgets[i].setY(currentY);
            infoWindow.add(textWidgets[i]);
            currentY += textWidgets[i].getHeight();
        }
        
        // noteBox is kept in a field so that key 35 (action 2) can page it later. Its text comes
        // from the public note field, which must be set before this call.
        this.noteBox = new InfoPanel(
            this.innerWidth() - (horizontalPadding << 1),
            infoWindow.getHeight() - currentY - Window2.titleHeight - 8,
            this.note,
            16777215
        );
        this.noteBox.setX(horizontalPadding + 8);
        this.noteBox.setY(currentY);
        
        // The paging hint is added only when the note needs more than one page.
        if (this.noteBox.getPageCount() > 1) {
            infoWindow.add(infoWindow.createHint("Nhấn [#] chìa khóa để flip", 21));
        }
        
        infoWindow.add(this.noteBox);
        // Action 1 here closes this dialog, because childWindow is set while it is open.
        infoWindow.bindKey(-7, new ButtonWidget("", this, 1));
        infoWindow.bindKey(35, new ButtonWidget("", this, 2));
        this.openDialog(infoWindow);
    }

    /**
     * The first selected element must be a decimal row index string; a non-numeric string makes
     * Integer.parseInt throw NumberFormatException. In item mode, the table's current selection is
     * used instead of the parsed index.
     */
    public final void onItemsReady(SelectList selectList, Vector selectedItem) {
        Object selectedValue;
        if ((selectedValue = selectedItem.firstElement()) instanceof String) {
            int rowIndex = Integer.parseInt((String) selectedValue);
            
            if (this.detailPanel.getMode() == 0) {
                this.showMemberInfo(rowIndex);
                return;
            }
            
            Item item;
            if ((item = Registry.instance.getItem(this.memberIds[this.rankTable.getSelectedIndex()])) != null) {
                // Same cache check as in handleEvent: the packet is sent only on a cache miss.
                if (Tooltip.textCache.get(item) == null) {
                    this.screen.setTransition(
                        PacketBuilder.encodeLong2(item.getItemId()), 
                        false
                    );
                }
                
                this.detailPanel.setContent(item);
            }
        }
    }

    /**
     * The tooltip is forced back to mode 0 before any other check, so even a null holder array
     * leaves it in holder mode. An empty or null entry hides the tooltip through reset. Modes
     * outside 0 to 2 still show the tooltip, with empty text.
     */
    private void showMemberInfo(int rowIndex) {
        String text = "";
        
        if (this.detailPanel.getMode() == 1) {
            this.detailPanel.setMode(0);
        }
        
        if (this.memberHolders == null) return;
        
        if (this.memberHolders[rowIndex] != null && this.memberHolders[rowIndex].length() > 0) {
            switch (this.mode) {
                case 0:
                    text = text + "Holder:" + this.memberHolders[rowIndex];
                    break;
                case 1:
                    text = this.memberHolders[rowIndex];
                    break;
                case 2:
                    text = text + "Bang chủ:" + this.memberHolders[rowIndex];
                    break;
            }
            
            Rect itemRect;
            (itemRect = this.rankTable.getItemRect(rowIndex)).setY(itemRect.getY() + 10);
            this.detailPanel.setText(itemRect, text, 16777215);
        } else {
            this.detailPanel.reset();
        }
    }
}
