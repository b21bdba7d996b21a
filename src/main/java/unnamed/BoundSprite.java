package unnamed;

/**
 * A still object of a map (wall, tree, house) that units can walk behind. Its animation is found
 * from the sprite id and frame as for AnimatedSprite; its base line, set as ProximityTrigger does,
 * decides in MapLayer whether it is painted again over a unit standing behind it.
 */
public final class BoundSprite extends SpriteBase {
    public final short spriteId;
    public final byte frame;

    public BoundSprite(short spriteId, byte frame, int x, int y) {
        super(x, y);
        this.spriteId = spriteId;
        this.frame = frame;
    }

    /**
     * A missing animation clears it and leaves the base line unchanged.
     */
    public final void updateBounds(ResourcePack pack, boolean flag) {
        // The flag is only passed on to getPointShort.
        final Animation avatar = pack.getAvatar(pack.getPointShort(this.spriteId, this.frame, flag));
        this.setAnimation(avatar);
        if (avatar != null) {
            // All three points share the y + maxY line, the bottom of the animation.
            super.selectedOption = super.x + avatar.minX;
            super.offsetX = super.y + avatar.maxY;
            super.stepX = super.x + avatar.minY;
            super.offsetY = super.y + avatar.maxY;
            super.stepY = super.x;
            super.stepCount = super.y + avatar.maxY;
        }
    }
}
