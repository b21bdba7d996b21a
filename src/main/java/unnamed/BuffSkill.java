package unnamed;

/**
 * A skill cast on oneself or a friendly unit (heal, buff); without a target it lands on the caster.
 */
public final class BuffSkill extends CombatAction {
    public final boolean isValid() {
        return false;
    }

    public final int evaluate(Combatant source, Combatant target, int level) {
        // A null or self target skips the relation and range checks. Another unit is checked as
        // non-hostile.
        int result = target == null || target == source ? 0 : this.checkTarget(source, target, false);
        return this.checkCost(source, level, result);
    }

    public final void render(SkillExecution exec, Combatant target, App state, int level, int x, int y) {
        // Without a target the effect is placed on the caster.
        this.placeEffect(exec, target != null ? target : exec.source, state, x, y);
    }
}
