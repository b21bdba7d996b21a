package unnamed;

/**
 * A skill aimed at an enemy that only marks it (taunt, debuff trigger); the effect shows on the target.
 */
public final class TriggerSkill extends CombatAction {
    public final boolean isValid() {
        return true;
    }

    public final int evaluate(Combatant source, Combatant target, int level) {
        return this.checkCost(source, level, this.checkTarget(source, target, true));
    }

    public final void render(SkillExecution exec, Combatant target, App state, int level, int x, int y) {
        if (target != null && target == state.getPlayer()) {
            state.getPlayer().markPendingExit();
        }
        this.placeEffect(exec, target, state, x, y);
    }
}
