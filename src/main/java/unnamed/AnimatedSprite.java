/*
 * Keeps a sprite at a base point with an optional animation looked up from a ResourcePack by x and
 * direction, and steps through that animation's frames. The four edge getters add the animation's
 * extents to the base point. While no animation is loaded they fall back to a box one unit either
 * side of the base point.
 */
package unnamed;

public final class AnimatedSprite
  implements Bounded
{
    public short x;
    public byte direction;
    private Animation animation;
    private int baseX;
    private int baseY;
    private int frameIndex;

    public AnimatedSprite(short x, byte direction, int baseX, int baseY) {
        // Starts before the first frame so the first getPosX call lands on frame 0.
        this.frameIndex = -1;
        this.x = x;
        this.direction = direction;
        this.baseX = baseX;
        this.baseY = baseY;
    }

    public final Animation getItems() {
        return this.animation;
    }

    // Advances to the next frame and returns its time.
    public final int getPosX() {
        if ((this.animation == null) || (this.animation.getPartCount() == 1)) return 0;
        this.frameIndex += 1;
        // Wraps the cursor; with three frames it runs 0, 1, 2, 0.
        if (this.frameIndex == this.animation.getFrameCount()) this.frameIndex = 0;
        return this.animation.getFrameTime(this.frameIndex);
    }

    public final int getPosY() {
        return this.baseX;
    }

    public final int getSizeH() {
        if (this.animation == null) return this.baseX - 1;
        return this.baseX + this.animation.minX;
    }

    public final int getSpacing() {
        if (this.animation == null) return this.baseY + 1;
        return this.baseY + this.animation.maxY;
    }

    public final int getSizeW() {
        return this.baseY;
    }

    public final int getPadding() {
        if (this.animation == null) return this.baseX + 1;
        return this.baseX + this.animation.minY;
    }

    public final int getMargin() {
        if (this.animation == null) return this.baseY - 1;
        return this.baseY + this.animation.maxX;
    }

    public final void loadAnimation(ResourcePack resources, boolean flag)
    {
        this.animation = resources.getAvatar(resources.getPointShort(this.x, this.direction, flag));
    }
}
