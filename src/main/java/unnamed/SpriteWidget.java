/*
 * Draws the renderer's label for its key and index as scrolling text in the window style's text
 * color, using style variant 0 when visible in the tree and 1 otherwise; it reports focusable only
 * while done is set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SpriteWidget extends Component
{
    private int index;
    private boolean done;
    private Object key;
    private ItemLabeler renderer;
    private int cachedValue;
    private int delay;

    public SpriteWidget(int index, boolean done, Object key, ItemLabeler renderer)
    {
        delay = 6;
        this.index = index;
        this.done = false;
        this.key = key;
        this.renderer = renderer;
    }

    public final boolean canFocus()
    {
        return done;
    }
    
    public final void setDelay(int i)
    {
        delay = 3;
    }

    protected final void paint(Graphics g, Window window)
    {
        // drawScrolling's return value is kept in cachedValue and passed back on the next paint.
        cachedValue = ResourceManager.getInstance().getTextColor(getWindow().getStyle(), 0, isVisibleInTree() ? 0 : 1).drawScrolling(g, renderer.label(key, index), 0, 0, getWidth(), getHeight(), delay, cachedValue);
    }
}
