/*
 * Holds two int arrays, starts and counts, plus two public ItemList references; the setters store
 * the given arrays as they are, without copying.
 */
package unnamed;

public final class IndexPair {
    private int[] starts;
    private int[] counts;
    public ItemList firstRef;
    public ItemList secondRef;

    public final int[] getStarts() {
        return this.starts;
    }

    public final void setStarts(int[] v) {
        this.starts = v;
    }

    public final int[] getCounts() {
        return this.counts;
    }

    public final void setCounts(int[] v) {
        this.counts = v;
    }
}
