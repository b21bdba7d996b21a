package unnamed;

/**
 * Receives the local player's moves, attacks and actions so they can be sent to the game server.
 */
public interface GameListener {
    void onMoveRoute(Player2 player, long arrivalTime, short speed, short endX, short endY, short[] weights);

    void onChanged(Player2 player);

    void onPathUpdated(Player2 player);

    /**
     * onAttack aims at a unit, while onActionAt aims at a map position instead.
     */
    void onAttack(CombatAction action, Combatant target);

    void onActionAt(CombatAction action, int targetX, int targetY);

    void onCode(int code);

    void onRaw(byte kind, short value, byte extra);

    void onTrigger(int triggerId);
}
