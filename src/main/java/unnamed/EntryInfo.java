/*
 * Holds an entry's name, description, title, comment and integer level. Strings start empty and
 * the level starts at zero, so a fresh instance returns no nulls; setters store whatever they are
 * given, null included, without any checks.
 */
package unnamed;

public final class EntryInfo {
    private String name = "";

    private String description = "";

    private String title = "";

    private int level = 0;

    private String comment = "";

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final int getLevel() {
        return level;
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    public final String getComment() {
        return comment;
    }

    public final void setComment(String comment) {
        this.comment = comment;
    }

    public final String getDescription() {
        return description;
    }

    public final void setDescription(String description) {
        this.description = description;
    }
}
