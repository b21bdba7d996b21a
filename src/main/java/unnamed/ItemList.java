package unnamed;

/**
 * One skill tab of a career: its name and the skill records listed on it.
 */
public final class ItemList {
    private String name;
    private UnitRecord[] items = new UnitRecord[0];

    public ItemList(String name) {
        this.name = name;
    }

    public final String getName() {
        return this.name;
    }

    public final UnitRecord[] getItems() {
        return this.items;
    }

    /**
     * Takes count records of the array from start on.
     */
    public final void setItems(UnitRecord[] records, int start, int count) {
        this.items = new UnitRecord[count];
        // Throws when start+count runs past the array. A count of 0 gives an empty tab.
        System.arraycopy(records, start, this.items, 0, count);
    }

    /**
     * Returns the record of a skill id, or null when this tab has none.
     */
    public final UnitRecord lookup(int skillId) {
        for (int i = 0; i < this.items.length; i++) {
            // Linear search on getSlot. With duplicate slots, the first record wins.
            if (this.items[i].getSlot() == skillId) {
                return this.items[i];
            }
        }
        return null;
    }
}
