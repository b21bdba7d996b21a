package unnamed;

/**
 * A skill as the server defines it: its id, timings (cast, attack, cooldown), cost and target
 * rules. evaluate checks whether a unit can use it on a target, render applies its effect when
 * the attack lands.
 * <p/>
 * Failure bits of evaluate: 1 cost not met, 2 out of range, 4 no live target, 8 wrong weapon
 * element, 16 target may not be attacked.
 */
public abstract class CombatAction {
    /** The skill id. */
    public int level;
    /** Attack style (animation) while casting, and the second style. */
    protected int style1;
    protected int style2;
    /** Cast, attack and cooldown times in ms. */
    protected int castTime;
    protected int attackTime;
    protected int cooldown;
    protected int radius;
    protected byte targetType;
    /** Usable while stunned or hidden. */
    protected boolean hit;
    /** 1 when the skill needs the weapon element. */
    protected byte flags;
    protected byte element;
    /** Cost at level 1 and its growth per level. */
    protected int baseCost;
    protected int costPerLevel;

    /**
     * Returns failure bits, 0 when usable.
     */
    public abstract int evaluate(Combatant source, Combatant target, int level);

    public abstract void render(SkillExecution exec, Combatant target, App state, int level, int x, int y);

    public boolean isValid() {
        return false;
    }

    public final int getLevel() {
        return this.level;
    }

    public final void setLevel(int id) {
        this.level = id;
    }

    public final int getCost() {
        // Returns style1, the attack style while casting.
        return this.style1;
    }

    public final int getCooldown() {
        // Returns style2, the second attack style.
        return this.style2;
    }

    public final void setStyles(int style1, int style2) {
        this.style1 = style1;
        this.style2 = style2;
    }

    /** Cast time. */
    public final int getMinRange() {
        return this.castTime;
    }

    /** Attack time. */
    public final int getMaxRange() {
        return this.attackTime;
    }

    /** Cooldown time. */
    public final int getDamage() {
        return this.cooldown;
    }

    public final void setTimes(int castTime, int attackTime, int cooldown) {
        this.castTime = castTime;
        this.attackTime = attackTime;
        this.cooldown = cooldown;
    }

    public int getRadius() {
        return this.radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public final int getTargetType() {
        return this.targetType;
    }

    public final void setTargetType(byte targetType) {
        this.targetType = targetType;
    }

    public final boolean isHit() {
        return this.hit;
    }

    public final void setHit(boolean hit) {
        this.hit = hit;
    }

    public final byte getFlags() {
        return this.flags;
    }

    public final byte getElement() {
        return this.element;
    }

    public final void setElement(byte flags, byte element) {
        this.flags = flags;
        this.element = element;
    }

    public final void setCost(int baseCost, int costPerLevel) {
        this.baseCost = baseCost;
        this.costPerLevel = costPerLevel;
    }

    /** The cost of using the skill at the given level. */
    public final int calcDamage(Player2 player, int level) {
        // Levels 1 and below cost baseCost. E.g. base 10, growth 3 at level 4 costs 10 + 3 * 3 =
        // 19.
        return this.baseCost + (level > 1 ? (level - 1) * this.costPerLevel : 0);
    }

    /** The failure bits of using the skill on target; 0 when it can be used. */
    public final int calcDamage(Player2 player, Combatant target, int level) {
        return this.evaluate(player, target, level);
    }

    /**
     * Adds bit 8 when the skill needs the weapon element and the player's weapon has another one.
     */
    public final int applyElement(Combatant source, int result) {
        // Only Player2 sources are checked; other units never get bit 8.
        if (this.flags == 1 && source instanceof Player2 && ((Player2) source).getElement() != this.element) {
            result |= 8;
        }
        return result;
    }

    /**
     * The first set bit in this order wins: 4, 16, 8, 1, 2. E.g. code 3 gives the bit-1 text.
     */
    public static String describeFailure(int code) {
        if ((code & 4) != 0) {
            return "Không có mục tiêu";
        }
        if ((code & 16) != 0) {
            return "Không thể tấn công mục tiêu này";
        }
        if ((code & 8) != 0) {
            return "Vũ khí không phù hợp";
        }
        if ((code & 1) != 0) {
            return "Không đủ pháp lực";
        }
        if ((code & 2) != 0) {
            return "Mục tiêu quá xa";
        }
        return "Không thể sử dụng";
    }

    // ---- shared rules of the skill kinds without a class of their own ----

    /** Reach in map units, and the effect animation placed where the skill lands. */
    protected int range = 100;
    protected byte effectType;
    protected int effectDelay;
    protected int effectLife;

    public void setRange(int range) {
        this.range = range;
    }

    public final void setEffect(byte type, int delay, int life) {
        this.effectType = type;
        this.effectDelay = delay;
        this.effectLife = life;
    }

    /**
     * Failure bits for a skill aimed at a unit: 4 no live target, 16 when the target's relation
     * is not the wanted one (hostile true: must be an enemy; false: must not be), 2 out of range.
     */
    protected final int checkTarget(Combatant source, Combatant target, boolean hostile) {
        if (target == null || target.isDead()) {
            return 4;
        }
        int result = 0;
        // target must be a MapUnit, or the cast throws ClassCastException.
        int relation = source.attackWith((MapUnit) target);
        if (hostile ? relation != 0 : relation == 0) {
            result |= 16;
        }
        int dx = source.getX() - target.getX();
        int dy = source.getY() - target.getY();
        // Comparing squares avoids a square root, and the edge counts as in reach. E.g. range 100
        // with dx 60, dy 80 is exactly 100, so no bit 2.
        if (dx * dx + dy * dy > this.range * this.range) {
            result |= 2;
        }
        return result;
    }

    /** Bit 1 when a player has less mana than the cost at this level, then the element bit. */
    protected final int checkCost(Combatant source, int level, int result) {
        // Non-player units never fail on cost.
        if (source instanceof Player2 && ((Player2) source).getMp() < this.calcDamage((Player2) source, level)) {
            result |= 1;
        }
        return this.applyElement(source, result);
    }

    /** Shows the effect animation on the target, or at (x, y) without one. */
    protected final void placeEffect(SkillExecution exec, Combatant target, App state, int x, int y) {
        // A life of 0 or less means the skill shows no effect.
        if (this.effectLife <= 0) {
            return;
        }
        TimedSkillEffect effect = new TimedSkillEffect(exec, target, x, y + 1, this.effectType, this.effectDelay, this.effectLife);
        effect.setSerial(Clock.nextSerial());
        state.getNeutralUnits().add(effect);
    }
}
