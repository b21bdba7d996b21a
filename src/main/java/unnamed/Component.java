/*
 * Base of the widget tree: each component is a Rect placed relative to its owning Box, with
 * visible and enabled flags and an arbitrary data object. Focus checks and painting both walk the
 * owner chain, so a hidden or disabled ancestor affects every descendant. Window drives painting
 * through paintClipped, which narrows the window's stored clip rectangle to this component,
 * paints, and restores everything afterwards.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Component extends Rect
{
  /**
   * Containing box; null at the top of a tree, where getWindow cannot follow it.
   */
  protected Box owner;
  private boolean visible = true;
  private boolean enabled = true;
  /**
   * Caller-owned payload; the component itself never reads it.
   */
  private Object data;

  public Component()
  {
  }

  public Component(int x, int y, int width, int height)
  {
    super(x, y, width, height);
  }

  public final boolean isEnabled()
  {
    return this.enabled;
  }

  public final void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
  }

  public final boolean isVisible()
  {
    return this.visible;
  }

  public final void setVisible(boolean visible)
  {
    this.visible = visible;
  }

  /**
   * Subclasses return true to become focus candidates; by default nothing can take focus.
   */
  public boolean canFocus()
  {
    return false;
  }

  public final boolean isVisibleInTree()
  {
    for (Component current = this; current != null; current = current.owner)
      if (!current.visible)
        return false;

    return true;
  }

  public boolean isContainer()
  {
    return false;
  }

  public boolean isLocked()
  {
    return false;
  }

  /**
   * Focus needs this component to accept it and every component from here to the root to be
   * enabled and visible. Disabling one box therefore removes all its children from focus.
   */
  public final boolean canGainFocus()
  {
    if ((isLocked()) || (!canFocus()))
      return false;

    for (Component current = this; current != null; )
    {
      if ((!current.enabled) || (!current.visible))
        return false;

      current = current.owner;
    }

    return true;
  }

  public final Box getOwner()
  {
    return this.owner;
  }

  public final Object getData()
  {
    return this.data;
  }

  public final void setData(Object data)
  {
    this.data = data;
  }

  /**
   * Climbs owners until a Window answers with itself; a tree with no Window above throws
   * NullPointerException at the null owner.
   */
  public Window getWindow()
  {
    return this.owner.getWindow();
  }

  /**
   * The rectangle that setFocus asks the owner to scroll into view.
   */
  public Rect getNode()
  {
    return this;
  }

  /**
   * Returning false tells Window the key was not used, so it goes on to its own repeat-throttled
   * dispatch.
   */
  protected boolean handleKey(long keyState, int gameAction)
  {
    return false;
  }

  protected void onFocusGained()
  {
  }

  protected void onFocusLost()
  {
  }

  protected abstract void paint(Graphics graphics, Window drawingWindow);

  final void paintClipped(Graphics graphics, Window clipSourceWindow)
  {
    int translateX;
    int translateY;
    int clipWidth;
    int clipHeight;
    int subtreeClipX;
    int subtreeClipY;
    int componentWidth;
    int componentHeight;
    Component current = this;
    boolean allAncestorsEnabled = true;

    // Nothing is painted if this component or any owner is disabled; visibility is not checked
    // here.
    while (true)
    {
      if (current == null)
        break;

      if (!current.enabled)
      {
        allAncestorsEnabled = false;
        break;
      }

      current = current.owner;
    }

    if (!allAncestorsEnabled)
      return;

    translateX = clipSourceWindow.translateX;
    translateY = clipSourceWindow.translateY;
    clipWidth = clipSourceWindow.clipWidth;
    clipHeight = clipSourceWindow.clipHeight;

    // The Graphics translation at this point is the owner's origin, so adding x and y gives this
    // component's absolute position, the same space as the window's stored clip.
    subtreeClipX = graphics.getTranslateX() + this.x;
    subtreeClipY = graphics.getTranslateY() + this.y;

    componentWidth = getWidth();
    componentHeight = getHeight();

    // Intersects the window clip with this component along x. A clip from 0, 240 wide, and a
    // component at 200, 80 wide, give start 200 and width 40; a component at -10, 80 wide, gives
    // start 0 and width 70.
    if (subtreeClipX > translateX)
    {
      clipSourceWindow.translateX = subtreeClipX;
      clipSourceWindow.clipWidth = (translateX + clipWidth - subtreeClipX);

      if (clipSourceWindow.clipWidth > componentWidth)
        clipSourceWindow.clipWidth = componentWidth;
    }
    else
    {
      clipSourceWindow.translateX = translateX;
      clipSourceWindow.clipWidth = (subtreeClipX + componentWidth - translateX);

      if (clipSourceWindow.clipWidth > clipWidth)
        clipSourceWindow.clipWidth = clipWidth;
    }

    if (subtreeClipY > translateY)
    {
      clipSourceWindow.translateY = subtreeClipY;
      clipSourceWindow.clipHeight = (translateY + clipHeight - subtreeClipY);

      if (clipSourceWindow.clipHeight > componentHeight)
        clipSourceWindow.clipHeight = componentHeight;
    }
    else
    {
      clipSourceWindow.translateY = translateY;
      clipSourceWindow.clipHeight = (subtreeClipY + componentHeight - translateY);

      if (clipSourceWindow.clipHeight > clipHeight)
        clipSourceWindow.clipHeight = clipHeight;
    }

    int translateDeltaX = this.x;
    int translateDeltaY = this.y;
    graphics.translate(translateDeltaX, translateDeltaY);

    int originalClipX = graphics.getClipX();
    int originalClipY = graphics.getClipY();
    int originalClipWidth = graphics.getClipWidth();
    int originalClipHeight = graphics.getClipHeight();

    // The stored clip is absolute, so subtracting the new translation converts it to local
    // coordinates for setClip.
    graphics.setClip(clipSourceWindow.translateX - graphics.getTranslateX(), clipSourceWindow.translateY - graphics.getTranslateY(), clipSourceWindow.clipWidth, clipSourceWindow.clipHeight);

    // Nested components calling paintClipped start from this narrowed rectangle, so each level can
    // only shrink the clip.
    paint(graphics, clipSourceWindow);

    graphics.setClip(originalClipX, originalClipY, originalClipWidth, originalClipHeight);

    graphics.translate(-translateDeltaX, -translateDeltaY);

    // Restoring the window fields lets sibling components start from the owner's clip rather than
    // this one's.
    clipSourceWindow.translateX = translateX;
    clipSourceWindow.translateY = translateY;
    clipSourceWindow.clipWidth = clipWidth;
    clipSourceWindow.clipHeight = clipHeight;
  }
}
