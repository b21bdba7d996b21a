package unnamed;

/**
 * A skill that calls something up at a point (summon, trap): it needs no target, only its cost.
 */
public final class SummonSkill extends CombatAction {
    public final int evaluate(Combatant source, Combatant target, int level) {
        // The target is ignored; only the cost at this level decides.
        return this.checkCost(source, level, 0);
    }

    public final void render(SkillExecution exec, Combatant target, App state, int level, int x, int y) {
        // No target is passed, so the effect is placed at x, y.
        this.placeEffect(exec, null, state, x, y);
    }
}
