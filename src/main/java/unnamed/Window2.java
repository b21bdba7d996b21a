package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A window with a title in a 40-pixel header, soft-key labels in the bottom corners and a tooltip
 * for the focused item. Content starts at (8, 40) and ends above the soft-key bar.
 */
public class Window2 extends Window
{
  /** Height of the soft-key bar along the bottom edge. */
  public static final int titleHeight = 21;
  /** Width of one soft-key label in a bottom corner. */
  public static final int MARGIN = 40;
  /**
   * Soft-key labels by mode; bit 8 of a mode only moves the label to the right corner. Mode 4
   * agrees (sends the registration, accepts a task), mode 5 is done with a task (hands it in);
   * the labels of modes 6 and 7 are not known and draw an empty plate.
   */
  private static final String[] softKeyLabels = { "", "Trở về", "Xác định", "Lựa chọn", "Đồng ý", "Xong", "", "" };

  protected Tooltip tooltip;
  private TextWidget pageHint;
  /**
   * By default the left key shows label 2 and the right key label 1.
   */
  private int leftKey = 2;
  private int rightKey = 1;

  /**
   * Covers the whole screen.
   */
  public Window2(String title)
  {
    this(0, 0, screen.getWidth(), screen.getHeight());
    // Set after the full-screen constructor, which has no title.
    this.title = title;
  }

  public Window2(String title, int leftKey, int rightKey)
  {
    this(title);
    this.leftKey = leftKey;
    this.rightKey = rightKey;
  }

  /**
   * An opaque window hides the windows below it entirely.
   */
  public Window2(String title, boolean opaque)
  {
    this(title);
    this.opaque = opaque;
  }

  public Window2(int x, int y, int width, int height)
  {
    super(x, y, width, height);
    // Every window gets a tooltip, so paint can always draw it.
    this.tooltip = new Tooltip(this);
  }

  public final void setTitle(String title)
  {
    this.title = title;
  }

  /**
   * The left soft-key label mode, -1 for none.
   */
  public final void setLeftKey(int mode)
  {
    this.leftKey = mode;
  }

  public final void setRightKey(int mode)
  {
    this.rightKey = mode;
  }

  public final Tooltip getPopup()
  {
    return this.tooltip;
  }

  /**
   * A label centred in a bar of the given height along the bottom edge, between the soft keys.
   */
  public final TextWidget createHint(String text, int height)
  {
    // Across the full width at the bottom edge; only the last hint made is kept for setPageText.
    this.pageHint = new TextWidget(text, 0, getHeight() - height, getWidth(), height);
    return this.pageHint;
  }

  /**
   * Sets the text of the footer label last made with createHint, such as the page "2/5".
   */
  public final void setPageText(String text)
  {
    if (this.pageHint != null)
      this.pageHint.setText(text);
  }

  /**
   * Paints the soft-key label of mode at (x, y), on a plate when withPlate is set.
   */
  public static void drawCorner(Graphics g, int mode, int x, int y, boolean withPlate)
  {
    if (withPlate)
    {
      g.setColor(5314816);
      // The plate is one label wide and as tall as the soft-key bar, 40 by 21 pixels.
      g.fillRect(x, y, MARGIN, titleHeight);
    }

    g.setFont(Fonts.font);
    g.setColor(16777215);
    // Masking with 7 drops the right-corner flag 8 that paint adds, e.g. 1 | 8 = 9 draws label 1.
    g.drawString(softKeyLabels[mode & 7], x + MARGIN / 2, y + (titleHeight - Fonts.lineHeight) / 2, Graphics.TOP | Graphics.HCENTER);
  }

  protected void paint(Graphics graphics, Window drawingWindow)
  {
    super.paint(graphics, drawingWindow);

    if ((this.title != null) && (ResourceManager.getInstance() != null))
      ResourceManager.getInstance().getTextColor(this.style, 0, 0).drawAligned(graphics, this.title, 0, 0, getWidth(), 40, 3);

    if (this.leftKey >= 0)
      drawCorner(graphics, this.leftKey, 0, getHeight() - titleHeight, true);

    if (this.rightKey >= 0)
      drawCorner(graphics, this.rightKey | 8, getWidth() - MARGIN, getHeight() - titleHeight, true);

    // Painted last, so the tooltip lies above the content and the soft keys.
    this.tooltip.paint(graphics);
  }
}
