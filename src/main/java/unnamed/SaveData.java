/*
 * Holds one save record's fields: a mode, name, count, title, level, score and a coordinate array.
 * The fields change only through plain setters or direct writes, with no checks on any value.
 */
package unnamed;

public final class SaveData {
    public byte mode;
    public String name;
    public int count;
    /**
     * Starts as a five-element array; getCoords hands out this same array, so writes into it
     * change this object.
     */
    private short[] coords = new short[5];
    public String title;
    public int level;

    public int score;

    public final void setName(String name) {
        this.name = name;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final short[] getCoords() {
        return coords;
    }

    public final void setCoords(short[] coords) {
        this.coords = coords;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    public final void setScore(int score) {
        this.score = score;
    }

    public final void setMode(byte mode) {
        this.mode = mode;
    }
}
