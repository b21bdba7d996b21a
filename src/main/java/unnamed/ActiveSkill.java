package unnamed;

/**
 * A skill aimed at an enemy unit (attack skill). Target mode 0 also allows casting without a target.
 */
public final class ActiveSkill extends CombatAction {
    /** 0: may be cast without a target (at the ground point); 1: needs a live enemy. */
    private byte targetMode = 1;

    public final void setTargetMode(byte targetMode) {
        this.targetMode = targetMode;
    }

    public final byte getTargetMode() {
        return this.targetMode;
    }

    public final boolean isValid() {
        return true;
    }

    public final int evaluate(Combatant source, Combatant target, int level) {
        int result = target == null && this.targetMode == 0 ? 0 : this.checkTarget(source, target, true);
        return this.checkCost(source, level, result);
    }

    public final void render(SkillExecution exec, Combatant target, App state, int level, int x, int y) {
        if (target != null && target == state.getPlayer()) {
            state.getPlayer().markPendingExit();
        }
        this.placeEffect(exec, target, state, x, y);
    }
}
