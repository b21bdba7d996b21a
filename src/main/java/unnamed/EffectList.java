package unnamed;

import java.util.Vector;

/**
 * Timers that hold a player's automatic actions back (e.g. a stun or a forced pause), each with
 * an id and the time it runs out; tick drops the expired ones.
 */
public final class EffectList {
    private final Vector timers = new Vector();

    public EffectList(Player2 owner) {
    }

    public final void tick() {
        long now = Clock.now();
        // Walks backwards so that removing an entry does not skip the next one.
        for (int i = this.timers.size() - 1; i >= 0; --i) {
            // Each entry is a long[] with the expiry time at index 1; expiring exactly at now
            // counts as expired.
            if (((long[]) this.timers.elementAt(i))[1] <= now) {
                this.timers.removeElementAt(i);
            }
        }
    }

    public final void clearTimers() {
        this.timers.removeAllElements();
    }

    public final boolean isEmpty() {
        return this.timers.isEmpty();
    }
}
