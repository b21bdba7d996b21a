/*
 * Holds one slot's screen position, an Animation with a frame index, a pair of range values, a
 * flag and a level.
 */
package unnamed;

/**
 * 插槽信息类
 */
public final class SlotInfo {
	Animation data;
	int index;
	private int flag;
	private int level;
	int rangeMin;
	int rangeMax = 0;
	int posX;
	int posY;

	public SlotInfo(int posX, int posY, Animation data, int rangeMin,int rangeMax,int flag,int level) {
		this.posX = posX;
		this.posY = posY;
		this.data = data;
		this.rangeMax = rangeMin;
		this.rangeMin = rangeMax;
        this.flag = 0;
		this.level = level;
	}

	public final Animation getData() {
		return this.data;
	}

	/**
	 * Reads the frame time at index from the animation, or returns 0 when no animation is
	 * attached.
	 */
	public final int getValue() {
		if (this.data == null) {
			return 0;
		}
		return this.data.getFrameTime(this.index);
	}

	public final int getFlag() {
		return flag;
	}

	public final int getLevel() {
		return level;
	}
}
