/*
 * Sequences timed phases on a Player2. schedule arms a (state, delay) pair, or queues it when one
 * is already armed or running. update, called repeatedly, applies the armed pair once the owner
 * has no current action: it sets status 4 and the phase, then after the delay restores both to 0.
 * The next queued pair is armed in that same update and applied on a later one.
 */
package unnamed;

public final class RetryTimer {
    private Player2 owner;
    private long delayMs = 2000;
    private boolean waiting = false;
    private long deadline = 0;
    private boolean ready = false;
    private byte pendingState = 0;
    private ObjectQueue queue = new ObjectQueue();

    public RetryTimer(Player2 owner) {
        this.owner = owner;
    }

    public final boolean isBusy() {
        return ready || waiting || !queue.isEmpty();
    }

    public final void schedule(byte state, long delay) {
        if (ready || waiting) {
            // Queued as long[]{state, delay} and unpacked by update when the timer is idle.
            queue.push(new long[]{state, delay});
        } else {
            pendingState = state;
            delayMs = delay;
            ready = true;
        }
    }

    /**
     * The deadline moves to now, so an active wait ends on the next update once the clock has
     * advanced.
     */
    public final void reset() {
        ready = false;
        deadline = System.currentTimeMillis();
        queue.clear();
    }

    public final void update() {
        if (ready) {
            // While armed, the owner's queued action is discarded on every update until its
            // current action finishes.
            owner.actionQueue.queued = null;
            owner.actionQueue.waiting = false;
            if (owner.actionQueue.current == null) {
                ready = false;
                waiting = true;
                deadline = System.currentTimeMillis() + delayMs;
                owner.setStatus((byte) 4);
                owner.setPhase(pendingState);
            }
        }

        if (waiting && System.currentTimeMillis() > deadline) {
            waiting = false;
            // Status and phase are reset only if status is still 4, so a status set elsewhere
            // during the wait is kept.
            if (owner.getStatus() == 4) {
                owner.setStatus((byte) 0);
                owner.setPhase((byte) 0);
            }
        }

        if (!ready && !waiting && !queue.isEmpty()) {
            long[] entry = (long[]) queue.pop();
            pendingState = (byte) entry[0];
            delayMs = entry[1];
            ready = true;
        }
    }
}
