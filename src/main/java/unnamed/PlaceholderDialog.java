/*
 * Lays out a dialog box tightly around its first child and places the box in the centre of the
 * screen.
 */
package unnamed;

public final class PlaceholderDialog extends Layout2 {
    /**
     * Reports the container's current size, so the result is whatever layout last set.
     */
    public final ScrollBar preferredSize(Box container) {
        return new ScrollBar(container.getWidth(), container.getHeight());
    }

    // Sizes the container around its first child and centres it on screen.
    public final void layout(Box container) {
        Component child;
        (child = container.getChild(0)).setY(container.getPadding());
        child.setX(container.getPadding());
        GameHost gameHost = Window.getScreen();
        int i = gameHost.getWidth();
        int j = gameHost.getHeight();
        container.setWidth(child.getWidth() + (container.getPadding() << 1));
        container.setHeight(child.getHeight() + (container.getPadding() << 1));
        // The shift binds looser than the minus, giving (screen − box) / 2. With screen 240, child
        // 100 and padding 4, the box is 108 wide and x is 66.
        container.setX(i - container.getWidth() >> 1);
        container.setY(j - container.getHeight() >> 1);
    }
}
