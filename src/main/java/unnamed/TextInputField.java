package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * A one-line edit field. Firing it opens a full-screen lcdui TextBox on the field's text; OK copies
 * the edited text back, and both commands return to the screen that was showing. The input modes
 * are TextField constraints; inputMode picks the one in use.
 */
public class TextInputField extends Component implements CommandListener
{
  private static final Command okCommand = new Command("Xác định", Command.OK, 1);
  private static final Command backCommand = new Command("Quay trở lại", Command.BACK, 1);

  protected String text;
  protected final int maxLen;
  private GameHost host;
  private int[] modes = { TextField.ANY };
  private int inputMode;
  protected boolean password;
  private Displayable previous;
  public int fillColor = 16777215;
  public int borderColor = 3475456;

  /**
   * Wide enough for maxLen digits.
   */
  public TextInputField(String text, int maxLen, GameHost host)
  {
    // Example: a digit width of 6 and maxLen 5 give 6 * 5 + 6 = 36 pixels.
    this(text, maxLen, Fonts.font.charWidth('0') * maxLen + 6);
    // Only this constructor sets host; without it the current Window screen's display is used.
    this.host = host;
  }

  public TextInputField(String text, int maxLen, int width)
  {
    // Two pixels of padding above and below one text line.
    super(0, 0, width, Fonts.lineHeight + 4);
    this.text = text == null ? "" : text;
    this.maxLen = maxLen;
  }

  public final String getText()
  {
    return this.text;
  }

  public final void setText(String text)
  {
    this.text = text == null ? "" : text;
  }

  public final void setModes(int[] modes)
  {
    this.modes = modes;
    // The index goes back to 0 so it stays inside the new array.
    this.inputMode = 0;
  }

  public final void setInputMode(int index)
  {
    // Not checked against modes; edit() indexes modes with it.
    this.inputMode = index;
  }

  public final void setPassword(boolean password)
  {
    this.password = password;
  }

  public final void setRowHeight(int rowHeight)
  {
    setHeight(rowHeight + 4);
  }

  public boolean canFocus()
  {
    return true;
  }

  protected boolean handleKey(long keyState, int gameAction)
  {
    // Game action 8 is FIRE; every other key is left to other handlers.
    if (gameAction != 8)
      return false;

    // The editor opens only when the upper 32 bits of keyState are 0; other FIRE states are still
    // consumed.
    if (keyState >> 32 == 0L)
      edit();

    return true;
  }

  private void edit()
  {
    Display display = (this.host != null ? this.host : Window.getScreen()).getDisplay();
    // PASSWORD is added on top of the chosen mode, so the TextBox masks the input too.
    int constraints = this.modes[this.inputMode] | (this.password ? TextField.PASSWORD : 0);
    TextBox box;

    try
    {
      box = new TextBox("", this.text, this.maxLen, constraints);
    }
    catch (IllegalArgumentException e)
    {
      // The old text does not fit the length or the mode.
      box = new TextBox("", "", this.maxLen, constraints);
    }

    box.addCommand(okCommand);
    box.addCommand(backCommand);
    box.setCommandListener(this);
    // Saved before switching, so commandAction can return to the screen that was showing.
    this.previous = display.getCurrent();
    display.setCurrent(box);
  }

  public void commandAction(Command command, Displayable displayable)
  {
    // Only OK copies the text; back discards the edit.
    if (command == okCommand)
      setText(((TextBox)displayable).getString());

    (this.host != null ? this.host : Window.getScreen()).getDisplay().setCurrent(this.previous);
  }

  /**
   * The text as shown: one '*' per character for a password.
   */
  protected final String shownText()
  {
    if (!this.password)
      return this.text;

    StringBuffer stars = new StringBuffer(this.text.length());
    for (int i = 0; i < this.text.length(); i++)
      stars.append('*');

    return stars.toString();
  }

  /**
   * The box (red border when focused); leaves the font and colour set for the text.
   */
  protected final void paintBox(Graphics graphics, Window drawingWindow)
  {
    graphics.setColor(this.fillColor);
    graphics.fillRect(0, 0, getWidth(), getHeight());
    // 16711680 is red, marking the focused field.
    graphics.setColor(drawingWindow.getFocus() == this ? 16711680 : this.borderColor);
    graphics.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
    graphics.setFont(Fonts.font);
    graphics.setColor(0);
  }

  protected void paint(Graphics graphics, Window drawingWindow)
  {
    paintBox(graphics, drawingWindow);
    // Anchor 20 is TOP | LEFT; the line is centred vertically in the box.
    graphics.drawString(shownText(), 2, (getHeight() - Fonts.lineHeight) / 2, 20);
  }
}
