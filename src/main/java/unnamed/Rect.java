package unnamed;

/**
 * A position and size; the base of every UI component and also used on its own as a plain
 * rectangle (a focus area, a region to scroll into view).
 */
public class Rect
{
  protected int x;
  protected int y;
  protected int width;
  protected int height;

  /**
   * All four values start at 0.
   */
  public Rect()
  {
  }

  public Rect(int x, int y, int width, int height)
  {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  public int getX()
  {
    return this.x;
  }

  public int getY()
  {
    return this.y;
  }

  public int getWidth()
  {
    return this.width;
  }

  public int getHeight()
  {
    return this.height;
  }

  public void setX(int x)
  {
    this.x = x;
  }

  public void setY(int y)
  {
    this.y = y;
  }

  public void setWidth(int width)
  {
    this.width = width;
  }

  public void setHeight(int height)
  {
    this.height = height;
  }

  /**
   * Goes through the setters, so a subclass that overrides them sees each change.
   */
  public final void setBounds(int x, int y, int width, int height)
  {
    setX(x);
    setY(y);
    setWidth(width);
    setHeight(height);
  }

  /**
   * The y just below the rectangle.
   */
  public final int getBottom()
  {
    // Exclusive: a rect at y 10 with height 20 covers 10 to 29 and returns 30.
    return this.y + this.height;
  }
}
