/*
 * Shows Renderable2 rows in a scrolled panel with an optional header line. It tracks one selected
 * row, moved by the up and down keys, and reports activation to a ClickListener. setSelectedIndex
 * scrolls the row into view and calls its onSelect. paint draws only the rows that lie wholly
 * inside the panel below the header, and sets the scroll bar to the content height. Two arrow
 * images at the panel's sides shift by arrowFrame, which paint advances on every call.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class SelectionList extends BasePanel {

    // listener that is notified when the selected item is activated.
    private ClickListener listener;

    private Vector items;
    private int selectedIndex;

    private int itemWidth;
    private int itemHeight = Fonts.lineHeight;

    private String[] headers;

    private boolean wrapAround;
    public boolean showLeftArrow = true;
    public boolean showRightArrow = true;
	private int arrowFrame = 0;

    public SelectionList(boolean enabled, int x, int y, int width, int height, ClickListener listener) 
    { 
    	// The panel's x is fixed at 8; rows are drawn 6 px in and itemWidth is 12 less than the
    	// width, leaving 6 px on each side.
    	super(8, y, width, height);
    	this.listener = listener;
        items = new Vector();
        itemWidth = width - 12;
        wrapAround = true;
    }

    public final void setHeaders(String[] headers) {
        this.headers = headers;
        // Each header is allotted itemHeight plus 5 px, plus 6 px of padding; with itemHeight 12,
        // three headers give 57. paint later overwrites this height.
        scrollBar.setHeight(headers.length * (itemHeight + 5) + 3 + 3);
    }
    
    /**
     * 添加一个要显示的行对象。
     */
    public final void addItem(Renderable2 item) {
        items.addElement(item);
    }
    public final void clearItems() {
    	// Resets the index and scroll offset along with the rows.
    	selectedIndex = 0;
        items.removeAllElements();
        scrollY = 0;
    }
    /**
     * 显示的对象数目。
     */
    public final int getItemCount() {
        return items.size();
    }
    
    public final int getSelectedIndex() {
    	return selectedIndex;
    }
    
    public final void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // The rectangle starts one row above the selection, below the header row, and is two rows
        // tall, so the previous row stays visible too; with itemHeight 12, headers and index 3, it
        // spans y 36 to 60. The index must be in range or elementAt throws.
        ensureVisible(new Rect(0, (headers == null ? 0 : itemHeight) + (this.selectedIndex - 1) * itemHeight, itemWidth, itemHeight * 2));
        ((Renderable2)items.elementAt(this.selectedIndex)).onSelect(getWindow());
    }

    /**
     * 取得选中的对象。如果当前没有选中的对象，返回<code>null</code>。
     */
    public final Renderable2 getSelectedItem() {
        if(selectedIndex >= 0 && selectedIndex < items.size())
            return (Renderable2)items.elementAt(selectedIndex);
        else
            return null;
    }

    protected final boolean handleKey(long key, int actionId) {
    	if (items == null || items.size() == 0) {
    		return false;
    	}
    	// The upper 32 bits of key carry the key state; a positive value means pressed.
    	int state = (int)(key >> 32);
    	boolean pressed = state > 0;
        boolean handleEvent =  true;
        switch(actionId) {
        case 1: // up
        	if (!pressed)
        		break;
            // With wrapAround set, up on the first row or down on the last leaves the key
            // unhandled; when it is cleared, the selection jumps to the other end.
            if(selectedIndex > 0)
                setSelectedIndex(selectedIndex - 1);
            else if(wrapAround)
                handleEvent = false;
            else
                setSelectedIndex(items.size() - 1);
            break;
        case 6: // down
        	if (!pressed)
        		break;
            if(selectedIndex < items.size() - 1)
                setSelectedIndex(selectedIndex + 1);
            else if(wrapAround)
                handleEvent = false;
            else
                setSelectedIndex(0);
            break;
        // Activation fires only at state 0, while navigation acts on press.
        case 8:
        case 9:
        	// activate on key release
        	if (state != 0)
        		break;
            if(listener != null)
                listener.handleEvent(this);
            break;
        default:
            handleEvent = false;
            break;
        }

        return handleEvent;
    }

    public final boolean canFocus() {
        return true;
    }
    
    public final int getVisibleRowCount() {
    	int offset = 0;
    	if (headers != null) {
    		offset += itemHeight + 5;
    	}
    	// With height 100, itemHeight 12 and headers, (100 - 17) / 12 gives 6 rows.
    	return (getHeight() - offset) / itemHeight;
    }
    
    public final void paint(Graphics g, Window window) {

        // Returning to the first row always scrolls back to the top.
        if (selectedIndex <= 0) {
        	this.scrollY = 0;
        }
        // This local shadows the field and holds the unscrolled y of the next row, starting below
        // the header.
        int scrollY = 0;
        
        int clipX = g.getClipX(), clipY = g.getClipY();
        int clipW = g.getClipWidth(), clipH = g.getClipHeight();
        
        if(items == null || items.size() == 0) {
        } else {
        	int headerOffset = 0;
	        if (headers != null) {
	        	g.setColor(0xFFFFFD);
	        	for (int i = 0; i < headers.length; i++) {
					// Headers are centred at equal steps of width / (count + 1); width 200 with
					// three headers puts them at 50, 100 and 150.
					g.drawString(headers[i], getWidth() / (headers.length + 1) * (i + 1), (itemHeight - Fonts.lineHeight) / 2 - 2, Graphics.HCENTER | Graphics.TOP);
				}
	        	headerOffset = itemHeight;
			}
	        scrollY = headerOffset;

	        for (int i = 0; i < items.size(); i++) {
	            Renderable2 item = (Renderable2)items.elementAt(i);
	            // Rows whose top lies above the header's bottom, or whose bottom passes the panel
	            // height, are skipped but still advance y.
	            if ((this.scrollY + scrollY < headerOffset) || (this.scrollY + scrollY + itemHeight > getHeight())) {
	            } else {
		            item.paintRegion(g, 6, this.scrollY + scrollY, itemWidth, itemHeight, i == selectedIndex);
	            }
	            
	            scrollY += itemHeight;
	        }
        }
        // After the loop, the local holds the header plus all rows.
        scrollBar.setHeight(scrollY);
        // Restores the clip saved before the rows were painted.
        g.setClip(clipX, clipY, clipW, clipH);
        paintScrollBar(g);
        if (showLeftArrow) {
            // showLeftArrow draws the image at the right edge with transform 2, and showRightArrow
            // at the left edge with transform 0; each is pulled inward by arrowFrame pixels.
            ImageManager.drawImageRegion(ImageLib.teamLrImage, g, getWidth() - ImageLib.teamLrImage.getWidth() - arrowFrame, (getHeight() - ImageLib.teamLrImage.getHeight()) >> 1, 2);
        }
        if (showRightArrow) {
            ImageManager.drawImageRegion(ImageLib.teamLrImage, g, arrowFrame, (getHeight() - ImageLib.teamLrImage.getHeight()) >> 1, 0);
        }
        // arrowFrame cycles 0, 1, 2, 3 and back to 0, one step per paint.
        if (arrowFrame > 2) {
        	arrowFrame = 0;
        } else {
        	arrowFrame++;
        }
    }

    public final Rect getItemRect(int index) {
        // Clamps the index to the row range before computing the rectangle.
        if(index < 0)
            index = 0;
        else if(index >= items.size())
            index = items.size() - 1;

        int offsetY = 0;
        if(headers != null)
            offsetY += itemHeight + 5;

        // x is the row's horizontal midpoint, and y adds the scroll offset and a header allowance
        // of itemHeight + 5.
        return new Rect(getX() + 6 + itemWidth / 2, getY() + scrollY + offsetY + itemHeight * index, itemWidth, itemHeight);
    }
}
