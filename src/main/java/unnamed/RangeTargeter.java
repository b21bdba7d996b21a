/*
 * Checks a target against a circular range and returns a bit mask: 4 for a missing or dead target,
 * 16 when attackWith is non-zero, 2 when out of range, plus whatever applyElement adds.
 */
package unnamed;

public final class RangeTargeter extends CombatAction {
    private int range;

    public final int evaluate(Combatant attacker, Combatant target, int i) {
        int result = 0;
        if (target == null || target.isDead()) {
            result |= 4;
        } else {
            if (attacker.attackWith((MapUnit) target) != 0) {
                result |= 16;
            }
            result = applyElement(attacker, result);
            // Compares squared distances, so range 5 accepts dx 3, dy 4 (25) but not dx 4, dy 4
            // (32).
            int dx = attacker.getX() - target.getX();
            int dy = attacker.getY() - target.getY();
            // out of range
            if (dx * dx + dy * dy > range * range) {
                result |= 2;
            }
        }
        return result;
    }

    public final void render(SkillExecution execution, Combatant target, App state, int i, int j, int k) {
        if (target == state.getPlayer()) {
            state.getPlayer().onTargeted();
        }
    }

    public final void setRange(int range) {
        this.range = range;
    }
}
