package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A component whose content can be larger than its bounds. The content extent is held in
 * scrollBar and the content is drawn shifted by scrollX/scrollY, which are 0 or negative.
 */
public abstract class BasePanel extends Component
{
  protected ScrollBar scrollBar;
  /**
   * Content point (x, y) is drawn at (x + scrollX, y + scrollY).
   */
  protected int scrollX;
  protected int scrollY;

  public BasePanel()
  {
    this.scrollBar = new ScrollBar(0, 0);
  }

  public BasePanel(int x, int y, int width, int height)
  {
    super(x, y, width, height);
    // The content starts as big as the panel, so there is no scroll bar until setContentHeight
    // makes it taller.
    this.scrollBar = new ScrollBar(width, height);
  }

  public int innerWidth()
  {
    return getWidth();
  }

  public int innerHeight()
  {
    return getHeight();
  }

  public final int getViewWidth()
  {
    return innerWidth();
  }

  public final int getViewHeight()
  {
    return innerHeight();
  }

  public final int getInnerWidth()
  {
    return innerWidth();
  }

  public int getPreferredWidth()
  {
    return this.scrollBar.getWidth();
  }

  public int getPreferredHeight()
  {
    return this.scrollBar.getHeight();
  }

  public final void setContentHeight(int height)
  {
    this.scrollBar.setHeight(height);
  }

  /**
   * True when the content is taller than the panel.
   */
  public final boolean needsScrollBar()
  {
    return this.scrollBar.getHeight() > getHeight();
  }

  /**
   * Scrolls the least distance that brings the rectangle (in content coordinates) into view; the
   * top-left edge wins when the rectangle is bigger than the panel. The offsets never scroll past
   * the content extent.
   */
  public final void ensureVisible(Rect rect)
  {
    // Order matters: the far edge is fixed first and the near edge second, so the top-left wins
    // for a rectangle bigger than the panel. E.g. width 100, content 300, rect x 250 width 20
    // gives scrollX = 100 - 270 = -170.
    if (rect.getX() + rect.getWidth() + this.scrollX > getWidth())
      this.scrollX = getWidth() - (rect.getX() + rect.getWidth());
    if (rect.getX() + this.scrollX < 0)
      this.scrollX = -rect.getX();
    // Clamping to the content extent comes before clamping to 0. Content narrower than the panel
    // then still ends at 0, never positive.
    if (this.scrollX < getWidth() - this.scrollBar.getWidth())
      this.scrollX = getWidth() - this.scrollBar.getWidth();
    if (this.scrollX > 0)
      this.scrollX = 0;

    if (rect.getY() + rect.getHeight() + this.scrollY > getHeight())
      this.scrollY = getHeight() - (rect.getY() + rect.getHeight());
    if (rect.getY() + this.scrollY < 0)
      this.scrollY = -rect.getY();
    // Same clamps as for X: never past the content bottom, and 0 last.
    if (this.scrollY < getHeight() - this.scrollBar.getHeight())
      this.scrollY = getHeight() - this.scrollBar.getHeight();
    if (this.scrollY > 0)
      this.scrollY = 0;
  }

  /**
   * A 3-pixel vertical bar at the right edge, drawn only when the content is taller than the
   * panel. Thumb position and length are the scroll offset and the visible height over the
   * content height, e.g. height 100 and content 400 give a 25-pixel thumb plus 3.
   */
  public final void paintScrollBar(Graphics graphics)
  {
    int height = getHeight();
    int contentHeight = this.scrollBar.getHeight();

    if (contentHeight <= height)
      return;

    graphics.setColor(5260083);
    graphics.fillRect(getWidth() - 3, 0, 3, height);
    graphics.setColor(11776688);
    // Multiplies before dividing so a small ratio does not round to 0. E.g. height 100, content
    // 400 and scrollY -200 put the thumb top at 50.
    graphics.fillRect(getWidth() - 3, height * -this.scrollY / contentHeight, 3, height * height / contentHeight + 3);
  }
}
