/*
 * Rescales each child's position and width in proportion to how much the box has changed size
 * since the last pass, then keeps the current size as the reference for the next pass;
 * preferredSize applies the same ratio to report how far the children reach.
 */
package unnamed;

public final class ScaleLayout extends Layout2 {
    private int refWidth;
    private int refHeight;

    public ScaleLayout(int width, int height) {
        this.refWidth = width;
        this.refHeight = height;
    }

    /**
     * Integer division truncates, so x 50 with reference width 200 in a 300-wide box becomes 75;
     * heights are left unscaled, and a zero reference size throws ArithmeticException.
     */
    public final void layout(Box box) {
        int count = box.getChildCount();
        int w = box.getWidth();
        int h = box.getHeight();
        for (int i = 0; i < count; i++) {
            Component widget = box.getChild(i);
            widget.setX((widget.getX() * w) / this.refWidth);
            widget.setY((widget.getY() * h) / this.refHeight);
            widget.setWidth((widget.getWidth() * w) / this.refWidth);
        }
        this.refWidth = w;
        this.refHeight = h;
    }

    public final ScrollBar preferredSize(Box box) {
        int w = box.getWidth();
        int h = box.getHeight();
        int preferredWidth = 0;
        int preferredHeight = 0;
        int count = box.getChildCount();
        for (int i = 0; i < count; i++) {
            Component widget = box.getChild(i);
            int right = ((widget.getX() + widget.getWidth()) * w) / this.refWidth;
            if (right > preferredWidth) {
                preferredWidth = right;
            }
            // Only the top edge is scaled here; the child's own height is added unscaled.
            int bottom = ((widget.getY() * h) / this.refHeight) + widget.getHeight();
            if (bottom > preferredHeight) {
                preferredHeight = bottom;
            }
        }
        return new ScrollBar(preferredWidth, preferredHeight);
    }
}
