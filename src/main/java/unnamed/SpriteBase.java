/*
 * Holds a point and an optional Animation and derives values from both. getPosX advances a frame
 * cursor on each call and returns that frame's time. The edge getters add the animation's minX,
 * minY, maxX or maxY to x or y; without an animation they fall back to one pixel either side of
 * the point.
 */
package unnamed;

public class SpriteBase implements Bounded {

	protected int x;
	protected int y;
	public int selectedOption;
	public int offsetX;
	public int stepX;
	public int offsetY;
	public int stepY;
	public int stepCount;
	private int frameIndex;
	protected Animation animation;

	public SpriteBase() {
		this.selectedOption = -1;
		this.offsetX = 0;
		this.stepX = 1;
		this.offsetY = 0;
		this.stepY = 0;
		this.stepCount = 1;
		this.frameIndex = -1;
		this.animation = null;
	}

	public SpriteBase(final int startX, final int startY) {
		this.selectedOption = -1;
		this.offsetX = 0;
		this.stepX = 1;
		this.offsetY = 0;
		this.stepY = 0;
		this.stepCount = 1;
		this.frameIndex = -1;
		this.animation = null;
		this.x = startX;
		this.y = startY;
	}

	public final Animation getItems() {
		return this.animation;
	}

	protected void setAnimation(final Animation a) {
		// A different animation resets the cursor to -1, so the next getPosX call returns frame 0;
		// setting the same animation keeps the cursor.
		if (this.animation != a) {
			this.animation = a;
			this.frameIndex = -1;
		}
	}

	/**
	 * Returns 0 without advancing when there is no animation or it has one part; otherwise the
	 * cursor wraps, so with 3 frames successive calls read frames 0, 1, 2, 0.
	 */
	public final int getPosX() {
		if (this.animation == null) {
			return 0;
		}
		if (this.animation.getPartCount() == 1) {
			return 0;
		}
		if (++this.frameIndex == this.animation.getFrameCount()) {
			this.frameIndex = 0;
		}
		return this.animation.getFrameTime(this.frameIndex);
	}

	public final int getPosY() {
		return this.x;
	}

	public final int getSizeH() {
		if (this.animation != null) {
			return this.x + this.animation.minX;
		}
		return this.x - 1;
	}

	public final int getSpacing() {
		if (this.animation != null) {
			return this.y + this.animation.maxY;
		}
		return this.y + 1;
	}

	public final int getSizeW() {
		return this.y;
	}

	public final int getPadding() {
		if (this.animation != null) {
			return this.x + this.animation.minY;
		}
		return this.x + 1;
	}

	public final int getMargin() {
		if (this.animation != null) {
			return this.y + this.animation.maxX;
		}
		return this.y - 1;
	}

	public short getLayer() {
		return 0;
	}

	public final void setX(final int x) {
		this.x = x;
	}

	public final void setY(final int y) {
		this.y = y;
	}

	public int getX() {
		return this.x;
	}

	public int getY() {
		return this.y;
	}
}
