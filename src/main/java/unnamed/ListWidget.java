/*
 * A focusable, scrollable list of string rows, with an optional header band and optional per-cell
 * colours. addItem appends a row together with a matching empty colour slot. setSelected moves the
 * highlight, scrolls it into view and sends an event carrying the new index. handleKey maps codes
 * 1 and 6 to up and down, and 8 and 9 to activation through the ClickListener. paint draws the
 * header, the visible rows and the scroll bar, placing columns either at fixed x anchors or by
 * explicit widths; with widths, text wider than its column is clipped, and on the selected row it
 * scrolls.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class ListWidget extends SelectList {
    /**
     * Told on release (press count 0) of key 8 or 9.
     */
    private ClickListener listener2;
    protected int selectedIndex;
    protected int itemWidth;
    protected int rowHeight;
    private int scrollOffset;
    /**
     * items and itemColors stay index-aligned; a row's colour entry is null until setItemColor is
     * first called for it.
     */
    protected Vector items;
    protected Vector itemColors;
    /**
     * X anchor of each column when no widths are given. The defaults are quarters of the inner
     * width: inner width 200 and 3 columns give 50, 100 and 150.
     */
    protected int[] columnX;
    protected String[] headers;
    /**
     * Null in the first constructor; when set, paint lays out cells by these widths instead of
     * columnX.
     */
    private int[] columnWidths;
    /**
     * Per-column scroll state for the selected row's overwide text, fed back into drawScrolling on
     * every paint.
     */
    private int[] textPositions;
    /**
     * When false, stepping past either end jumps to the other end; when true, the key is not
     * consumed at the ends.
     */
    private boolean wrap;

    public ListWidget(boolean wrap, int columnCount, int x, int y,
            int width, int height, ClickListener listener) {
        super(x, y, width, height);
        this.rowHeight = Fonts.rowHeight;
        this.items = new Vector();
        this.itemColors = new Vector();
        this.listener2 = listener;
        this.items = new Vector();
        this.itemWidth = width;
        this.columnX = new int[columnCount];

        for(int col = 0; col < this.columnX.length; ++col) {
            this.columnX[col] = this.innerWidth() / 4 * (col + 1);
        }

        this.wrap = wrap;
    }

    public ListWidget(boolean wrap, int columnCount, int x, int y,
            int width, int height, ClickListener listener, int[] widths) {
        super(x, y, width, height);
        this.rowHeight = Fonts.rowHeight;
        this.items = new Vector();
        this.itemColors = new Vector();
        this.listener2 = listener;
        this.items = new Vector();
        this.itemWidth = width;
        this.columnX = new int[columnCount];

        for(int col = 0; col < this.columnX.length; ++col) {
            this.columnX[col] = this.innerWidth() / 4 * (col + 1);
        }

        this.columnWidths = widths;
        // This constructor needs a non-null widths array, since its length sizes textPositions.
        this.textPositions = new int[this.columnWidths.length];
        this.wrap = wrap;
    }
    
    public final void setScrollOffset(int ofs) { scrollOffset = ofs; }
    public final int getScrollOffset() { return scrollOffset; }

    public final void setHeaders(String[] hdrs) {
        headers = hdrs;
        scrollBar.setHeight(hdrs.length * (rowHeight + 5));
    }

    public final void addItem(String[] row) {
        items.addElement(row);
        // Adds a null colour entry so that itemColors keeps one entry per row.
        itemColors.addElement(null);
    }

    public final void clear() {
        // Resets the selection and scroll as well as emptying both vectors.
        selectedIndex = 0;
        scrollY = 0;
        items.removeAllElements();
        itemColors.removeAllElements();
    }

    public final int getItemCount() { return items.size(); }
    public final int getSelectedIndex() { return selectedIndex; }

    /**
     * Creates the colour array on first use, sized to the header count, or else to the first row's
     * length. A 0 entry means default white when painting.
     */
    public final void setItemColor(int row, int col, int color) {
        int[] colors = (int[])itemColors.elementAt(row);
        if (colors == null) {
            int columns = 0;
            if (headers != null) {
                columns = headers.length;
            } else if (items.size() > 0) {
                String[] first = (String[])items.firstElement();
                columns = first.length;
            }

            colors = new int[columns];
        }

        colors[col] = color;
        itemColors.setElementAt(colors, row);
    }

    public final String[] getSelectedItem() {
        return (String[])items.elementAt(selectedIndex);
    }

    public final void setSelected(int index) {
        selectedIndex = index;
        // Row top = header band (rowHeight + 5 when headers exist) + index * rowHeight; with
        // rowHeight 20 and headers, index 2 gives y 65.
        ensureVisible(new Rect(0, (headers == null? 0 : rowHeight + 5) + selectedIndex * rowHeight, itemWidth, rowHeight));
        Vector event;
        (event = new Vector()).addElement(selectedIndex + "");
        notifyEvent(event);
        // Selecting the first row forces scroll to the very top, which also brings the header band
        // into view.
        if (selectedIndex == 0) {
            scrollY = 0;
        }

    }

    protected final boolean handleKey(long keyState, int keyCode) {
        if (this.items != null && this.items.size() != 0) {
            // The press count travels in the high 32 bits of keyState. Navigation acts when it is
            // positive, activation when it is 0, and returning true marks the key as consumed.
            int pressCount = (int)(keyState >> 32);
            switch(keyCode) {
                case 1:
                    if (pressCount > 0) {
                        if (this.selectedIndex > 0) {
                            this.setSelected(this.selectedIndex - 1);
                            return true;
                        }
                        if (!this.wrap) {
                            this.setSelected(this.items.size() - 1);
                            return true;
                        }
                        break;
                    }
                    // Up or down with a zero press count is still consumed, with no action.
                    return true;
                case 6:
                    if (pressCount > 0) {
                        if (this.selectedIndex < this.items.size() - 1) {
                            this.setSelected(this.selectedIndex + 1);
                            return true;
                        }
                        if (!this.wrap) {
                            this.setSelected(0);
                            return true;
                        }
                        break;
                    }
                    return true;
                case 8:
                case 9:
                    if (pressCount == 0 && this.listener2 != null) {
                        this.listener2.handleEvent(this);
                    }
                    return true;
                default:
                    break;
            }

            // Other keys, and every key on an empty list, are left for other handlers.
            return false;
        } else {
            return false;
        }
    }

    public final boolean canFocus() { return true; }

    public void paint(Graphics g, Window window) {
        int offsetY = 0;
        if (this.items != null && this.items.size() != 0) {
            if (this.headers != null) {
                g.setColor(5260083);
                g.fillRect(0, this.scrollY, this.itemWidth, this.rowHeight);
                g.setColor(16777213);
                int headerX = 0;

                for (int col = 0; col < this.headers.length; ++col) {
                    if (this.columnWidths == null) {
                        // Anchor 17 is Graphics.HCENTER | TOP, centring the text on columnX; 20
                        // below is LEFT | TOP, after a manual centring within the column width.
                        g.drawString(this.headers[col], this.columnX[col],
                                this.scrollY + (this.rowHeight - Fonts.lineHeight) / 2, 17);
                    } else {
                        g.drawString(this.headers[col],
                                headerX + (this.columnWidths[col] -
                                        Fonts.font.stringWidth(this.headers[col])) / 2,
                                this.scrollY + (this.rowHeight - Fonts.lineHeight) / 2, 20);
                        headerX += this.columnWidths[col];
                    }
                }

                // The header band is 5 pixels taller than a data row.
                offsetY += this.rowHeight + 5;
            }

            for (int row = 0; row < this.items.size(); ++row) {
                // Only rows that intersect the visible area are drawn, but offsetY still advances
                // for skipped rows so later rows land correctly.
                if (offsetY + this.rowHeight + this.scrollY >= 0 &&
                        offsetY + this.scrollY <= this.innerHeight()) {
                    String[] cells = (String[])this.items.elementAt(row);
                    int[] colors = (int[])this.itemColors.elementAt(row);

                    boolean selected = row == this.selectedIndex;
                    int rowY = this.scrollY + offsetY;

                    if (selected) {
                        g.setColor(5197619);
                        g.fillRect(0, rowY, this.itemWidth, this.rowHeight);
                        // The selected row gets a solid fill, with the window style's tile painted
                        // over it.
                        ResourceManager.getInstance().getTile(this.getWindow().getStyle(), 0, 1)
                                .paintAt(0, rowY, this.itemWidth, this.rowHeight, g);
                    }

                    int cellX = 0;
                    g.getTranslateX();
                    g.getTranslateY();
                    // The clip is saved once per row and restored after each cell, because
                    // overwide cells narrow it.
                    int clipX = g.getClipX();
                    int clipY = g.getClipY();
                    int clipWidth = g.getClipWidth();
                    int clipHeight = g.getClipHeight();

                    for (int col = 0; col < cells.length; ++col) {
                        if (colors != null && colors[col] != 0) {
                            g.setColor(colors[col]);
                        } else {
                            g.setColor(16777215);
                        }

                        if (this.columnWidths == null) {
                            g.drawString(cells[col], this.columnX[col], rowY +
                                    (this.rowHeight - Fonts.lineHeight) / 2, 17);
                        } else {
                            // Text narrower than its column is centred within it. Wider text is
                            // clipped to the column rect, and only the selected row scrolls it.
                            if (Fonts.font.stringWidth(cells[col]) < this.columnWidths[col]) {
                                g.drawString(cells[col], cellX +
                                        (this.columnWidths[col] -
                                                Fonts.font.stringWidth(cells[col])) / 2, rowY +
                                        (this.rowHeight - Fonts.lineHeight) / 2, 0);
                            } else {
                                // text wider than its column: clip it, and scroll it on the selected row
                                ImageManager.setClipIntersection(g, clipX, clipY, clipWidth, clipHeight, cellX, rowY +
                                        (this.rowHeight - Fonts.lineHeight) / 2, this.columnWidths[col], this.rowHeight);
                                if (selected) {
                                    TextLayout layout = new TextLayout(16777215, Fonts.font);
                                    this.textPositions[col] = layout.drawScrolling(g,
                                            cells[col], cellX, rowY +
                                                    (this.rowHeight - Fonts.lineHeight) / 2, this.columnWidths[col],
                                            this.rowHeight, 0, this.textPositions[col]);
                                    g.setClip(clipX, clipY, clipWidth, clipHeight);
                                } else {
                                    g.drawString(cells[col], cellX, rowY +
                                            (this.rowHeight - Fonts.lineHeight) / 2, 0);
                                }
                            }

                            // cellX accumulates widths, so each column starts where the previous
                            // one ended.
                            cellX += this.columnWidths[col];
                        }

                        g.setClip(clipX, clipY, clipWidth, clipHeight);
                    }
                }

                offsetY += this.rowHeight;
            }
        }

        this.paintScrollBar(g);
    }

    /**
     * Clamps row into range; on an empty list row ends up as -1. The rect's x is half the item
     * width and its y is the bottom of the row (scrollY + header + rowHeight * (row + 1)), so row
     * 0 with rowHeight 20, no headers and scrollY 0 gives y 20.
     */
    public final Rect getItemRect(int row) {
        if (row < 0) {
            row = 0;
        } else if (row >= this.items.size()) {
            row = this.items.size() - 1;
        }

        int headerHeight = 0 + (this.headers == null ? 0 : this.rowHeight + 5);
        return new Rect(0 + this.itemWidth / 2, this.scrollY + headerHeight +
                this.rowHeight * (row + 1), this.itemWidth, this.rowHeight);
    }

    public final int getRowHeight() { return rowHeight; }

    public final void setColumnX(int[] columns) { columnX = columns; }
}
