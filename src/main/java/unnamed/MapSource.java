/*
 * Read access a map offers to its placed objects, trigger sprites and indexed tile types.
 */
package unnamed;

public interface MapSource {
    public SpriteBase[] getObjects();
    public AnimatedSprite[] getTriggers();
    public int getTileCount();
    public short getTileType(int index);
}
