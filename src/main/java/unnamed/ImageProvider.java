package unnamed;

/**
 * Image sizes by image id, and loading of an animation's images (ImageManager).
 */
public interface ImageProvider {
    /**
     * Width of the image stored under this id; getHeight is the matching height.
     */
    int getWidth(short id);

    int getHeight(short id);

    /** Queues the animation's images for loading, or loads them now when immediate is set. */
    void request(Animation anim, boolean immediate);
}
