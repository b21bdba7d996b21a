/*
 * Sorts players into two groups by their pendingExit flag and, within a group, by targetX through
 * SortHelper.compareInts with the shared sorter; both arguments must be Player2 instances.
 */
package unnamed;

final class FlaggedFirstComparator implements Layer {
    private final SortHelper sorter;

    FlaggedFirstComparator(SortHelper sorter) {
        this.sorter = sorter;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        Player2 p1 = (Player2) o1;
        Player2 p2 = (Player2) o2;

        // Players with pendingExit set come first
        if (p1.pendingExit && !p2.pendingExit) {
            return -1;
        }
        if (p2.pendingExit && !p1.pendingExit) {
            return 1;
        }

        return SortHelper.compareInts(sorter, p1.targetX, p2.targetX);
    }
}
