/*
 * Draws list rows for CountdownInfo items and refreshes the list at most once per second while it
 * is being painted. Each row shows an optional framed quality image, the name with its level, and
 * the remaining text right-aligned.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelledItemRenderer extends ListViewer {
    private long lastRefresh;
    private StringBuffer textBuffer = new StringBuffer();

    public LevelledItemRenderer(final int itemHeight, final int x, final int y, final int height) {
        super(8, x, y, height);
    }

    public final void paint(final Graphics graphics, final Window window) {
        long now;
        // Refreshes when more than 1000 ms have passed since the last refresh; lastRefresh starts
        // at 0, so the first paint refreshes.
        if ((now = System.currentTimeMillis()) - this.lastRefresh > 1000L) {
            this.refresh();
            this.lastRefresh = now;
        }

        super.paint(graphics, window);
    }

    protected final void paintItem(final Object item, final Graphics graphics, final int offsetX, final int y, final boolean selected, final Window window) {
        // The buffer is reused for every row, so it is cleared first.
        this.textBuffer.setLength(0);
        if (selected) {
            ResourceManager.getInstance().getTile(window.getStyle(), 1, 0).paintAt(0, y, this.itemWidth, this.itemHeight, graphics);
        }

        final CountdownInfo info = (CountdownInfo) item;
        Image img;
        if ((img = ImageManager.INSTANCE.getRecordImage(info.getQuality())) != null) {
            graphics.setColor(16777215);
            // Centers the image on x = 11 with its top at y + 4 + itemHeight / 2 - image height,
            // e.g. itemHeight 20 and a 12-pixel image give y + 2. The white frame sits one pixel
            // outside the image.
            final int imageX = 11 - img.getWidth() / 2;
            final int imageY = y + 4 + this.itemHeight / 2 - img.getHeight();
            graphics.drawRect(imageX - 1, imageY - 1, img.getWidth() + 1, img.getHeight() + 1);
            graphics.drawImage(img, imageX, imageY, 20);
        }

        // Yellow when hidden, red otherwise; the level is shown one higher, so level 0 reads as 1.
        graphics.setColor(info.isHidden() ? 16776960 : 16711680);
        graphics.drawString(this.textBuffer.append(info.getName()).append('(').append(info.getLevel() + 1).append('级').append(')').toString(), 22, y, 20);
        graphics.setColor(16777215);
        // Anchor 24 is TOP | RIGHT, so the text ends at the row's right edge.
        graphics.drawString(info.getRemainingText(), this.itemWidth, y, 24);
    }
}
