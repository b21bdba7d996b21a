package unnamed;

/**
 * One use of a skill by a unit. Phases: 0 waiting to start, 1 casting, 2 attacking, 3 cooldown,
 * 4 finished; step moves it on by the skill's cast, attack and cooldown times from startTime.
 */
public final class SkillExecution {
    public Combatant source;
    public CombatAction skill;
    public Combatant destination;
    public int phase;
    public long startTime;
    public long nextTime;
    /** The ground point aimed at (x, y). */
    public int hitCount;
    /**
     * The y of the ground point; hitCount holds its x.
     */
    public int index;
    private final int level;

    public SkillExecution(Combatant source, CombatAction skill, Combatant destination, int level, int x, int y, boolean checked) {
        this.source = source;
        this.skill = skill;
        this.destination = destination;
        this.level = level;
        this.hitCount = x;
        this.index = y;
        // A target overrides the ground point.
        if (destination != null) {
            // A non-null destination must be a SpriteBase, or this cast throws.
            this.hitCount = ((SpriteBase) destination).getX();
            this.index = ((SpriteBase) destination).getY();
        }
    }

    public final int getCastTime() {
        // The cast time is read from getMinRange. In step the attack time is getMaxRange and the
        // cooldown getDamage.
        return this.skill.getMinRange();
    }

    /**
     * Entering the attack phase lands the skill: render runs once with the target or ground point.
     */
    public final void step(App state) {
        long now = System.currentTimeMillis();
        // All phase ends count from startTime. Cast 300, attack 200 and cooldown 500 end the
        // phases at +300, +500 and +1000 ms. step leaves phase 0 as it is.
        if (this.phase == 1 && now >= this.startTime + this.skill.getMinRange()) {
            this.phase = 2;
            this.nextTime = now;
            if (this.destination != null) {
                // Read again here, so a target that moved while the skill was cast is hit where it
                // now stands.
                this.hitCount = ((SpriteBase) this.destination).getX();
                this.index = ((SpriteBase) this.destination).getY();
            }
            if (this.source instanceof Player2) {
                ((Player2) this.source).setAttackStyle((byte) this.skill.getCooldown());
            } else if (this.source instanceof Structure) {
                ((Structure) this.source).setAttackStyle((byte) this.skill.getCooldown());
            }
            // Stance 3 lasts for the attack phase; phase 3 sets it back to 0.
            this.source.setStance((byte) 3);
            this.skill.render(this, this.destination, state, this.level, this.hitCount, this.index);
        }
        // The checks are not chained with else, so one late call can pass several phases at once.
        if (this.phase == 2 && now >= this.startTime + this.skill.getMinRange() + this.skill.getMaxRange()) {
            this.phase = 3;
            this.nextTime = now;
            this.source.setStance((byte) 0);
        }
        if (this.phase == 3 && now >= this.startTime + this.skill.getMinRange() + this.skill.getMaxRange() + this.skill.getDamage()) {
            this.phase = 4;
            this.nextTime = now;
        }
    }
}
