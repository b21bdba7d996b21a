package unnamed;

/**
 * Resource whose run does nothing.
 */
public final class NoOpAction extends Resource {

    public final void run(GameState world) {
    }

    public final byte getKind() {
        return 2;
    }
}
