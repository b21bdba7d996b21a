package unnamed;

import java.util.Vector;

// Abstract base for list widgets: holds entries in a Vector plus references to a key
// listener, a data source and a parent source. Subclasses fill and render the entries.
public abstract class SelectList extends BasePanel {

    protected KeyListener view;

    protected Object value;
    protected Vector entries;

    protected ItemDataSource listener;

    protected ItemSource2 parent;

    public SelectList(int x, int y, int w, int h) {
        super(x, y, w, h);
    }

    public final void setView(KeyListener view) {
        this.view = view;
    }

    public final Vector getEntries() {
        return this.entries;
    }

    /**
     * Does nothing here; subclasses override it to rebuild the entries.
     */
    public void refresh() {

    }

    public final void setValue(Object value) {
        this.value = value;
    }

    public final void setListener(ItemDataSource listener) {
        this.listener = listener;
    }

    public final void setParent(ItemSource2 parent) {
        this.parent = parent;
    }

    /**
     * Hands the given items to the view, if one is set.
     */
    protected final void notifyEvent(Vector items) {
        if (this.view != null) {
            this.view.onItemsReady(this, items);
        }
    }

}
