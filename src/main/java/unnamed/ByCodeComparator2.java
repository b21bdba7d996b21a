/*
 * Same ordering as ByCodeComparator: map units are compared by targetX through
 * SortHelper.compareInts using the stored sorter.
 */
package unnamed;

final class ByCodeComparator2 implements Layer {
    private final SortHelper sorter;

    ByCodeComparator2(SortHelper sorter) {
        this.sorter = sorter;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        return SortHelper.compareInts(sorter, ((MapUnit) o1).targetX, ((MapUnit) o2).targetX);
    }
}
