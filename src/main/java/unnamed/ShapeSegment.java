/*
 * An animation with one frame and one part, and that part is the shape it was built with.
 * applyEffect sets one bit for each x coordinate of the shape.
 */
package unnamed;

/**
 * Animation segment made of a single shape, returned by {@link #getPart(int)}.
 */
public final class ShapeSegment
extends Animation {
	public final int getFrameCount() { return 1; }
	/**
	 * Every frame index gets a time of 0.
	 */
	public final int getFrameTime(int n) { return 0; }
	public final int getPartCount() { return 1; }
	public final ArrayTable getPart(int n) { return shape; }
	public final void applyEffect(BitSet bits) {
		short[] xC = shape.xCoords;
		for (int i = 0; i < xC.length; i++) bits.set(xC[i]);
	}

	public ShapeSegment(short id, int time, short x, short y, short w, short h, ArrayTable shape) {
		frameX = id; duration = time; minX = x; minY = y; maxX = w; maxY = h; this.shape = shape;
	}
	private ArrayTable shape;
	
}
