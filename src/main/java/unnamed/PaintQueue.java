/*
 * Keeps objects in a Vector laid out as an array binary heap, ordered by the Layer's compare, so
 * the least element sits at index 0. add appends and sifts up; poll and remove move the last
 * element into the emptied slot and re-sift it.
 */
package unnamed;

import java.util.Vector;

/**
 * Priority queue (binary heap) whose order comes from a Layer; the least element is taken first.
 */
public final class PaintQueue {
    private final Layer order;
    private final Vector heap = new Vector();

    public PaintQueue(Layer order) {
        this.order = order;
    }

    public final int size() {
        return this.heap.size();
    }

    public final void clear() {
        this.heap.removeAllElements();
    }

    public final void add(Object o) {
        this.heap.addElement(o);
        this.siftUp(this.heap.size() - 1);
    }

    /** The least element without removing it, or null when empty. */
    public final Object peek() {
        return this.heap.isEmpty() ? null : this.heap.elementAt(0);
    }

    /** Removes and returns the least element, or null when empty. */
    public final Object poll() {
        if (this.heap.isEmpty()) {
            return null;
        }
        Object top = this.heap.elementAt(0);
        this.removeAt(0);
        return top;
    }

    public final Object next() {
        return this.poll();
    }

    public final boolean remove(Object o) {
        // indexOf matches by equals with a linear scan, so only the first equal element is
        // removed.
        int i = this.heap.indexOf(o);
        if (i < 0) {
            return false;
        }
        this.removeAt(i);
        return true;
    }

    private void removeAt(int i) {
        int last = this.heap.size() - 1;
        Object moved = this.heap.elementAt(last);
        this.heap.removeElementAt(last);
        // When the removed slot was the last one, nothing needs refilling.
        if (i < last) {
            this.heap.setElementAt(moved, i);
            // An element moved from the end into the middle may belong below or above its new
            // slot, so both sifts run; at most one moves it.
            this.siftDown(i);
            this.siftUp(i);
        }
    }

    private void siftUp(int i) {
        Object o = this.heap.elementAt(i);
        while (i > 0) {
            // Parent of i is (i - 1) / 2, so indices 5 and 6 both have parent 2.
            int parent = (i - 1) >> 1;
            Object p = this.heap.elementAt(parent);
            // Ties stop the climb, so equal elements are not swapped.
            if (this.order.compare(o, p) >= 0) {
                break;
            }
            this.heap.setElementAt(p, i);
            i = parent;
        }
        this.heap.setElementAt(o, i);
    }

    private void siftDown(int i) {
        int size = this.heap.size();
        Object o = this.heap.elementAt(i);
        while (true) {
            // Children of i are 2i + 1 and 2i + 2, so i = 2 gives 5 and 6.
            int child = (i << 1) + 1;
            if (child >= size) {
                break;
            }
            // Descends toward the smaller child so the parent stays no greater than both.
            if (child + 1 < size && this.order.compare(this.heap.elementAt(child + 1), this.heap.elementAt(child)) < 0) {
                ++child;
            }
            Object c = this.heap.elementAt(child);
            if (this.order.compare(c, o) >= 0) {
                break;
            }
            this.heap.setElementAt(c, i);
            i = child;
        }
        this.heap.setElementAt(o, i);
    }
}
