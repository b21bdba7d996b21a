package unnamed;

import java.util.Vector;

/**
 * Timers that hold a player's automatic actions back (e.g. a stun or a forced pause), each with
 * an id and the time it runs out; tick drops the expired ones.
 */
public final class EffectList {
    private final Player2 owner;
    private final Vector timers = new Vector();

    public EffectList(Player2 owner) {
        this.owner = owner;
    }

    /** Starts (or restarts) the timer with this id for the given milliseconds. */
    public final void add(int id, long duration) {
        this.remove(id);
        this.timers.addElement(new long[]{id, Clock.now() + duration});
    }

    public final void remove(int id) {
        for (int i = this.timers.size() - 1; i >= 0; --i) {
            if (((long[]) this.timers.elementAt(i))[0] == id) {
                this.timers.removeElementAt(i);
            }
        }
    }

    public final void tick() {
        long now = Clock.now();
        for (int i = this.timers.size() - 1; i >= 0; --i) {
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

    public final Player2 getOwner() {
        return this.owner;
    }
}
