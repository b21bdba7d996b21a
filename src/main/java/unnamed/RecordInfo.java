/*
 * Plain holder of a record's name, priority, cost, minimum level, category and label.
 */
package unnamed;

public final class RecordInfo {
    public String name;
    public int priority;
    public int cost;
    public byte minLevel;
    public byte category;
    public String label;
}
