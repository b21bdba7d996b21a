package unnamed;

/**
 * Holds one item's client-side attributes, set and read through plain accessors. Two items are
 * equal when their itemId values match, whatever their other fields or subclass. The hash uses the
 * same id, so items act as hashtable keys by id. getDisplayName adds a bound marker and, for a
 * StageCondition with a positive kind, a plus-level.
 */
public class Item
{
    private static final String[] CATEGORY_NAMES = {
        "普通物品",
        "宝石",
        "玄晶",
        "金刚石",
        "装备",
        "简单道具",
        "buff道具",
        "任务道具"
    };

    /**
     * The only field equals and hashCode look at; protected, so subclasses can set it directly.
     */
    protected long itemId;
    private String name;
    private int stackCount;
    private byte category;
    private byte quality;
    private boolean bound;
    private int subLevel;
    private byte flags;
    private byte group;
    private boolean stackable;
    private int level;
    private byte tier;
    private byte stackType;
    private byte bindType;

    public Item()
    {
        this.flags = 0;
        this.group = 0;
    }

    public final boolean isStackable() {
        return this.stackable;
    }

    public final void setStackable(boolean stackable) {
        this.stackable = stackable;
    }

    public final int getLevel() {
        return this.level;
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    public final byte getGroup() {
        return this.group;
    }

    public final void setGroup(byte group) {
        this.group = group;
    }

    public final byte getCategory() {
        return this.category;
    }

    public final void setCategory(byte category) {
        this.category = category;
    }

    public final boolean isBound() {
        return this.bound;
    }

    public final void setBound(boolean bound) {
        this.bound = bound;
    }

    public final long getItemId() {
        return this.itemId;
    }

    public final void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public final String getName() {
        return this.name;
    }

    public final String getDisplayName()
    {
        // Bound items get the "(绑)" suffix after any plus-level.
        String suffix = this.bound ? "(绑)" : "";
        if ((this instanceof StageCondition)) {
            StageCondition stilleto = (StageCondition)this;
            // A bound item named X with kind 3 reads "X+3(绑)"; kind 0 or below shows the plain
            // name.
            if (stilleto.getKind() > 0)
            {
                return new StringBuffer().append(this.name).append("+").append(stilleto.getKind()).append(suffix).toString();
            }
        }

        return new StringBuffer().append(this.name).append(suffix).toString();
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final int getStackCount() {
        return this.stackCount;
    }

    public final void setStackCount(int stackCount) {
        this.stackCount = stackCount;
    }

    public final byte getFlags() {
        return this.flags;
    }

    public final void setFlags(byte flags) {
        this.flags = flags;
    }

    public final int getSubLevel() {
        return this.subLevel;
    }

    public final void setSubLevel(int subLevel) {
        this.subLevel = subLevel;
    }

    public final byte getTier() {
        return this.tier;
    }

    public final void setTier(byte tier) {
        this.tier = tier;
    }

    /**
     * 1 marks a time-limited item that can be renewed ("续费" in the bag menu).
     */
    public final byte getStackType() {
        return this.stackType;
    }

    public final void setStackType(byte stackType) {
        this.stackType = stackType;
    }

    /**
     * How the item binds; 2 is checked by the pickup window before an item is taken.
     */
    public final byte getBindType() {
        return this.bindType;
    }

    public final void setBindType(byte bindType) {
        this.bindType = bindType;
    }

    public final byte getQuality() {
        return this.quality;
    }

    public final void setQuality(byte quality) {
        this.quality = quality;
    }

    public boolean equals(Object obj)
    {
        if (obj == this) {
            return true;
        }

        // Compares ids only, so a subclass instance and a plain Item with the same id are equal.
        if ((obj instanceof Item)) {
            Item item = (Item)obj;
            if (item.itemId == this.itemId) {
                return true;
            }
            return false;
        }

        return false;
    }

    public int hashCode()
    {
        // Keeps the low 32 bits of the id; ids differing only in the high bits share a hash, but
        // equals still tells them apart.
        return (int)this.itemId;
    }
}
