/*
 * Paints a rectangular frame in one of two ways: as a solid fill with nested outline rectangles
 * from a colour list, or from image pieces. In image mode, piece 8 is the background tile, 0 and 6
 * are tiled along the edges, and 1 is placed in the corners; styles 1 and 2 add pieces 9 and 10
 * and an extra band. A missing piece is drawn by drawPiece as a transformed copy of another piece,
 * and the constructor gives it that piece's size so positions still line up. Both paint entry
 * points draw at the current Graphics origin through paintFrame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class NinePatchFrame {
	/**
	 * Sizes of pieces 0 to 8, read from the images or borrowed for missing ones; only the images
	 * constructor creates these arrays.
	 */
	private int[] heights;
	private Image[] images;
	/**
	 * 0 draws the plain frame; 1 and 2 add a band of piece 0 at y = 30 with piece 9 at its ends.
	 */
	private int style = 0;
	private int[] widths;
	/**
	 * colors[0] is the fill; in image mode a colors[0] of 33554431 skips the fill.
	 */
	private int[] colors;

	/**
	 * With both arrays null, paintFrame returns without drawing anything.
	 */
	public NinePatchFrame() {
		this.images = null;
		this.colors = null;
	}

	public NinePatchFrame(final int[] colors) {
		this.colors = new int[colors.length];
		System.arraycopy(colors, 0, this.colors, 0, colors.length);
		this.images = null;
	}

	/**
	 * Both arrays are kept by reference; paintTopEdge reads widths, so it needs this constructor
	 * with non-null images.
	 */
	public NinePatchFrame(final Image[] images, final int[] colors, final int style) {
		this.images = images;
		this.colors = colors;
		this.style = style;
		if (images != null) {
			this.widths = new int[9];
			this.heights = new int[9];
			// At most nine pieces are measured, so pieces 9 and 10 keep no stored size.
			for (int i = 0; i < images.length && i < this.heights.length; ++i) {
				if (images[i] != null) {
					this.widths[i] = images[i].getWidth();
					this.heights[i] = images[i].getHeight();
				}
			}
			// Missing pieces take the size of the piece they are mirrored from
			for (int j = 0; j < images.length; ++j) {
				if (images[j] == null) {
					switch (j) {
						default:
							continue;
						// j runs upward, so piece 0 sees a real size from piece 4 only when image
						// 4 exists; otherwise both stay 0.
						case 0:
							this.widths[j] = this.widths[4];
							this.heights[j] = this.heights[4];
							continue;
						case 2: {
							if (images[6] != null) {
								this.widths[j] = this.widths[6];
								this.heights[j] = this.heights[6];
								continue;
							}
							// Width and height of piece 0 are swapped here, matching the
							// transformed copy of piece 0 that drawPiece uses for this side.
							this.widths[j] = this.heights[0];
							this.heights[j] = this.widths[0];
							continue;
						}
						case 3:
						case 5:
						case 7: {
							this.widths[j] = this.widths[1];
							this.heights[j] = this.heights[1];
							continue;
						}
						case 4: {
							this.widths[j] = this.widths[0];
							this.heights[j] = this.heights[0];
							continue;
						}
						case 6: {
							if (images[2] != null) {
								this.widths[j] = this.widths[2];
								this.heights[j] = this.heights[2];
								continue;
							}
							this.widths[j] = this.heights[0];
							this.heights[j] = this.widths[0];
							continue;
						}
					}
				}
			}
		}
	}

	/**
	 * Paints at the current origin, using the component's width and height.
	 */
	public final void paint(final Component component, final Graphics graphics) {
		this.paintFrame(graphics, component.getWidth(), component.getHeight());
	}

	/**
	 * Translates, paints, then translates back so the caller's origin is left as it was.
	 */
	public final void paintAt(final int x, final int y, final int width, final int height, final Graphics graphics) {
		graphics.translate(x, y);
		this.paintFrame(graphics, width, height);
		graphics.translate(-x, -y);
	}

	private void paintFrame(final Graphics graphics, final int width, final int height) {
		// Colour mode: the fill comes first, then each further colour draws a rectangle one pixel
		// further in; e.g. three colours on 20x10 give the fill, a 19x9 outline at (0,0), then a
		// 17x7 outline at (1,1).
		if (this.images == null) {
			if (this.colors == null) {
				return;
			}
			graphics.setColor(this.colors[0]);
			graphics.fillRect(0, 0, width, height);
			for (int i = 0; i < this.colors.length - 1; ++i) {
				graphics.setColor(this.colors[i + 1]);
				graphics.drawRect(i, i, width - (i << 1) - 1, height - (i << 1) - 1);
			}
			return;
		} else {
			final int clipX = graphics.getClipX();
			final int clipY = graphics.getClipY();
			final int clipWidth = graphics.getClipWidth();
			final int clipHeight = graphics.getClipHeight();
			graphics.setClip(clipX, clipY, clipWidth, clipHeight);
			if (this.images[8] == null) {
				if (this.colors != null && this.colors[0] != 33554431) {
					graphics.setColor(this.colors[0]);
					graphics.fillRect(clipX, clipY, clipWidth, clipHeight);
				}
			} else {
				// Tiles from the origin; the last row and column may overhang and are cut off by
				// the clip.
				for (int i = 0; i < width; i += this.images[8].getWidth()) {
					for (int j = 0; j < height; j += this.images[8].getHeight()) {
						graphics.drawImage(this.images[8], i, j, 0);
					}
				}
			}
			if (this.images[0] != null) {
				final int visibleWidth = width - clipX;
				final int clippedWidth = (visibleWidth < clipWidth) ? visibleWidth : clipWidth;
				final int visibleHeight = height - clipY;
				// The clip is cut to the frame height before the side edges are tiled in steps of
				// heights[6].
				graphics.setClip(clipX, clipY, clipWidth, ((visibleHeight < clipHeight) ? visibleHeight : clipHeight));
				for (int k = 0; k <= height + this.heights[6]; k += this.heights[6]) {
					this.drawPiece(graphics, 6, 0, k);
					this.drawPiece(graphics, 2, width - this.widths[2], k);
				}
				// The clip is cut to the frame width before the top and bottom edges are tiled in
				// steps of widths[0].
				graphics.setClip(clipX, clipY, clippedWidth, clipHeight);
				for (int l = 0; l <= width + this.widths[0]; l += this.widths[0]) {
					this.drawPiece(graphics, 0, l, 0);
					this.drawPiece(graphics, 4, l, height - this.heights[4]);
				}
			}
			if (this.images[1] != null) {
				// Corners are drawn after the edges with the full clip restored, so they cover the
				// ends of the edge tiles.
				graphics.setClip(clipX, clipY, clipWidth, clipHeight);
				this.drawPiece(graphics, 1, width - this.widths[1], 0);
				this.drawPiece(graphics, 3, width - this.widths[1], height - this.heights[1]);
				this.drawPiece(graphics, 5, 0, height - this.heights[1]);
				this.drawPiece(graphics, 7, 0, 0);
			}
			switch (this.style) {
				case 0: {
					return;
				}
				case 1: {
					// Piece 10 is drawn at (8,8) and again as a transformed copy 8 px in from the
					// right edge.
					if (this.images[10] != null) {
						graphics.drawImage(this.images[10], 8, 8, 20);
						ImageManager.drawImageRegion(this.images[10], graphics, width - this.images[10].getWidth() - 8, 8, 2);
					}
					for (int x = 0; x <= width + this.widths[0]; x += this.widths[0]) {
						this.drawPiece(graphics, 0, x, 30);
					}
					// Styles 1 and 2 require images[9] to be present.
					graphics.drawImage(this.images[9], 0, 30 + this.heights[0], 20);
					ImageManager.drawImageRegion(this.images[9], graphics, width - this.images[9].getWidth(), 30 + this.heights[0], 2);
					graphics.drawImage(this.images[9], 0, height - this.images[9].getHeight() - this.heights[0], 20);
					ImageManager.drawImageRegion(this.images[9], graphics, width - this.images[9].getWidth(), height - this.images[9].getHeight() - this.heights[0], 2);
					this.drawPiece(graphics, 0, width - this.images[0].getWidth(), 0);
					this.drawPiece(graphics, 0, width - this.images[0].getWidth(), height - this.images[0].getHeight());
					this.drawPiece(graphics, 0, 0, height - this.images[0].getHeight());
					this.drawPiece(graphics, 0, 0, 0);
					return;
				}
				case 2: {
					for (int x = 0; x <= width + this.widths[0]; x += this.widths[0]) {
						this.drawPiece(graphics, 0, x, 30);
					}
					graphics.drawImage(this.images[9], 0, 30 + this.heights[0], 20);
					ImageManager.drawImageRegion(this.images[9], graphics, width - this.images[9].getWidth(), 30 + this.heights[0], 2);
					graphics.drawImage(this.images[9], 0, height - this.images[9].getHeight() - this.heights[0], 20);
					ImageManager.drawImageRegion(this.images[9], graphics, width - this.images[9].getWidth(), height - this.images[9].getHeight() - this.heights[0], 2);
					this.drawPiece(graphics, 0, width - this.images[0].getWidth(), 0);
					// Unlike style 1, the bottom corners here use piece 4 instead of piece 0.
					this.drawPiece(graphics, 4, width - this.images[0].getWidth(), height - this.images[0].getHeight());
					this.drawPiece(graphics, 4, 0, height - this.images[0].getHeight());
					this.drawPiece(graphics, 0, 0, 0);
				}
				default: {}
			}
		}
	}

	/**
	 * A present piece is drawn with anchor 20 (TOP | LEFT); a missing one is replaced by a
	 * transformed copy of another piece.
	 */
	private void drawPiece(final Graphics graphics, final int index, final int x, final int y) {
		if (this.images[index] == null) {
			// Missing pieces are drawn as a transformed copy of another piece
			int source = -1;
			int transform = 0;
			switch (index) {
				case 4: {
					source = 0;
					transform = 3;
					break;
				}
				case 5: {
					source = 1;
					transform = 3;
					break;
				}
				case 3: {
					source = 1;
					transform = 1;
					break;
				}
				case 2: {
					if (this.images[6] != null) {
						source = 6;
						transform = 2;
						break;
					}
					source = 0;
					transform = 7;
					break;
				}
				case 6: {
					if (this.images[2] != null) {
						// Piece 6 is drawn as the mirror of piece 2 when piece 2 is present.
						source = 2;
						transform = 2;
						break;
					}
					source = 0;
					transform = 4;
					break;
				}
				case 7: {
					source = 1;
					transform = 2;
					break;
				}
			}
			// If the source piece is missing too, nothing is drawn.
			if (source >= 0 && this.images[source] != null) {
				ImageManager.drawImageRegion(this.images[source], graphics, x, y, transform);
			}
			return;
		}
		graphics.drawImage(this.images[index], x, y, 20);
	}

	/**
	 * Tiles piece 0 on the row at y = 0 up to one tile past width, then draws one last tile flush
	 * with the right edge; e.g. width 50 and tile 16 give x = 0, 16, 32, 48, 64, then 34.
	 */
	public final void paintTopEdge(final Graphics graphics, final int y, final int width) {
		for (int i = 0; i <= width + this.widths[0]; i += this.widths[0]) {
			this.drawPiece(graphics, 0, i, 0);
		}
		this.drawPiece(graphics, 0, width - this.widths[0], 0);
	}
}
