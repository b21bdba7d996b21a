/*
 * Holds one unit record's fields, among them a label, slot, kind, size and position values, flags
 * and an owning ValueStream, behind plain getters and setters with no validation or derived
 * values. Only extra and the static modeNames are public and have no accessor.
 */
package unnamed;

public final class UnitRecord {
    /**
     * Three display names in a public static array that callers can change; nothing in this class
     * reads it.
     */
    public static String[] modeNames = new String[] { "主动", "被动", "光环" };
    private String label;
    private int slot;
    private byte kind;
    private int width;
    private int col;
    private int depth;
    /**
     * Stored exactly as given, and null is accepted.
     */
    private ValueStream owner;
    private int rowIndex;
    private byte flags;
    public int extra;

    public final byte getKind() {
        return kind;
    }

    public final void setKind(byte kind) {
        this.kind = kind;
    }

    public final int getSlot() {
        return slot;
    }

    public final void setSlot(int slot) {
        this.slot = slot;
    }

    public final int getWidth() {
        return width;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    public final int getRowIndex() {
        return rowIndex;
    }

    public final void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public final int getCol() {
        return col;
    }

    public final void setCol(int col) {
        this.col = col;
    }

    public final String getLabel() {
        return label;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final int getDepth() {
        return depth;
    }

    public final void setDepth(int depth) {
        this.depth = depth;
    }

    public final ValueStream getOwner() {
        return owner;
    }

    public final void setOwner(ValueStream owner) {
        this.owner = owner;
    }

    public final byte getFlags() {
        return flags;
    }

    public final void setFlags(byte flags) {
        this.flags = flags;
    }
}
