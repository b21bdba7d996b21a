package unnamed;

/**
 * A function NPC of the current map, as listed by the server (GameMap.scripts). count and price
 * hold the NPC's map position x and y; taskIds lists the tasks the NPC gives or takes.
 */
public final class ItemInfo {
    public long id;
    public short[] taskIds = new short[0];
    public String name = "";
    public String description = "";
    public int category;
    /**
     * Holds the map x of the NPC, despite the name; price holds its y.
     */
    public int count;
    public int price;
}
