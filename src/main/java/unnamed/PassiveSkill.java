package unnamed;

/**
 * A skill that works by itself (stat bonus): it is never cast, so evaluate always refuses it with bit 16.
 */
public final class PassiveSkill extends CombatAction {
    /**
     * Every argument is ignored; 16 is returned for any source, target and level.
     */
    public final int evaluate(Combatant source, Combatant target, int level) {
        return 16;
    }

    /**
     * Draws nothing, whatever execution, target or point it is given.
     */
    public final void render(SkillExecution exec, Combatant target, App state, int level, int x, int y) {
    }
}
