/*
 * Moves a projectile toward its target's current position on each update(App) call and removes it
 * from the App's neutral unit list once it is done. Movement is driven by wall-clock time from
 * Clock.now(): lastTime marks the last moment progress was applied and startTime bounds the
 * lifetime. travelled accumulates the distance moved so far and is checked against maxDistance.
 */
package unnamed;

/**
 * A projectile that homes in on its target unit: it leaves the neutral units when it reaches the
 * target, has flown maxDistance or outlived its lifetime.
 */
public final class Projectile extends TypedItem {
    private final int maxDistance;
    /** Pixels per 100 ms. */
    private final int speed;
    private final int size;
    private final int lifetime;
    private final Combatant target;
    private final long startTime;
    private long lastTime;
    private int travelled;

    public Projectile(SkillExecution exec, int fromX, int fromY, byte kind, int range, int maxDistance, int speed, int size, int lifetime, Combatant target) {
        super();
        this.maxDistance = maxDistance;
        this.speed = speed;
        this.size = size;
        this.lifetime = lifetime;
        this.target = target;
        this.type = kind;
        this.state = 0;
        this.startTime = Clock.now();
        this.lastTime = this.startTime;
        this.setPosition(fromX, fromY);
    }

    public final void update(App state) {
        long now = Clock.now();
        // Elapsed time scaled by speed per 100 ms; 250 ms at speed 8 gives 20 pixels. lastTime
        // only advances when step is positive, so short intervals accumulate instead of being
        // lost.
        int step = (int) ((now - this.lastTime) * this.speed / 100L);
        boolean done = now - this.startTime > this.lifetime || this.travelled >= this.maxDistance
                || this.target == null || this.target.isDead();
        // A null or dead target sets done first, so the target is never read here in that case.
        if (!done && step > 0) {
            this.lastTime = now;
            int tx = this.target.getX();
            int ty = this.target.getY();
            int left = AutoCombat.distance(this.x, this.y, tx, ty);
            // Close enough to hit, or this step would overshoot, so it snaps onto the target.
            if (left <= this.size || left <= step) {
                this.setPosition(tx, ty);
                done = true;
            } else {
                // Moves the fraction step/left of the way: dx 30, step 20, left 50 gives +12 on x.
                int nx = this.x + (tx - this.x) * step / left;
                int ny = this.y + (ty - this.y) * step / left;
                this.moveTo(nx, ny);
                this.setPosition(nx, ny);
                this.travelled += step;
            }
        }
        if (done) {
            UnitList list = state.getNeutralUnits();
            if (list != null) {
                list.remove(this);
            }
        }
    }
}
