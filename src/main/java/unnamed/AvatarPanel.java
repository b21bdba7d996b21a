/*
 * Draws a sprite's current animation looping by wall-clock time, anchored at the panel's
 * horizontal centre, 4 pixels above its bottom. Each paint adds up the frame times and picks the
 * frame the elapsed time falls in.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Shows a character's (or NPC's) current animation, playing in a loop and centred with its feet
 * near the bottom edge.
 */
public final class AvatarPanel extends Component {
    private SpriteBase sprite;
    /**
     * The loop phase is counted from this panel's creation, so separate panels need not show the
     * same frame.
     */
    private final long startTime = System.currentTimeMillis();

    public AvatarPanel(SpriteBase sprite, int x, int y, int width, int height) {
        super(x, y, width, height);
        this.sprite = sprite;
    }

    /**
     * An empty panel of the default size, 45 by 64.
     */
    public AvatarPanel(int x, int y) {
        this(null, x, y, 45, 64);
    }

    public final void setItem(SpriteBase sprite) {
        this.sprite = sprite;
    }

    public final void setCharacter(SpriteBase sprite) {
        this.sprite = sprite;
    }

    protected final void paint(Graphics g, Window window) {
        Animation animation;
        if (this.sprite == null || (animation = this.sprite.getItems()) == null || animation.getFrameCount() == 0) {
            return;
        }
        int total = 0;
        for (int i = 0; i < animation.getFrameCount(); i++) {
            total += animation.getFrameTime(i);
        }
        int frame = 0;
        if (total > 0) {
            // With frame times 100, 100, 200 (total 400) and 1250 ms elapsed, time is 250; it
            // steps past frames 0 and 1 and stops at 2, the last. A total of 0 keeps frame 0.
            int time = (int) ((System.currentTimeMillis() - this.startTime) % total);
            while (frame < animation.getFrameCount() - 1 && time >= animation.getFrameTime(frame)) {
                time -= animation.getFrameTime(frame);
                frame++;
            }
        }
        TileRenderer.drawFrameAt(animation, frame, getWidth() / 2, getHeight() - 4, g);
    }
}
