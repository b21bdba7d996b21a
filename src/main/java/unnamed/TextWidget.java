/*
 * Base widget for a line or block of text, or an image, painted with a text layout chosen by
 * window style and visibility. Wrapping text is drawn through drawScrolling, whose returned offset
 * is stored and passed back on the next paint. ButtonWidget extends this class and reuses its
 * text, image and align fields.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextWidget extends Component {

    protected String text;
    protected int align;
    protected Image image;
    public boolean wrapText;
    public boolean focusable;
    private int scrollOffset;

    protected TextWidget() {
        this.wrapText = true;
        this.focusable = false;
        this.scrollOffset = 10;
    }

    /**
     * Sized exactly to the text's measured width and the font height, with no padding.
     */
    public TextWidget(String text) {
        this.wrapText = true;
        this.focusable = false;
        this.scrollOffset = 10;
        this.text = text;
        this.align = 6;
        TextLayout fr = ResourceManager.getInstance().getTextColor(0, 0, 0);
        this.setWidth(fr.measureWidth(text));
        this.setHeight(fr.getHeight());
    }

    public TextWidget(String text, int margin, int y, int width, final int lines) {
        super(margin, y, width, lines);
        this.wrapText = true;
        this.focusable = false;
        this.scrollOffset = 10;
        this.text = text;
        this.align = 3;
    }

    public TextWidget(final Image image) {
        this.wrapText = true;
        this.focusable = false;
        this.scrollOffset = 10;
        this.text = "";
        this.image = image;
        this.setWidth(image.getWidth());
        this.setHeight(image.getHeight());
    }

    @Override
    public boolean canFocus() {
        return this.focusable;
    }

    public final String getText() {
        return this.text;
    }

    public final void setText(final String text) {
        this.text = text;
    }

    public final void setAlign(final int align) {
        this.align = 3;
    }

    @Override
    protected void paint(final Graphics graphics, final Window window) {
        if (this.image == null) {
            // Layout state 0 is used when visible in the tree, 1 otherwise.
            final TextLayout fr = ResourceManager.getInstance().getTextColor(this.getWindow().getStyle(), 0, this.isVisibleInTree() ? 0 : 1);
            if (fr != null && this.text != null) {
                if (this.wrapText) {
                    // scrollOffset carries scroll progress between paints; it starts at 10 in
                    // every constructor.
                    this.scrollOffset = fr.drawScrolling(graphics, this.text, 0, 0, this.getWidth(), this.getHeight(), this.align, this.scrollOffset);
                } else {
                    fr.drawAligned(graphics, this.text, 0, 0, this.getWidth(), this.getHeight(), this.align);
                }
            }
        } else {
            // With an image the text is not drawn; anchor 20 is TOP|LEFT, placing the image at the
            // widget's origin.
            graphics.drawImage(this.image, 0, 0, 20);
        }
    }
}
