package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One cloud of the sky layer painted while the player flies. The map is split into blocks of
 * blockWidth by blockHeight pixels and the cloud sits at the same place in every block, so the
 * sky repeats over the map. It may reach past its block's right edge, which is why MapLayer also
 * draws the block left of the view when the view starts less than 44 pixels into a block.
 */
public final class TileBlock {
    public static Image[] images;
    public static int blockWidth;
    public static int blockHeight;
    private Image image;
    private int x;
    private int y;

    /**
     * A cloud with a random image at a random place of the block, kept inside it vertically.
     */
    public static TileBlock create() {
        TileBlock block = new TileBlock();
        // Without images the cloud has no image and draw paints nothing.
        if (images != null && images.length > 0) {
            block.image = images[Clock.random.nextInt(images.length)];
        }
        // blockWidth must be positive; Random.nextInt throws for 0 or less.
        block.x = Clock.random.nextInt(blockWidth);
        // Keeps the cloud inside its block vertically; an image taller than the block sits at y 0.
        int room = blockHeight - (block.image == null ? 0 : block.image.getHeight());
        block.y = room > 0 ? Clock.random.nextInt(room) : 0;
        return block;
    }

    /**
     * Drifts the cloud step pixels to the right, wrapping round within the block.
     */
    public final void setFrame(short step) {
        // Example: x 100, step 8 and blockWidth 104 give 4, back near the block's left edge.
        this.x = (this.x + step) % blockWidth;
    }

    /**
     * Draws the cloud of the block whose top left corner is blockX, blockY (map coordinates) if it
     * overlaps the view from left, top to right, bottom (right and bottom exclusive).
     */
    public final void draw(Graphics g, int left, int top, int right, int bottom, int blockX, int blockY) {
        if (this.image == null) {
            return;
        }
        int dx = blockX + this.x;
        int dy = blockY + this.y;
        // Skips clouds wholly outside the view; right and bottom are exclusive, left and top
        // inclusive.
        if (dx >= right || dy >= bottom || dx + this.image.getWidth() <= left || dy + this.image.getHeight() <= top) {
            return;
        }
        g.drawImage(this.image, dx, dy, Graphics.TOP | Graphics.LEFT);
    }
}
