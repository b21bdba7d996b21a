package unnamed;

/**
 * An action the local player asked for that waits until the player can act (kept on Player2).
 */
public final class PendingAction {
}
