/*
 * Holds an ordered list of TaskState items with a selected index, a scroll position and a spacing
 * flag. getItems exposes the live Vector, so changes made through it show in the list.
 */
package unnamed;

import java.util.Vector;

public final class SlotList {
    private int selectedIndex = 0;
    private Vector items = new Vector();
    private boolean spaced = true;
    private int scrollPosition = 0;
    public static int nextId = 0;

    public final int getScrollPosition() {
        return scrollPosition;
    }

    public final void setScrollPosition(int scrollPosition) {
        this.scrollPosition = scrollPosition;
    }

    public final int getItemCount() {
        return this.items.size();
    }

    public final void addItem(TaskState item) {
        this.items.addElement(item);
    }

    public final void insertItem(TaskState item, int idx) {
        this.items.insertElementAt(item, idx);
    }

    public final Vector getItems() {
        return this.items;
    }

    public final TaskState getItem(int idx) {
        return (TaskState) this.items.elementAt(idx);
    }

    public final void removeItem(int idx) {
        this.items.removeElementAt(idx);
    }

    public final void setSpaced(boolean on) {
        this.spaced = on;
    }

    public final boolean isSpaced() {
        return this.spaced;
    }

    /**
     * Needs at least one item; an empty list throws from Vector.elementAt. getFirstItemValue below
     * has the same requirement.
     */
    public final String getFirstItemName() {
        return getItem(0).getTitle();
    }

    public final int getFirstItemValue() {
        return getItem(0).getValue();
    }

    /**
     * When spaced, scales the index by item count plus one; for example, 3 items and index 2 give
     * 8. Otherwise the index is returned unchanged.
     */
    public final int computeSpacing(int idx) {
        if (this.spaced) {
            return (this.items.size() + 1) * idx;
        }
        return idx;
    }

    public final void setSelectedIndex(int idx) {
        this.selectedIndex = idx;
    }

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }
}
