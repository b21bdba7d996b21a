/*
 * Orders map units relative to one owning player, with the owner placed after every other unit.
 * The other units split on targetX at 484. Only units at or above 484 are grouped by position
 * relative to the owner through isBehind and then tie-broken by targetY, and any remaining tie
 * falls back to SortHelper.compareInts on targetX.
 */
package unnamed;

final class TargetOrderComparator implements Layer {
    private final SortHelper sorter;

    private final Player2 owner;

    TargetOrderComparator(SortHelper sorter, Player2 owner) {
        this.sorter = sorter;
        this.owner = owner;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        // These checks come before any cast, so the owner may be compared as any object; comparing
        // the owner with itself returns 1.
        if (o1 == this.owner) {
            return 1;
        }
        if (o2 == this.owner) {
            return -1;
        }
        MapUnit u1 = (MapUnit) o1;
        MapUnit u2 = (MapUnit) o2;
        int p1 = u1.targetX;
        int p2 = u2.targetX;

        // Units with a key below 484 always come before the others
        if (p1 < 484 && p2 >= 484) {
            return -1;
        }
        if (p1 >= 484 && p2 < 484) {
            return 1;
        }

        // Both below 484: compare the keys directly
        if (p1 < 484 && p2 < 484) {
            return SortHelper.compareInts(sorter, p1, p2);
        }

        boolean behind1 = isBehind(u1);
        boolean behind2 = isBehind(u2);

        // Units behind the owner are sorted first
        if (behind1 && !behind2) {
            return -1;
        }
        if (behind2 && !behind1) {
            return +1;
        }

        // Then by targetY, lowest first
        if (u1.targetY < u2.targetY) {
            return -1;
        }
        if (u1.targetY > u2.targetY) {
            return +1;
        }

        return SortHelper.compareInts(sorter, p1, p2);
    }

    /**
     * Side 0 treats units with smaller posY as behind, side 1 larger posY, side 2 smaller posX,
     * and any other value larger posX. A unit level with the owner on that axis is never behind.
     */
    private boolean isBehind(MapUnit u) {
        switch (owner.getSortSide()) {
            case 0:
                if (u.getPosY() < owner.getPosY()) {
                    return true;
                }
                return false;
            case 1:
                if (u.getPosY() > owner.getPosY()) {
                    return true;
                }
                return false;
            case 2:
                if (u.getPosX() < owner.getPosX()) {
                    return true;
                }
                return false;
            default:
                if (u.getPosX() > owner.getPosX()) {
                    return true;
                }
                return false;
        }
    }
}
