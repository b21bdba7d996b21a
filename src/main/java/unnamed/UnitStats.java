/*
 * Holds one unit's stats as plain fields with a getter and setter for each, and no checks or
 * derived values. Index, count, price, combat values, cooldown and level are ints that start at 0;
 * title and label start as null. The note starts as an empty string, so callers can read it
 * without a null check.
 */
package unnamed;

// Plain holder for one unit's stats: index, title, label, count, price,
// attack/defense/speed/range/cooldown, level and a note.
public final class UnitStats {

    private int index;
    private String title;
    private String label;
    private int count;
    private int price, attack, defense, speed, range, cooldown, level;
    /**
     * Starts as "" rather than null, unlike title and label, which stay null until they are set.
     */
    private String note = "";

    public final int getCount() {
        return this.count;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final String getLabel() {
        return this.label;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final String getNote() {
        return this.note;
    }

    public final void setNote(String note) {
        this.note = note;
    }

    public final int getIndex() {
        return this.index;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final int getPrice() {
        return this.price;
    }

    public final void setPrice(int price) {
        this.price = price;
    }

    public final int getAttack() {
        return this.attack;
    }

    public final void setAttack(int attack) {
        this.attack = attack;
    }

    public final int getDefense() {
        return this.defense;
    }

    public final void setDefense(int defense) {
        this.defense = defense;
    }

    public final int getSpeed() {
        return this.speed;
    }

    public final void setSpeed(int speed) {
        this.speed = speed;
    }

    public final int getRange() {
        return this.range;
    }

    public final void setRange(int range) {
        this.range = range;
    }

    public final int getCooldown() {
        return this.cooldown;
    }

    /**
     * Stores the given time as the cooldown with no unit conversion or range check.
     */
    public final void setCooldown(int time) {
        this.cooldown = time;
    }

    public final int getLevel() {
        return this.level;
    }

    public final void setLevel(int level) {
        this.level = level;
    }
}
