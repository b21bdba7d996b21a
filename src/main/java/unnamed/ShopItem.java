package unnamed;

/**
 * One goal of a task (despite the name, not a shop entry): kill, collect or talk to a target,
 * with the required count and the map position where the target is found.
 */
public final class ShopItem {
    /** Position of this goal in the task's progress array. */
    public int sortOrder;
    /** 0 kill/collect the named target, 1 any of the tags, 2 talk, other types free text. */
    private final int type;
    /** Target name (monster, item or NPC). */
    private final String label;
    private final String description;
    /** Required count. */
    private final int width;
    /** Target position in pixels on the map named by iconPath. */
    private final int price;
    /**
     * The target's y in pixels; price holds its x.
     */
    private final int stock;
    /** Map of the target; empty when the goal cannot be path-found. */
    private final String iconPath;
    /** Alternative target names for type 1. */
    private final String[] tags;

    /**
     * count is stored as width, x as price and y as stock, and the getters keep those names.
     */
    public ShopItem(int sortOrder, int type, String label, String description, int count, String mapName, int x, int y, String[] tags) {
        this.sortOrder = sortOrder;
        this.type = type;
        this.label = label;
        this.description = description;
        this.width = count;
        this.iconPath = mapName;
        this.price = x;
        this.stock = y;
        // Null tags become an empty array, so getTags never returns null.
        this.tags = tags == null ? new String[0] : tags;
    }

    public final int getType() {
        return this.type;
    }

    public final String getLabel() {
        return this.label;
    }

    public final String getDescription() {
        return this.description;
    }

    public final int getWidth() {
        return this.width;
    }

    public final String getIconPath() {
        return this.iconPath;
    }

    public final int getPrice() {
        return this.price;
    }

    public final int getStock() {
        return this.stock;
    }

    public final String[] getTags() {
        return this.tags;
    }
}
