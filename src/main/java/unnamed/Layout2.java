package unnamed;

/**
 * Places the children of a Box. A layout may also report the content extent of the box and may
 * steer focus moves between the children.
 */
public abstract class Layout2
{
  public abstract void layout(Box box);

  /**
   * The content extent of the laid-out box, or null to keep the box's current one.
   */
  public ScrollBar preferredSize(Box box)
  {
    return null;
  }

  /**
   * The child to focus when moving from current in the given direction; by default the box's
   * index-order search.
   */
  public Component navigate(Box box, Component current, int direction)
  {
    // Override to steer focus by position. The default ignores placement and follows child index
    // order.
    return box.findFocusFallback(current, direction);
  }
}
