/*
 * A focusable widget drawn as a nine-patch frame holding text, an image or both. fire(), called
 * directly or from handleKey, sets a clicked flag and passes the button to its ClickListener,
 * which tells buttons apart by action id. paint() picks a frame state from visibility, that flag
 * and focus, then clears the flag.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ButtonWidget extends TextWidget {

    private boolean clicked;
    private int pointerId;
    private int actionId;
    private ClickListener listener;

    protected ButtonWidget() {
    }

    /**
     * Width is the measured text plus 6 and height the font height plus 4, so a 40-pixel label
     * gives a 46-pixel-wide button.
     */
    public ButtonWidget(final String text, final ClickListener listener, final int actionId) {
        this.text = text;
        this.image = null;
        this.listener = listener;
        this.actionId = actionId;
        this.align = 3;
        final TextLayout fr = ResourceManager.getInstance().getHighlightColor(0, 0, 0);
        this.setWidth(fr.measureWidth(text) + 6);
        this.setHeight(fr.getHeight() + 4);
    }

    public ButtonWidget(final Image image, final ClickListener listener, final int actionId) {
        this.text = "";
        this.image = image;
        this.listener = listener;
        this.actionId = actionId;
        this.setWidth(this.image.getWidth() + 4);
        this.setHeight(this.image.getHeight() + 4);
    }

    public final int getActionId() {
        return this.actionId;
    }

    public final void setActionId(final int actionId) {
        this.actionId = actionId;
    }

    public final void fire() {
        this.clicked = true;
        if (this.listener != null) {
            this.listener.handleEvent(this);
        }
    }

    @Override
    protected final boolean handleKey(long payload, final int action) {
        if (action == 8) {
            this.pointerId = (int) payload;
            if (payload >> 32 == 0L) {
                this.fire();
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean canFocus() {
        return true;
    }

    @Override
    protected void paint(final Graphics graphics, final Window window) {
        int state;

        if (!this.isVisibleInTree()) {
            state = 3;
        } else if (this.clicked || (window.getFocus() == this && window.getKeyState(this.pointerId) != 0)) {
            state = 2;
            this.clicked = false;
        } else if (window.getFocus() == this) {
            state = 1;
        } else {
            state = 0;
        }
        final NinePatchFrame frame = ResourceManager.getInstance().getTile(this.getWindow().getStyle(), 0, state);
        frame.paint(this, graphics);
        final TextLayout fr = ResourceManager.getInstance().getHighlightColor(this.getWindow().getStyle(), 0, state);
        if (this.image != null && this.text != null && this.text.length() > 0) {
            // Anchor 17 is HCENTER|TOP, so the image's centre sits at x=1 and its top at
            // mid-height, and the text begins 2 pixels past the image width.
            graphics.drawImage(this.image, 1, this.getHeight() >> 1, 17);
            fr.drawAligned(graphics, this.text, 2 + this.image.getWidth(), 0, this.getWidth(), this.getHeight(), this.align);
        } else if (this.image == null) {
            if (this.text != null) {
                fr.drawAligned(graphics, this.text, 0, 0, this.getWidth(), this.getHeight(), this.align);
            }
        } else {
            graphics.drawImage(this.image, this.getWidth() >> 1, this.getHeight() >> 1, 3);
        }
    }
}
