/*
 * Lays out two tabs of skills, each in a 15-row by 5-column grid built from one of the IndexPair's
 * two lists. A cursor made of selectedTab, row and column is moved by key handling, which skips
 * empty cells and rows. showSelectedSkill feeds the tooltip, either with text lines or with the
 * skill itself plus a packet request when its text is not cached. paint draws every filled cell
 * with its icon, a red overlay when the requirement is unmet, and the player's value, and records
 * a stage number for the error log.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import module.GameControl;

public final class SkillPanel extends BasePanel
{
    /**
     * Tab index, 0 or 1. It selects both the grid in skillGrid and the name in tabNames.
     */
    private byte selectedTab;
    /**
     * Cursor cell in the current tab's grid. The navigation and tab-switch code move it only onto
     * filled cells.
     */
    private int row;
    private int column;
    private Player2 player;
    /**
     * Indexed as [tab][row][column]; the row comes from a skill's getCol and the column from
     * getFlags (see buildGrid).
     */
    private UnitRecord[][][] skillGrid;
    private String[] tabNames;
    private Tooltip skillWindow;
    private ClickListener actionListener;
    
    public SkillPanel(final IndexPair indexPair, final Player2 player, final Tooltip skillWindow, final ClickListener actionListener) {
        this.player = player;
        this.skillWindow = skillWindow;
        this.actionListener = actionListener;
        // Tab 0 is built from firstRef and tab 1 from secondRef, in the same order for names and
        // grids.
        this.tabNames = new String[] { indexPair.firstRef.getName(), indexPair.secondRef.getName() };
        this.skillGrid = new UnitRecord[][][] { buildGrid(indexPair.firstRef), buildGrid(indexPair.secondRef) };
        // selectedTab is still 0 here, so the cursor starts on the first skill of tab 0.
        this.findFirstSkill();
    }
    
    public final byte getSelectedTab() {
        return this.selectedTab;
    }
    
    /**
     * Scans row by row, left to right, and returns with row and column left on the first filled
     * cell.
     */
    private void findFirstSkill() {
        for (this.row = 0; this.row < this.skillGrid[this.selectedTab].length; ++this.row) {
            for (this.column = 0; this.column < this.skillGrid[this.selectedTab][this.row].length; ++this.column) {
                if (this.skillGrid[this.selectedTab][this.row][this.column] != null) {
                    return;
                }
            }
        }
    }
    
    protected final void onFocusGained() {
        this.showSelectedSkill();
    }
    
    protected final void onFocusLost() {
        this.skillWindow.reset();
    }
    
    /**
     * Column c is centred at (c+1) times a sixth of the width and row r at (r+1)*19. Example:
     * width 120, column 2, row 0 gives Rect(51, 0, 18, 38), which is used for scrolling.
     */
    private Rect cursorRect() {
        final int n = this.getWidth() / 6;
        final int n2 = (this.column + 1) * n;
        final int n3 = (this.row + 1) * 19;
        return new Rect(n2 - 9, n3 - 19, 18, 38);
    }
    
    public final void showSelectedSkill() {
        final UnitRecord selectedSkill = this.getSelectedSkill();
        final byte dataByte = this.player.getDataByte(selectedSkill);
        // Mode 0 gets text lines anchored to the 18-by-18 cell box in window coordinates,
        // including the panel position and scroll; any other mode gets the skill object itself.
        if (this.skillWindow.getMode() == 0) {
            final int col = selectedSkill.getCol();
            // The second line holds the kind name from UnitRecord.modeNames, the player's
            // getDataByte value for the skill, a slash and the skill's getWidth.
            final StringBuffer append = new StringBuffer().append(UnitRecord.modeNames[selectedSkill.getKind()]).append(' ').append(dataByte).append('/');
            final int width = selectedSkill.getWidth();
            String[] lines;
            // A getCol of 0 gives two lines. Any other value adds two more, one with the getCol
            // value and one with the current tab's name.
            if (col == 0) {
                lines = new String[] { selectedSkill.getLabel(), append.append(width).toString() };
            }
            else {
                lines = new String[] { selectedSkill.getLabel(), append.append(width).toString(), new StringBuffer().append("C\u1ea7n").append(col).append("\u0110i\u00ea\u0309m").toString(), new StringBuffer().append(this.tabNames[this.selectedTab]).append("K\u1ef9 n\u0103ng").toString() };
            }
            this.skillWindow.setLines(new Rect(this.getX() + this.scrollX + this.getWidth() / 6 * (this.column + 1) - 9, this.getY() + this.scrollY + 19 * (this.row + 1) - 9, 18, 18), lines, 16777215);
            return;
        }
        if (selectedSkill != null) {
            this.skillWindow.setContent(selectedSkill);
            // A packet carrying the skill's slot, the player's value and a zero byte is sent
            // through GameControl only when Tooltip.textCache holds nothing for this skill.
            if (!Tooltip.textCache.containsKey(selectedSkill)) {
                GameControl.instance.setTransition(PacketBuilder.encodeShortsByte((short)selectedSkill.getSlot(), (short)dataByte, (byte)0), false);
            }
        }
    }
    
    /**
     * The row is derived from getCol: 0 or less goes to row 0, 1 to 5 to row 1, 6 to 10 to row 2,
     * and 12 gives (11/5)+1 = 3. getCol must stay at or below 70 and getFlags within 0 to 4 to fit
     * the array. A later item at the same cell replaces the earlier one.
     */
    private static UnitRecord[][] buildGrid(final ItemList list) {
        final UnitRecord[][] array = new UnitRecord[15][5];
        final UnitRecord[] items = list.getItems();
        for (int i = 0; i < items.length; ++i) {
            final UnitRecord unitRecord = items[i];
            final int col = unitRecord.getCol();
            // Row 0 holds skills without a requirement, every further row covers five points
            int n = 0;
            if (col > 0) {
                n = (col - 1) / 5 + 1;
            }
            array[n][unitRecord.getFlags()] = unitRecord;
        }
        return array;
    }
    
    public final boolean canFocus() {
        return true;
    }
    
    /**
     * n2 selects the direction: up (1), down (6), left (2), right (5) and fire (8), which are the
     * MIDP Canvas game-action values. The upper 32 bits of n gate movement when above 0 and fire
     * when equal to 0.
     */
    protected final boolean handleKey(final long n, final int n2) {
        final int n3 = (int)(n >>> 32);
        switch (n2) {
            case 1: {
                if (this.row > 0) {
                    if (n3 > 0) {
                        final int row = this.row;
                        // Empty rows are passed over; with no skill above, the cursor stays where it was.
                        do {
                            --this.row;
                        } while (this.row > 0 && !this.selectValidSlot());
                        // selectValidSlot changes the column only when it returns true, so this
                        // still holds the starting column whenever the loop found nothing.
                        final int column = this.column;
                        // Row 0 is rechecked because the loop can stop there without testing it.
                        // Example: from row 3, with rows 2 and 1 empty and a skill in column 4 of
                        // row 0, the cursor lands on row 0, column 4.
                        if (!this.selectValidSlot()) {
                            this.column = column;
                            this.row = row;
                        }
                        else {
                            // The cursor rectangle is scrolled into view before the tooltip is
                            // refreshed.
                            this.ensureVisible(this.cursorRect());
                            this.showSelectedSkill();
                        }
                    }
                    return true;
                }
                // On the top row, an upper value of exactly 1 is returned as unhandled so that the
                // caller can act on it; any other value is consumed.
                if (n3 != 1) {
                    return true;
                }
                break;
            }
            case 6: {
                // Row 14 is the last grid row, and the downward search mirrors the upward one,
                // including the unhandled return at the bottom.
                if (this.row < 14) {
                    if (n3 > 0) {
                        final int row2 = this.row;
                        do {
                            ++this.row;
                        } while (this.row < 14 && !this.selectValidSlot());
                        final int column2 = this.column;
                        if (!this.selectValidSlot()) {
                            this.column = column2;
                            this.row = row2;
                        }
                        else {
                            this.ensureVisible(this.cursorRect());
                            this.showSelectedSkill();
                        }
                    }
                    return true;
                }
                if (n3 != 1) {
                    return true;
                }
                break;
            }
            case 2: {
                if (n3 > 0) {
                    do {
                        // Columns wrap from 0 to 4 here and from 4 to 0 below. When the current
                        // cell is filled, the loop ends after at most five steps, back on that
                        // same cell in a row with a single skill.
                        if (this.column == 0) {
                            this.column = 4;
                        }
                        else {
                            --this.column;
                        }
                    } while (this.skillGrid[this.selectedTab][this.row][this.column] == null);
                    this.showSelectedSkill();
                }
                return true;
            }
            case 5: {
                if (n3 > 0) {
                    do {
                        if (this.column == 4) {
                            this.column = 0;
                        }
                        else {
                            ++this.column;
                        }
                    } while (this.skillGrid[this.selectedTab][this.row][this.column] == null);
                    this.showSelectedSkill();
                }
                return true;
            }
            case 8: {
                if (n3 == 0) {
                    // SlotMenu.handleEvent, for one, reads getSelectedSkill from the panel passed
                    // here.
                    this.actionListener.handleEvent(this);
                }
                return true;
            }
        }
        return false;
    }
    
    /**
     * Keeps the column when its cell is filled, and otherwise moves to the leftmost filled cell in
     * the row. On false the column is left unchanged.
     */
    private boolean selectValidSlot() {
        if (this.skillGrid[this.selectedTab][this.row][this.column] == null) {
            for (int i = 0; i < 5; ++i) {
                if (this.skillGrid[this.selectedTab][this.row][i] != null) {
                    this.column = i;
                    return true;
                }
            }
            return false;
        }
        return true;
    }
    
    /**
     * Values above 1 wrap to 0, so a caller stepping 0, 1, 2 gets back to tab 0. The cursor keeps
     * its row and column when that cell is filled, else jumps to the new tab's first skill. The
     * tooltip is refreshed only while this panel has focus, and the tab actually chosen is
     * returned.
     */
    public final byte switchTab(byte selectedTab, final Window window) {
        if (selectedTab > 1) {
            selectedTab = 0;
        }
        this.selectedTab = selectedTab;
        if (!this.selectValidSlot()) {
            this.findFirstSkill();
        }
        if (window.getFocus() == this) {
            this.showSelectedSkill();
        }
        return this.selectedTab;
    }
    
    public final UnitRecord getSelectedSkill() {
        return this.skillGrid[this.selectedTab][this.row][this.column];
    }
    
    protected final void paint(final Graphics graphics, final Window window) {
        int n = 0;
        try {
            // translate is cumulative, so it is undone at the end before the scroll bar is drawn
            // in unscrolled coordinates.
            graphics.translate(this.scrollX, this.scrollY);
            graphics.setFont(Fonts.font);
            byte[] array = null;
            int byteSum = 0;
            n = 1;
            // Tab 0 reads getDataA and byteSumA; tab 1 reads getDataB and byteSumB.
            if (this.selectedTab == 0) {
                n = 11;
                array = this.player.getDataA();
                byteSum = this.player.byteSumA;
            }
            else {
                n = 12;
                array = this.player.getDataB();
                byteSum = this.player.byteSumB;
            }
            n = 2;
            final int with6Slots = this.getWidth() / 6;
            final UnitRecord[][] array2 = this.skillGrid[this.selectedTab];
            int n2 = 0;
            n = 3;
            for (int i = 0; i < array2.length; ++i) {
                for (int j = 0; j < array2[i].length; ++j) {
                    final UnitRecord unitRecord;
                    if ((unitRecord = array2[i][j]) != null) {
                        n = 4;
                        final int x = (j + 1) * with6Slots;
                        n2 = (i + 1) * 19;
                        UiHelper.drawLogo(graphics, x, n2);
                        n = 5;
                        Image image;
                        if ((image = ImageManager.INSTANCE.getRecordImage(unitRecord.getDepth())) != null) {
                            // Anchor 3 is HCENTER|VCENTER, which centres the image on the cell.
                            graphics.drawImage(image, x, n2, 3);
                            n = 6;
                            // The red overlay marks a skill whose getCol is above the tab's byte
                            // sum; with byteSum 4, a skill with getCol 6 is shaded.
                            if (byteSum < unitRecord.getCol()) {
                                UiHelper.drawImageAt(graphics, ImageLib.translucenceRedImage, x - 6, n2 - 6);
                            }
                        }
                        n = 7;
                        byte b;
                        // The number comes from the tab's byte array at getRowIndex. An index
                        // outside the array counts as 0, and a value of 0 or less draws nothing.
                        if (unitRecord.getRowIndex() >= 0 && unitRecord.getRowIndex() < array.length) {
                            b = array[unitRecord.getRowIndex()];
                        }
                        else {
                            b = 0;
                        }
                        n = 8;
                        if (b > 0) {
                            ResourceManager.getInstance().getColor(3).drawAligned(graphics, Integer.toString(b), x - 8, n2 - 8, 16, 16, 40);
                        }
                        n = 9;
                        if (window.getFocus() == this && j == this.column && i == this.row) {
                            ImageLib.drawSelectionFrame(graphics, x, n2);
                        }
                    }
                }
            }
            n = 100;
            graphics.translate(-this.scrollX, -this.scrollY);
            // n2 holds the centre y of the lowest row drawn, so the height ends 23 pixels below
            // it. A last skill in row 3 gives 76+19+4 = 99, and an empty tab gives 23.
            this.setContentHeight(n2 + 19 + 4);
            this.paintScrollBar(graphics);
        }
        catch (Throwable t) {
            // n names the last stage reached before the throw and is logged with the window path.
            Clock.logError(t, new StringBuffer().append("SkillPanel:").append(n).append((window != null) ? window.getPath() : "").toString());
        }
    }
}
