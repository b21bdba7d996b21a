/*
 * A plain mutable holder of a timestamp, a count and a dirty flag that starts false.
 */
package unnamed;

public class TimerState {
    public long timestamp;
    public int count;
    public boolean dirty = false;
}
