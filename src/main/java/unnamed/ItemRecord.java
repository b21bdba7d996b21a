package unnamed;

/**
 * A friend, blacklist, enemy or mentoring entry: player id and name, whether the player is
 * online, and the favour value (friends only).
 */
public final class ItemRecord {
    public int id;
    public String name;
    public boolean flag;
    /**
     * Holds the favour value rather than a time; the field name does not say so.
     */
    public long time;
}
