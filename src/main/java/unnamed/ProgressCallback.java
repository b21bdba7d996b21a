package unnamed;

/**
 * Receives the progress of a resource parse: the number of steps first, then each step done.
 */
public interface ProgressCallback {
    /**
     * Called before any setProgress, with the number of steps; progress then counts up to it.
     */
    void beginLoading(int total);

    void setProgress(int progress);
}
