package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A multi-line free-text entry: edited like TextInputField, but three lines tall and painted with
 * the text wrapped to the width.
 */
public final class TextInputPanel extends TextInputField
{
  public TextInputPanel(String text, int maxLen, int width, GameHost host)
  {
    // The host constructor sets the digit-based size, which is replaced here by the given width
    // and three lines.
    super(text, maxLen, host);
    setWidth(width);
    setHeight(Fonts.lineHeight * 3 + 4);
  }

  protected void paint(Graphics graphics, Window drawingWindow)
  {
    paintBox(graphics, drawingWindow);
    String shown = shownText();
    int y = 2;
    int start = 0;

    // Breaks before the first character that would pass the right edge.
    while ((start < shown.length()) && (y + Fonts.lineHeight <= getHeight()))
    {
      // Each line takes at least one character, even one wider than the box, so the loop always
      // moves on.
      int end = start + 1;
      while ((end < shown.length()) && (Fonts.font.substringWidth(shown, start, end + 1 - start) <= getWidth() - 4))
        end++;

      graphics.drawSubstring(shown, start, end - start, 2, y, 20);
      start = end;
      y += Fonts.lineHeight;
    }
  }
}
