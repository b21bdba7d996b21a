package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A horizontal divider under tabs or lists: the window-skin ornament image repeated across the
 * width, or a two-pixel line before the skin is loaded. It is as tall as the image.
 */
public final class TiledImageBar extends Component
{
  public TiledImageBar(int y, int width)
  {
    // The height is fixed here, so a skin loaded later is drawn in the two-pixel height.
    super(0, y, width, ImageLib.winSkinImage == null ? 2 : ImageLib.winSkinImage.getHeight());
  }

  public final int getImageHeight()
  {
    return getHeight();
  }

  protected void paint(Graphics graphics, Window drawingWindow)
  {
    Image image = ImageLib.winSkinImage;

    if (image == null)
    {
      // Two one-pixel lines in two colours stand in for the skin.
      graphics.setColor(3475456);
      graphics.fillRect(0, 0, getWidth(), 1);
      graphics.setColor(16155910);
      graphics.fillRect(0, 1, getWidth(), 1);
      return;
    }

    // The last copy may reach past the width.
    for (int x = 0; x < getWidth(); x += image.getWidth())
      graphics.drawImage(image, x, 0, 20);
  }
}
