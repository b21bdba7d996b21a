/*
 * Mutable holder for one save entry: title, level, score, slot, timestamp, lock flag, owner and
 * note. Each field has a getter and setter that store values as given, with no checks.
 */
package unnamed;

public final class SaveRecord {
    /**
     * Title starts as an empty string, while owner and note start null and stay null until their
     * setters run.
     */
    private String title = "";
    private int level;
    private int score;
    private boolean locked;
    private int slot;
    private long timestamp;
    private String owner;
    private String note;

    public final String getTitle() { return title; }

    public final void setTitle(String s) { title = s; }

    public final int getLevel() { return level; }

    public final void setLevel(int l) { level = l; }

    public final int getScore() { return score; }

    public final void setScore(int s) { score = s; }

    public final int getSlot() { return slot; }

    public final void setSlot(int s) { slot = s; }

    public final long getTimestamp() { return timestamp; }

    public final void setTimestamp(long t) { timestamp = t; }

    public final boolean isLocked() { return locked; }

    public final void setLocked(boolean l) { locked = l; }

    public final String getOwner() { return owner; }

    public final void setOwner(String o) { owner = o; }

    public final String getNote() { return note; }

    public final void setNote(String n) { note = n; }
}
