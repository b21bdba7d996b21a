/*
 * Mutable holder for a name, level, count and description, with one getter and setter each and no
 * other logic; strings start null and numbers 0.
 */
package unnamed;

public final class ItemEntry {
    private String name;
    private int level;
    private int count;
    private String description;

    public final String getName() {
        return this.name;
    }

    public final void setName(final String name) {
        this.name = name;
    }

    public final int getLevel() {
        return this.level;
    }

    public final void setLevel(final int level) {
        this.level = level;
    }

    public final int getCount() {
        return this.count;
    }

    public final void setCount(final int count) {
        this.count = count;
    }

    public final String getDescription() {
        return this.description;
    }

    public final void setDescription(final String description) {
        this.description = description;
    }
}
