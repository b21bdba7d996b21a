package unnamed;

import java.util.Vector;

/**
 * An honour entry, or a group heading that collects the honours of one category. A group can be
 * expanded to show its children in the list; the description text arrives later from the server.
 */
public final class GroupEntry {
    private int id;
    private String name;
    /** Category key the entry is grouped under. */
    private String groupName;
    /** List text colour. */
    private int cost = 16777215;
    private boolean group;
    private boolean expanded;
    private final Vector children = new Vector();
    private ValueStream text;

    /**
     * Leaves id 0, null name and groupName, and white text (16777215).
     */
    public GroupEntry() {
    }

    public GroupEntry(int id, String name, String groupName, int colour) {
        this.id = id;
        this.name = name;
        this.groupName = groupName;
        this.cost = colour;
    }

    public final int getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    public final String getGroupName() {
        return this.groupName;
    }

    /**
     * A group is shown under its category key.
     */
    public final void setGroupName(String groupName) {
        this.groupName = groupName;
        // Also overwrites the name, so a group heading's name is its category key.
        this.name = groupName;
    }

    public final int getCost() {
        return this.cost;
    }

    public final boolean isGroup() {
        return this.group;
    }

    public final void setGroup(boolean group) {
        this.group = group;
    }

    public final boolean isExpanded() {
        return this.expanded;
    }

    public final void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * Returns the live Vector, not a copy, so callers' changes show in this entry.
     */
    public final Vector getChildren() {
        return this.children;
    }

    /**
     * Null until setText supplies the description.
     */
    public final ValueStream getCacheEntry() {
        return this.text;
    }

    public final void setText(ValueStream text) {
        this.text = text;
    }
}
