/*
 * Draws a scrollable grid of 18-pixel item cells from an ItemSource and moves a selection through
 * it with direction keys. paint lays the slots out left to right, wrapping to a new row when the
 * next cell would cross the right edge. For each slot it draws a quality frame, an icon, a stack
 * count, overlays and any cooldown, then sizes the scroll area to the rows used. Each selection
 * move calls ensureVisible and then updateSelection, which writes the selected item's name or
 * value into the owning window's popup and sets dirty; onFocusLost resets the popup and clears the
 * flag. A select key opens a list dialog, and handleEvent forwards the chosen option with the
 * selected index to the ItemEventHandler.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemGrid extends BasePanel implements ClickListener, ItemSource2 {
    /**
     * When false, hasItems reports nothing to show, so the grid refuses focus.
     */
    private boolean enabled = true;
    /**
     * Set once updateSelection has written the popup; while it is true, paint stops rewriting it.
     */
    private boolean dirty = false;
    private ItemSource items;
    /**
     * Default popup menu; if it is null or empty, a select key calls the handler directly with an
     * empty option instead of opening a menu.
     */
    public String[] menuItems;
    public String[] equipMenuItems;
    public String[] consumableMenuItems;
    public boolean scrollEnabled = true;
    /**
     * Linear slot index: column = index % columns, row = index / columns.
     */
    private int selectedIndex = 0;
    private ItemEventHandler itemActions;
    /**
     * Last dialog opened by handleKey; handleEvent closes the top dialog only while it is still
     * this one.
     */
    private Window popupMenu;
    /**
     * Enables the extra entries that handleKey adds to the menu.
     */
    public boolean showRenewOption = false;

    public ItemGrid(ItemSource source, String[] menuItems, ItemEventHandler actions) {
        this(source, menuItems, null, null, actions);
    }

    public ItemGrid(ItemSource source, String[] menuItems, String[] equipMenuItems,
                    String[] consumableMenuItems, ItemEventHandler actions) {
        this.items = source;
        this.menuItems = menuItems;
        this.equipMenuItems = equipMenuItems;
        this.consumableMenuItems = consumableMenuItems;
        this.itemActions = actions;
        this.scrollBar = new ScrollBar(this.getWidth(), this.getHeight());
    }

    public final void setWidth(int width) {
        // Snaps to a multiple of 18 plus 1 for the border, e.g. 100 gives 101 / 18 = 5, so 5 * 18
        // + 1 = 91, which holds (91 - 2) / 18 = 4 columns.
        int actualWidth = (width + 1) / 18 * 18 + 1;
        super.setWidth(actualWidth);
    }

    public final void setItems(ItemSource source) {
        this.items = source;
    }

    /**
     * The grid takes the focus only while it has something to select.
     */
    public final boolean canFocus() {
        return this.hasItems();
    }

    public final boolean hasItems() {
        // A null or empty list counts as empty, the same as a disabled grid.
        return this.enabled && (this.items.getItems() != null && this.items.getItems().length != 0);
    }

    protected final void paint(Graphics g, Window window) {
        // Refreshes the item popup only until updateSelection sets dirty; onFocusLost clears the flag
        // so the popup is shown again on the next paint.
        if (!this.dirty) {
            this.updateSelection();
        }

        // Cells start at gridLeft and at y = 1 below the top border; actualStartX keeps the row
        // start for wrapping.
        int startX = this.gridLeft();
        int actualStartX = startX;
        int currentY = 1;
        boolean needsVerticalAdjust = false;

        try {
            TimerState[] itemList = this.items.getItems();

            for (int i = 0; i < itemList.length; ++i) {
                // Icons and frames are drawn at the cell centre, 8 pixels in; anchor 3 is HCENTER
                // | VCENTER.
                int itemDrawX = startX + 8;
                int itemDrawY = this.scrollY + currentY + 8;

                Item item;
                // A slot shows content only if its timestamp is not -1 and the registry knows it;
                // otherwise only the empty logo is drawn.
                if ((item = Registry.instance.getItem(itemList[i].timestamp)) != null && itemList[i].timestamp != -1L) {
                    // Quality 0 draws the plain logo; other qualities draw a frame in that
                    // quality's colour.
                    if (item.getQuality() == 0) {
                        UiHelper.drawLogo(g, itemDrawX, itemDrawY);
                    } else {
                        UiHelper.drawFocusFrame(g, itemDrawX, itemDrawY,
                            UiHelper.colorAt(item.getQuality()), 0);
                    }

                    Image itemImage;
                    if ((itemImage = ImageManager.INSTANCE.getRecordImage(item.getStackCount())) != null) {
                        g.drawImage(itemImage, itemDrawX, itemDrawY, 3);
                    }

                    // Counts are drawn only for stacks above 1, in a box aligned to the cell's
                    // lower right.
                    if (itemList[i].count > 1) {
                        TextLayout font = ResourceManager.getInstance().getColor(3);
                        font.drawAligned(g, Integer.toString(itemList[i].count),
                            startX + 17 - 19, this.scrollY + currentY + 17 - 10, 18, 9, 40);
                    }

                    // The blue overlay for dirty slots wins over the red one that marks items the
                    // handler can apply.
                    if (itemList[i].dirty) {
                        UiHelper.drawImageAt(g, ImageLib.translucenceBlueImage,
                            startX + 2, this.scrollY + currentY + 2);
                    } else if (this.itemActions.canApply(itemList[i])) {
                        UiHelper.drawImageAt(g, ImageLib.translucenceRedImage,
                            startX + 2, this.scrollY + currentY + 2);
                    }

                    // Cooldowns are looked up by the entry's title; elements 0 and 1 of the range
                    // go to the countdown drawing.
                    if (item instanceof MenuEntry) {
                        MenuEntry menuItem = (MenuEntry)item;
                        Camera camera;
                        long[] cooldownData;
                        if ((camera = App.getInstance().camera).isCoolingDown(menuItem.getTitle())
                            && (cooldownData = camera.getCooldownRange(menuItem.getTitle())) != null) {
                            UiHelper.drawCountdown(g, startX + 2, this.scrollY + currentY + 2,
                                cooldownData[0], cooldownData[1]);
                        }
                    }
                } else {
                    UiHelper.drawLogo(g, itemDrawX, itemDrawY);
                }

                if (window.getFocus() == this && i == this.selectedIndex) {
                    ImageLib.drawSelectionFrame(g, itemDrawX, itemDrawY);
                }

                startX += 18;
                // Wrap when the next cell's right edge would pass width - 1. With width 91 and
                // left 9, cells sit at 9, 27, 45 and 63; the next, at 81, would end at 99, so the
                // row ends after four cells, which matches getColumns.
                if (startX + 17 + 1 > this.getWidth() - 1) {
                    startX = actualStartX;
                    currentY += 18;
                    needsVerticalAdjust = false;
                } else {
                    needsVerticalAdjust = true;
                }
            }
        } catch (Throwable errorDetails) {
            // A failure part way stops drawing the remaining cells, but the scroll height below
            // still uses the rows reached so far.
            errorDetails.printStackTrace();
        }

        // A partly filled last row has not yet added its height. For 5 items in 4 columns, the
        // wrap gives 19 and this adds 18, for 37.
        if (needsVerticalAdjust) {
            currentY += 18;
        }

        if (this.scrollEnabled) {
            this.setContentHeight(currentY);
            this.paintScrollBar(g);
        }
    }

    private int gridLeft() {
        // Subtraction binds tighter than the shift, so the leftover width is halved; for any
        // snapped width this is (18k + 1 - 18(k - 1)) >> 1 = 9.
        return this.getWidth() - this.getColumns() * 18 >> 1;
    }

    private int getColumns() {
        // Two border pixels are excluded, so a width of 18k + 1 gives k - 1 columns.
        return (this.getWidth() - 2) / 18;
    }

    public final void resetBottom(int param1) {
        // The argument is ignored; with scrolling on, setHeight makes this 113.
        this.setHeight(110);
    }

    public final void setRows(int param1) {
        // Despite its name, this sets the column count through the width: n columns give n * 18 +
        // 17, which setWidth snaps to (n + 1) * 18 + 1, leaving n cells after the border.
        this.setWidth(param1 * 18 + 17);
    }

    /**
     * Scrolling grids get 3 extra pixels, presumably for the scroll bar.
     */
    public final void setHeight(int height) {
        if (this.scrollEnabled) {
            super.setHeight(height + 3);
        } else {
            super.setHeight(height);
        }
    }

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    /**
     * Does nothing unless the grid is owned and focused and the index is inside the list. In any
     * popup mode other than 0 or 1, dirty stays false, so paint keeps retrying.
     */
    public final void updateSelection() {
        if (this.getOwner() == null) {
            return;
        }

        Window2 window;
        if ((window = (Window2)this.getWindow()) != null && window.getFocus() == this) {
            TimerState[] itemList = this.items.getItems();
            if (this.selectedIndex < itemList.length) {
                String title;
                if (window.getPopup().getMode() == 0) {
                    Item selectedItem;
                    if ((selectedItem = Registry.instance.getItem(itemList[this.selectedIndex].timestamp)) == null) {
                        // Clears the popup text without setting dirty, so the next paint tries
                        // again.
                        window.getPopup().setText(new Rect(0, 0, 0, 0), (String)null, 0);
                        return;
                    }

                    int colorIndex = UiHelper.colorAt(selectedItem.getQuality());
                    // A label from the handler overrides the item's display name.
                    if ((title = this.itemActions.getLabel(itemList[this.selectedIndex])) == null) {
                        title = selectedItem.getDisplayName();
                    }

                    // Anchors the popup to the selected cell. For index 5 in 4 columns (column 1,
                    // row 1), x is x + 9 + 18 + scrollX + 5 and y is y + 1 + 18 + scrollY.
                    window.getPopup().setText(new Rect(this.x + this.gridLeft()
                        + this.selectedIndex % this.getColumns()
                        * 18 + this.scrollX + 5, this.y + 1
                        + this.selectedIndex / this.getColumns()
                        * 18 + this.scrollY, 7, 17), title, colorIndex);
                    this.dirty = true;
                } else if (window.getPopup().getMode() == 1) {
                    window.getPopup().setContent(this.itemActions.getValue(itemList[this.selectedIndex]));
                    this.dirty = true;
                }
            }
        }
    }

    /**
     * Any mode other than 1 switches to 1; only mode 1 returns to 0.
     */
    public final void toggleMode() {
        if (((Window2)this.getWindow()).getPopup().getMode() == 1) {
            this.setMode(0);
        } else {
            this.setMode(1);
        }
    }

    private void setMode(int mode) {
        ((Window2)this.getWindow()).getPopup().setMode(mode);
        // Rewrites the popup at once so it matches the new mode.
        this.updateSelection();
    }

    /**
     * Ignores its argument and reports occupied slots over total slots, e.g. "3/8" when 3 of 8
     * timestamps are not -1.
     */
    public final String getLabel(Object param1) {
        int itemCount = 0;
        TimerState[] itemList = this.items.getItems();

        for (int i = 0; i < itemList.length; ++i) {
            if (itemList[i].timestamp != -1L) {
                ++itemCount;
            }
        }

        return new StringBuffer().append(itemCount).append("/").append(itemList.length).toString();
    }

    /**
     * The grid supplies no icon; the argument is ignored.
     */
    public final Image getIcon(Object param1) {
        return null;
    }

    /**
     * The rank is always 0, whatever the argument.
     */
    public final int getRank(Object param1) {
        return 0;
    }

    public final void handleEvent(Component component) {
        if (component instanceof ImplicitChoice) {
            // The chosen option string goes to the handler together with the current slot index.
            this.itemActions.onEvent(this.items, this.selectedIndex,
                ((ImplicitChoice)component).getOption(((ImplicitChoice)component).getSelected()));
            if (this.getWindow().getTopDialog() == this.popupMenu) {
                this.getWindow().closeDialog();
                return;
            }
        } else if (component instanceof ButtonWidget) {
            this.getWindow().closeDialog();
        }
    }

    protected final void onFocusLost() {
        ((Window2)this.getWindow()).getPopup().reset();
        this.dirty = false;
    }

    /**
     * The codes 1, 6, 2, 5, 8 and 9 match the MIDP game action values UP, DOWN, LEFT, RIGHT, FIRE
     * and GAME_A. Moves return false at the grid's edges and keys outside these codes are also
     * refused; a move whose high word is not positive changes nothing but still counts as handled.
     */
    protected final boolean handleKey(long keyEvent, int keyCode) {
        boolean handled = true;
        // high word of the key event
        int keyValue = (int)(keyEvent >>> 32);
        TimerState[] items = this.items.getItems();
        if (keyCode == 1) {
            if (keyValue > 0) {
                // Up works only outside the first row: with 4 columns, index 5 goes to 1, while
                // index 3 stays put.
                if (this.selectedIndex > this.getColumns() - 1) {
                    this.selectedIndex -= this.getColumns();
                    // The visible rectangle is one cell at its unscrolled position, 19 pixels
                    // tall.
                    this.ensureVisible(new Rect(this.gridLeft() + this.selectedIndex % this.getColumns() * 18,
                        this.selectedIndex / this.getColumns() * 18, 18, 19));
                    this.updateSelection();
                } else {
                    handled = false;
                }
            }
        } else if (keyCode == 6) {
            if (keyValue > 0) {
                // Down works only outside the last row, whose size is length % columns, or a full
                // row. With 10 items and 4 columns, indices 0 to 7 may move: 3 goes to 7, and 6
                // clamps to 9 because 6 is not below 10 - 4.
                if (this.selectedIndex < items.length - (items.length % this.getColumns() == 0
                        ? this.getColumns() : items.length % this.getColumns())) {
                    new StringBuffer().append("getRows() = ").append(this.getColumns()).toString();
                    if (this.selectedIndex < items.length - this.getColumns()) {
                        this.selectedIndex += this.getColumns();
                    } else {
                        this.selectedIndex = items.length - 1;
                    }

                    this.ensureVisible(new Rect(this.gridLeft() + this.selectedIndex % this.getColumns() * 18,
                        this.selectedIndex / this.getColumns() * 18, 18, 19));
                    this.updateSelection();
                } else {
                    handled = false;
                }
            }
        } else if (keyCode == 2) {
            if (keyValue > 0) {
                // Left and right step linearly, so they wrap across row ends.
                if (this.selectedIndex > 0) {
                    --this.selectedIndex;
                    this.ensureVisible(new Rect(this.gridLeft() + this.selectedIndex % this.getColumns() * 18,
                        this.selectedIndex / this.getColumns() * 18, 18, 19));
                    this.updateSelection();
                } else {
                    handled = false;
                }
            }
        } else if (keyCode == 5) {
            if (keyValue > 0) {
                if (this.selectedIndex < items.length - 1) {
                    ++this.selectedIndex;
                    this.ensureVisible(new Rect(this.gridLeft() + this.selectedIndex % this.getColumns() * 18,
                        this.selectedIndex / this.getColumns() * 18, 18, 19));
                    this.updateSelection();
                } else {
                    handled = false;
                }
            }
        } else {
            if (keyCode != 8 && keyCode != 9) {
                return false;
            }

            Item selectedItem;
            // Only occupied, non-dirty slots known to the catalog open a menu. An index past the
            // current list, for example after the source shrinks, opens nothing.
            if (keyValue == 0 && this.selectedIndex < items.length
                    && items[this.selectedIndex].timestamp != -1L && !items[this.selectedIndex].dirty
                    && (selectedItem = Registry.instance.getItem(items[this.selectedIndex].timestamp)) != null) {
                if (this.menuItems != null && this.menuItems.length != 0) {
                    String[] menuArray;
                    if (selectedItem instanceof StageCondition
                            && this.equipMenuItems != null && this.equipMenuItems.length != 0) {
                        menuArray = this.equipMenuItems;
                    } else if (selectedItem instanceof MenuEntry
                            && this.consumableMenuItems != null && this.consumableMenuItems.length != 0) {
                        menuArray = this.consumableMenuItems;
                    } else {
                        menuArray = this.menuItems;
                    }

                    // Items of stack type 1 get one extra label appended to the end of a copy of
                    // the menu.
                    if (this.showRenewOption && selectedItem.getStackType() == 1) {
                        String[] temp = menuArray;
                        menuArray = new String[menuArray.length + 1];
                        System.arraycopy(temp, 0, menuArray, 0, temp.length);
                        menuArray[temp.length] = "\u7eed\u8d39";
                    }

                    StageCondition condition;
                    // For conditions outside list modes 6, 7 and 8, another label is inserted
                    // right after the entry that matches the given label; the new array has room
                    // for exactly one insertion.
                    if (this.showRenewOption && selectedItem instanceof StageCondition
                            && (condition = (StageCondition)selectedItem).getListMode() != 6
                            && condition.getListMode() != 7 && condition.getListMode() != 8) {
                        String[] temp = menuArray;
                        menuArray = new String[menuArray.length + 1];
                        int srcIdx = 0;

                        for (int dstIdx = 0; dstIdx < menuArray.length; ++dstIdx) {
                            menuArray[dstIdx] = temp[srcIdx];
                            if (temp[srcIdx].equals("\u9576\u5d4c")) {
                                menuArray[++dstIdx] = "\u91cd\u94f8";
                            }
                            ++srcIdx;
                        }
                    }

                    // The grid is the dialog's listener, so the choice comes back through
                    // handleEvent.
                    this.popupMenu = UiHelper.createListScreen(menuArray, 0, this, true);
                    this.getWindow().openDialog(this.popupMenu);
                } else {
                    this.itemActions.onEvent(this.items, this.selectedIndex, "");
                }
            }
        }

        return handled;
    }

    /**
     * The value is always 0; the argument is ignored.
     */
    public final int getValue(Object param1) {
        return 0;
    }
}
