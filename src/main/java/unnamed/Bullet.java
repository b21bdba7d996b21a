/*
 * Each update works out the bullet's position from the time since it was built, not from a step
 * per frame, so its flight speed does not depend on how often update runs. When the flight ends,
 * the bullet takes itself out of the App's neutral units.
 */
package unnamed;

/**
 * A projectile flying in a straight line from where it was fired: it stops when it reaches its
 * target, has flown maxDistance or outlived its lifetime, and then leaves the neutral units.
 */
public final class Bullet extends TypedItem {
    private final int fromX;
    private final int fromY;
    private final int dirX;
    private final int dirY;
    private final int maxDistance;
    /** Pixels per 100 ms. */
    private final int speed;
    private final int size;
    private final int lifetime;
    private final Combatant target;
    private final long startTime;

    public Bullet(SkillExecution exec, int fromX, int fromY, byte kind, int dirX, int dirY, int range, int maxDistance, int speed, int size, int lifetime, int owner, Combatant target) {
        super();
        this.fromX = fromX;
        this.fromY = fromY;
        this.dirX = dirX;
        this.dirY = dirY;
        this.maxDistance = maxDistance;
        this.speed = speed;
        this.size = size;
        this.lifetime = lifetime;
        this.target = target;
        this.type = kind;
        this.state = 0;
        this.startTime = Clock.now();
        this.setPosition(fromX, fromY);
    }

    public final void update(App state) {
        long elapsed = Clock.now() - this.startTime;
        // Distance flown so far: with speed 30 and 250 ms elapsed, 250 * 30 / 100 gives 75.
        int travelled = (int) (elapsed * this.speed / 100L);
        int length = AutoCombat.distance(0, 0, this.dirX, this.dirY);
        // A direction of length zero ends the flight at once, which also keeps the divisions below
        // from dividing by zero.
        boolean done = elapsed > this.lifetime || travelled >= this.maxDistance || length == 0;
        if (!done) {
            // Dividing by length means the size of the direction vector does not change the speed;
            // only its direction counts.
            int nx = this.fromX + this.dirX * travelled / length;
            int ny = this.fromY + this.dirY * travelled / length;
            this.moveTo(nx, ny);
            this.setPosition(nx, ny);
            if (this.target != null && (this.target.isDead()
                    || AutoCombat.distance(nx, ny, this.target.getX(), this.target.getY()) <= this.size)) {
                done = true;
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
