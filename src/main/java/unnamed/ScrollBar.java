package unnamed;

/**
 * The scrollable content extent of a BasePanel (width by height); the panel compares it with its
 * own size to decide whether it scrolls and how long the scroll bar thumb is.
 */
public final class ScrollBar extends Rect
{
  public ScrollBar(int width, int height)
  {
    // Always at 0,0; only the width and height are compared with the panel.
    super(0, 0, width, height);
  }
}
