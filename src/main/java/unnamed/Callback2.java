package unnamed;

/**
 * Receives the end of the patch check: completed, or failed with a code and an optional text.
 */
public interface Callback2 {
    void onComplete();

    /**
     * This form carries only the code, with no detail text.
     */
    void onError(int code);

    void onError(int code, String detail);
}
