/*
 * A TypedItem of kind 2 whose run does nothing.
 */
package unnamed;

public final class NoOpAction extends TypedItem {

    public final void run(App world) {
    }

    public final byte getKind() {
        return 2;
    }
}
