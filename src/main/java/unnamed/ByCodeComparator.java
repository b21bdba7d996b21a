package unnamed;

/**
 * Orders units by targetX only.
 */
final class ByCodeComparator implements ObjectComparator {
    private final TargetScanner sorter;

    ByCodeComparator(TargetScanner sorter) {
        this.sorter = sorter;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        return TargetScanner.compareInts(sorter, ((MapUnit) o1).targetX, ((MapUnit) o2).targetX);
    }
}
