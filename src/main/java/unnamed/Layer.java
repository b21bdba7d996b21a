package unnamed;

/**
 * Orders two objects: negative when the first comes first, 0 when equal, positive otherwise.
 */
public interface Layer {
    /**
     * Only the sign counts; swapping the arguments should flip it.
     */
    int compare(Object a, Object b);
}
