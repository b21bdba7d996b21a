package unnamed;

public final class PlaceholderDialog extends Layout2 {
    public final ScrollBar createSize(Box container) {
        return new ScrollBar(container.getWidth(), container.getHeight());
    }

    // Sizes the container around its first child and centres it on screen.
    public final void layout(Box container) {
        Component child;
        (child = container.getChild(0)).setHeight(container.getFocusMode());
        child.setWidth(container.getFocusMode());
        GameHost gameHost = Window.getScreen();
        int i = gameHost.getWidth();
        int j = gameHost.getHeight();
        // Height feeds width and width feeds height, which is harmless because the child is
        // square. The result adds a margin of getFocusMode() on each side.
        container.setWidth(child.getHeight() + (container.getFocusMode() << 1));
        container.setHeight(child.getWidth() + (container.getFocusMode() << 1));
        // The shift applies after the subtraction. Example: (240 - 100) >> 1 = 70.
        container.setX(i - container.getWidth() >> 1);
        container.setY(j - container.getHeight() >> 1);
    }
}
