/*
 * A component of fixed width and height that paints one rectangle of a larger image, starting at
 * the stored source offset, at its own origin.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ClippedImage extends Component {

	private Image image;
	private int sourceX;
	private int sourceY;

	/**
	 * The sx and sy arguments give the source offset within the image.
	 */
	public ClippedImage(final Image src, final int sx, final int sy, final int width, final int height) {
		this.image = src;
		this.sourceX = sx;
		this.sourceY = sy;
		this.setWidth(width);
		this.setHeight(height);
	}

	protected final void paint(final Graphics g, final Window window) {
		// Width and height are read on every paint, so resizing the component changes the region
		// that is drawn.
		ImageManager.drawImageClipped(this.image, g, this.sourceX, this.sourceY, this.getWidth(), this.getHeight(), 0, 0);
	}
}
