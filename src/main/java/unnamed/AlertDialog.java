/*
 * Shows a message in a window at most 360 pixels wide, centred on the screen. It appears either as
 * a timed notice that closes itself or as a dialog with an OK button or a row of buttons the
 * caller adds. The constructor picks the mode, setMessage resizes for new text in the same mode,
 * and paint closes the dialog once durationMs has passed since construction, running onTimeout
 * afterwards. A durationMs of -2 turns the timeout off; the compact and column-count constructors
 * set it, so only the plain message form closes on its own.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class AlertDialog
  extends Window
{
  private ButtonWidget okButton = new ButtonWidget("Xác định", this, 0);
  private boolean compact;
  private Box buttonBox;
  private InfoPanel messageLabel;
  /**
   * Construction time; paint measures the timeout from here, so the clock starts when the dialog
   * is built, not when it is shown.
   */
  protected long startTime = System.currentTimeMillis();
  /**
   * Milliseconds until paint closes the dialog, or -2 for never.
   */
  protected int durationMs = 2000;
  private Runnable onTimeout;

  public AlertDialog(String message)
  {
    this(message, false);
  }

  public AlertDialog(String message, boolean isCompact)
  {
    this.name = "Alert";
    int dialogWidth;
    // For example, a 480-pixel screen gives width 360, padding 12, a label 336 wide and dialog x =
    // (480 - 360) >> 1 = 60; the subtraction binds tighter than the shift.
    if ((dialogWidth = screen.getWidth()) > 360)
      dialogWidth = 360;

    this.compact = isCompact;
    int horizontalPadding = dialogWidth / 30;

    this.messageLabel = new InfoPanel(message, dialogWidth - (horizontalPadding << 1), true);
    // The 4 extra pixels give the label room beyond its measured text.
    this.messageLabel.setHeight(this.messageLabel.getContentHeight() + 4);
    add(this.messageLabel);

    if (isCompact)
    {
      this.durationMs = -2;
      this.messageLabel.setX(horizontalPadding);
      this.messageLabel.setY(2);

      // The height leaves two button heights below the label, and the OK button is then centred in
      // that space.
      int dialogHeight = (this.okButton.getHeight() << 1) + this.messageLabel.getHeight();
      setBounds(screen.getWidth() - dialogWidth >> 1, screen.getHeight() - dialogHeight >> 1, dialogWidth, dialogHeight);

      add(this.okButton);
      this.okButton.setX((getWidth() - this.okButton.getWidth()) / 2);
      this.okButton.setY(this.messageLabel.getHeight() + (getHeight() - this.messageLabel.getHeight() - this.okButton.getHeight()) / 2);
      setFocus(this.okButton);
    }
    else
    {
      // The timed form gets no OK button, and its size and position are not set here.
      setLayout(new PlaceholderDialog());
    }
  }

  public AlertDialog(String message, int columnCount)
  {
    this.name = "Alert";

    // Only setMessage reads compact, where it keeps the OK-button arithmetic for later text
    // changes.
    if (columnCount > 1)
      this.compact = true;

    // Button dialogs wait for a button instead of timing out.
    this.durationMs = -2;

    int dialogWidth;
    if ((dialogWidth = screen.getWidth()) > 360)
      dialogWidth = 360;

    int horizontalPadding = dialogWidth / 30;
    this.messageLabel = new InfoPanel(message, dialogWidth - (horizontalPadding << 1), true);
    add(this.messageLabel);

    int dialogHeight = (this.okButton.getHeight() << 1) + this.messageLabel.getHeight();

    this.messageLabel.setX(horizontalPadding);
    this.messageLabel.setY(horizontalPadding / 2);

    setBounds(screen.getWidth() - dialogWidth >> 1, screen.getHeight() - dialogHeight >> 1, dialogWidth, dialogHeight);

    // The button box spans the full width below the label, as one grid row with a cell per column.
    this.buttonBox = new Box(0, this.messageLabel.getHeight(), getWidth(), getHeight() - this.messageLabel.getHeight());
    this.buttonBox.setLayout(new GridLayout(1, columnCount));
    add(this.buttonBox);
  }

  public final void addButton(ButtonWidget button)
  {
    // Only the column-count constructor creates buttonBox; on other dialogs it is null and this
    // throws NullPointerException.
    this.buttonBox.add(button);
    layoutChildren();

    // The first button added takes focus, so keys work without calling setSelectedButton.
    if (this.focusedComponent == null)
      setFocus(button);
  }

  /**
   * Moves the focus to the button at this index in the button box.
   */
  public final void setSelectedButton(int index)
  {
    setFocus(this.buttonBox.getChild(index));
  }

  public final void setOnTimeout(Runnable onTimeout)
  {
    this.onTimeout = onTimeout;
  }

  public final String getMessage()
  {
    return this.messageLabel.getText();
  }

  public final void setMessage(String message)
  {
    this.messageLabel.setText(message);
    this.messageLabel.reflow();
    this.messageLabel.setHeight(this.messageLabel.getContentHeight() + 4);

    if (this.compact)
    {
      this.durationMs = -2;
      int dialogHeight = (this.okButton.getHeight() << 1) + this.messageLabel.getHeight();
      setY(screen.getHeight() - dialogHeight >> 1);
      setHeight(dialogHeight);
      // Half a button height below the label centres the OK button in the two-button-height gap.
      this.okButton.setY(this.messageLabel.getHeight() + this.okButton.getHeight() / 2);

      if (this.buttonBox != null)
        this.buttonBox.setY(this.messageLabel.getHeight());
    }
    else
    {
      setLayout(new PlaceholderDialog());
    }
  }

  public final void setDuration(int durationMs)
  {
    this.durationMs = durationMs;
  }

  protected void paint(Graphics graphics, Window drawingWindow)
  {
    // Once elapsed time reaches the duration, the dialog closes and is not painted in that call,
    // whether or not onTimeout is set. For example, with 2000 ms a paint 2001 ms after
    // construction closes it.
    if ((this.durationMs != -2) && (System.currentTimeMillis() - this.startTime >= this.durationMs))
    {
      // back runs before onTimeout, so the callback sees the parent window already restored.
      back();

      if (this.onTimeout != null)
      {
        this.onTimeout.run();
        return;
      }
    }
    else
    {
      super.paint(graphics, drawingWindow);
    }
  }

  /**
   * Firing the OK button closes the dialog.
   */
  public final void handleEvent(Component focusedComponent)
  {
    if (focusedComponent == this.okButton)
      back();
  }
}
