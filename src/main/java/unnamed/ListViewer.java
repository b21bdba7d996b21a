/*
 * A vertically scrolling single-selection list. It pulls its rows from listener.getItems(value)
 * and draws each one with the icon, rank, label and colour supplied by parent. The current item is
 * mirrored as the only element of entries and reported through view.onItemsReady, which is how
 * owners read the selection. Up and down move the selection, and fire notifies the click listener
 * given to the constructor.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ListViewer extends SelectList {

    /**
     * Index into items; refresh clamps it when the array shrinks.
     */
    private int selectedIndex;
    private ClickListener listener3;
    /**
     * Row width; refresh narrows it by 5 px once a scroll bar is needed.
     */
    protected int itemWidth;
    protected int itemHeight = Fonts.rowHeight;
    private Object[] items;
    /**
     * Horizontal shift of the selected label when it is too wide; paintItem advances it, and
     * moving the selection resets it.
     */
    protected int textScrollOffset = 0;
    /**
     * Set to the low 32 bits of the key code when fire is pressed.
     */
    public int selectedValue;
    public String emptyText = null;
    public boolean showIcons = true;

    /**
     * Without a click listener, fire is still treated as handled but notifies nobody.
     */
    public ListViewer(int x, int y, int width, int height) {
        this(x, y, width, height, null);
    }

    public ListViewer(int x, int y, int width, int height, ClickListener clickListener) {
        super(x, y, width, height);
        listener3 = clickListener;
        entries = new Vector();
        itemWidth = width;
    }

    /**
     * An empty array leaves the scroll bar and selection as they were. For example, if the list
     * shrinks from 10 to 4 rows while index 7 is selected, the selection becomes 3. The 4 px extra
     * in the visible rectangle matches the top padding used in paint.
     */
    public final void refresh() {
        if (value == null) {
            return;
        }
        if (listener == null) {
            return;
        }
        items = listener.getItems(value);
        if (items == null) {
            return;
        }
        if (items.length > 0) {
            scrollBar = new ScrollBar(itemWidth, items.length * itemHeight);
            if (selectedIndex >= items.length) {
                selectedIndex = items.length - 1;
            }
            updateSelection(items[selectedIndex]);
            ensureVisible(new Rect(0, selectedIndex * itemHeight, itemWidth, itemHeight + 4));
            if (needsScrollBar()) {
                itemWidth = innerWidth() - 5;
            }
        }
    }

    /**
     * Action 1 is up, 6 is down and 8 is fire. Moves happen only when keyState is positive. At
     * either end of the list the key counts as handled unless keyState is 1. Fire notifies only
     * when keyState is 0.
     */
    protected final boolean handleKey(long l, int i) {
        if (items == null || items.length == 0) {
            return false;
        }
        // the high 32 bits carry the key state
        int keyState = (int) (l >> 32);
        boolean flag = false;
        switch (i) {
            case 1:
                textScrollOffset = 0;
                if (selectedIndex > 0) {
                    if (keyState > 0) {
                        selectedIndex--;
                        updateSelection(items[selectedIndex]);
                        ensureVisible(new Rect(0, selectedIndex * itemHeight, itemWidth, itemHeight + 4));
                    }
                    flag = true;
                    break;
                }
                if (keyState != 1) {
                    flag = true;
                }
                break;

            case 6:
                textScrollOffset = 0;
                if (selectedIndex < items.length - 1) {
                    if (keyState > 0) {
                        selectedIndex++;
                        updateSelection(items[selectedIndex]);
                        ensureVisible(new Rect(0, selectedIndex * itemHeight, itemWidth, itemHeight + 4));
                    }
                    flag = true;
                    break;
                }
                if (keyState != 1) {
                    flag = true;
                }
                break;

            case 8:
                if (keyState == 0 && listener3 != null) {
                    selectedValue = (int) l;
                    listener3.handleEvent(this);
                }
                flag = true;
                break;

            default:
                break;
        }
        return flag;
    }

    /**
     * Keeps entries at exactly one element, so readers can take firstElement as the selection.
     */
    private void updateSelection(Object obj) {
        entries.removeAllElements();
        entries.addElement(obj);
        if (view != null) {
            view.onItemsReady(this, entries);
        }
    }

    public final boolean canFocus() {
        return true;
    }

    /**
     * code records how far painting got, so that a caught Throwable is logged with that stage and
     * the window path instead of escaping. Rows start 4 px down and are offset by the scroll
     * position.
     */
    public void paint(Graphics g, Window w) {
        int code = 0;
        try {
        Object[] items;
        if ((items = this.items) != null && items.length > 0) {
            code = 1;
            if (needsScrollBar()) {
                g.translate(scrollX, scrollY);
            }
            int y = 4;
            code = 2;
            for (int i = 0; i < items.length; i++) {
                // Draws only rows that overlap the visible area after the scrollY scroll.
                if (y + scrollY + itemHeight >= 0 && y + scrollY <= innerHeight() && items[i] != null) {
                    paintItem(items[i], g, 0, y, w.getFocus() == this && i == selectedIndex, w);
                }
                y += itemHeight;
            }
            code = 3;
            if (needsScrollBar()) {
                g.translate(-scrollX, -scrollY);
                paintScrollBar(g);
            }
            code = 4;
        } else if (emptyText != null) {
            code = 5;
            TextLayout layout;
            (layout = ResourceManager.getInstance().getTextColor(getWindow().getStyle(), 0, 0)).drawAligned(g,
                    emptyText, 0, 4, innerWidth(), layout.getHeight(), 17);
        }
        }catch(Throwable t){
            Clock.logError(t, "ListViewer:"+code+(w!=null?w.getPath():""));
        }
    }

    /**
     * i is the text start x. With showIcons, the icon is centred at x 10 and the text starts at
     * 21. Otherwise, the icon sits at x 4 and the text starts 4 px after it, and a rank of 4 or
     * more uses the image width instead of its height for vertical centring.
     */
    protected void paintItem(Object obj, Graphics g, int i, int j, boolean selected, Window w) {
        if(parent == null){
            return;
        }
        if (selected) {
            ResourceManager.getInstance().getTile(w.getStyle(), 1, 0).paintAt(0, j, itemWidth, itemHeight, g);
        }
        i += 4;
        Image image;
        if ((image = parent.getIcon(obj)) != null) {
            int rank = parent.getRank(obj);
            if (showIcons) {
                int centerY = j + itemHeight / 2;
                UiHelper.drawLogo(g, 10, centerY);
                ImageManager.drawImageRegion(image, g, 10 - image.getWidth() / 2, centerY - image.getHeight() / 2, rank);
                i += 17;
            } else {
                int iconY = j + (itemHeight - (rank >= 4 ? image.getWidth() : image.getHeight())) / 2;
                ImageManager.drawImageRegion(image, g, 4, iconY, rank);
                i = 4 + (image.getWidth() + 4);
            }
        }
        String s;
        if ((s = parent.getLabel(obj)) != null) {
            g.setColor(parent.getValue(obj));
            if (selected) {
                int textWidth;
                // For the selected row, text wider than the space moves 4 px left per paint. Once
                // it has fully left, it restarts at the right edge: with width 120, it goes 0, -4,
                // ... to -124, then jumps to innerWidth() - i.
                if ((textWidth = Fonts.font.stringWidth(s)) > innerWidth() - i) {
                    textScrollOffset -= 4;
                    if (textScrollOffset + textWidth < 0) {
                        textScrollOffset = innerWidth() - i;
                    }
                } else {
                    textScrollOffset = 0;
                }
                int clipX = g.getClipX();
                int clipY = g.getClipY();
                int clipWidth = g.getClipWidth();
                int clipHeight = g.getClipHeight();
                // The clip is narrowed to the text line so the scrolling label cannot overdraw the
                // icon area, and it is restored afterwards. The shift halves the row's spare
                // height to centre the line.
                if (ImageManager.setClipIntersection(g, i, j + (itemHeight - Fonts.lineHeight >> 1),
                        innerWidth() - i, Fonts.lineHeight, clipX, clipY, clipWidth, clipHeight)) {
                    g.drawString(s, i + textScrollOffset, j + (itemHeight - Fonts.lineHeight >> 1), 20);
                    g.setClip(clipX, clipY, clipWidth, clipHeight);
                }
            } else {
                g.drawString(s, i, j + (itemHeight - Fonts.lineHeight >> 1), 20);
            }
        }
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }
}
