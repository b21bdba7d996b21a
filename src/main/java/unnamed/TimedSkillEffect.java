package unnamed;

public final class TimedSkillEffect extends TypedItem {

    private int delay;
    private int lifetime;
    private Combatant target;
    private long expireTime;
    private long startTime;

    /**
     * With a target, the position comes from the target's getX() and getY()+1, not from x and
     * y. The effect expires delay+lifeTime after it is created.
     */
    public TimedSkillEffect(SkillExecution instance, final Combatant tg, final int x, final int y, final byte type, final int delay, final int lifeTime) {
        this.expireTime = 0L;
        this.startTime = 0L;
        if (tg != null) {
            this.x = tg.getX();
            this.y = tg.getY() + 1;
        } else {
            this.x = x;
            this.y = y;
        }
        this.type = type;
        this.delay = delay;
        this.lifetime = lifeTime;
        this.target = tg;
        this.state = 0;
        // A zero delay makes the effect active at once; otherwise update activates it.
        if (delay == 0) {
            this.state = 1;
        }
        this.startTime = Clock.now();
        this.expireTime = this.startTime + delay + lifeTime;
    }

    public final void update(final App game) {
        // The effect activates only after the delay has passed and only when lifetime is positive.
        if (Clock.now() > this.startTime + this.delay && this.lifetime > 0) {
            this.state = 1;
        }
        // On expiry the effect removes itself from the neutral units. If that list is null it
        // stays and keeps updating.
        if (Clock.now() > this.expireTime) {
            final UnitList list = game.getNeutralUnits();
            if (list != null) {
                list.remove(this);
                return;
            }
        }
        // The position follows the target on every update.
        if (this.target != null) {
            this.x = this.target.getX();
            this.y = this.target.getY() + 1;
        }
    }

    /** Restarts the effect's clock: delay and lifetime count from the given time. */
    public final void setStartTime(long time) {
        this.startTime = time;
        this.expireTime = time + this.delay + this.lifetime;
    }

    public final void start(long time) {
        this.setStartTime(time);
    }
}
