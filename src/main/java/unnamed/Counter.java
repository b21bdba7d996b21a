package unnamed;

/**
 * A process-wide counter the game screen resets when it leaves the game.
 */
public final class Counter {
    /**
     * Static, so it outlives any screen and keeps its value until it is set again.
     */
    public static int value;
}
