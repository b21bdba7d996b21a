package unnamed;

/**
 * A skill centred on the caster (aura): it needs no target, only its cost.
 */
public final class AuraSkill extends CombatAction {
    public final int evaluate(Combatant source, Combatant target, int level) {
        // The target is ignored; only the caster's cost at this level decides.
        return this.checkCost(source, level, 0);
    }

    public final void render(SkillExecution exec, Combatant target, App state, int level, int x, int y) {
        this.placeEffect(exec, exec.source, state, x, y);
    }
}
