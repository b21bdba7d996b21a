package unnamed;

/**
 * A map unit whose animation is picked by its values along the axes of a FrameTable.
 */
public interface Mover {
    /**
     * Returns this unit's value on one FrameTable axis; the animation chosen depends on these
     * values.
     */
    int getValue(int axis);
}
