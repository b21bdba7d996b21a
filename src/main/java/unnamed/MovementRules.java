/*
 * A CombatAction whose evaluate returns bit flags for a use: 2 when the target is out of range,
 * and 0x10 when attackWith is nonzero or the target is dead, plus whatever applyElement returns.
 * render skips the cases evaluate marks with 0x10. Otherwise it adds a TimedSkillEffect with the
 * stored mode, width and height at the given point to the neutral units, timestamped with
 * Clock.now(). The setters fill the fields before use.
 */
package unnamed;

// Skill action that places a timed effect at the target's position.
public final class MovementRules extends CombatAction {
    private int width;
    private int height;
    private short[] tiles;
    private int range;
    private byte mode;

    public MovementRules() {
        this.mode = 0;
        // The default 100×100 size passes render's size check, whose sum must exceed 50.
        this.width = 100;
        this.height = 100;
        this.tiles = new short[0];
    }

    public final void setRange(int range) {
        this.range = range;
    }

    public final void setMode(byte mode) {
        this.mode = mode;
    }

    public final boolean isValid() {
        return true;
    }

    public final int evaluate(Combatant source, Combatant target, int value) {
        int hpOverflow = 0;
        if (source instanceof Player2) {
            Player2 player = (Player2) source;
            // hpOverflow becomes 1 when the player's hp is below the calcDamage result, and it is
            // passed on to applyElement.
            int calculatedValue = calcDamage(player, value);
            if (player.getHp() < calculatedValue) {
                hpOverflow = 1;
            }
        }

        int flags;
        int result = applyElement(source, hpOverflow);
        if (target != null) {
            if (source.attackWith((MapUnit) target) != 0) {
                result |= 0x10;
            }
            // Out of range when the squared distance exceeds range squared.
            int dx = source.getX() - target.getX();
            int dy = source.getY() - target.getY();
            // Squares avoid a square root: with range 5, dx 3 and dy 4 give 25, which is not above
            // 25, so the target is in range.
            if (dx * dx + dy * dy > this.range * this.range) {
                result |= 2;
            }
        }

        flags = result;
        if (target != null && target.isDead()) {
            flags |= 0x10;
        }

        return flags;
    }

    public final void render(SkillExecution exec, Combatant target, App state, int value, int x, int y) {
        if (target != null && (exec.source.attackWith((MapUnit) target) != 0 || target.isDead())) {
            return;
        }
        // Small effects are skipped, e.g. width 20 plus height 30 gives 50, so nothing is added.
        if (this.width + this.height <= 50) {
            return;
        }
        TimedSkillEffect fieldUnit = new TimedSkillEffect(exec, target, x, y + 1, this.mode, this.width, this.height);
        fieldUnit.setStartTime(Clock.now());
        state.getNeutralUnits().add(fieldUnit);
        // When the target is the local player, it is also marked by markPendingExit.
        if (target == state.getPlayer()) {
            state.getPlayer().markPendingExit();
        }
    }

    public final void setWidth(int actionPower) {
        this.width = actionPower;
    }

    public final void setHeight(int parameter) {
        this.height = parameter;
    }

    public final short[] getStats() {
        // Returns the stored array itself, not a copy.
        return this.tiles;
    }

    public final void setTiles(short[] image) {
        this.tiles = image;
    }
}
