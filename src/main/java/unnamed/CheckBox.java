/*
 * Sized from its label when it is built, it toggles when fire is released and paints a square box,
 * a tick when checked, and the label to its right.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A labelled check box. Firing it (releasing the fire key while focused) flips the state and then
 * tells the listener.
 */
public class CheckBox extends Component
{
  private String label;
  private boolean checked;
  private ClickListener listener;

  public CheckBox(String label)
  {
    this.label = label;
    // Leaves room for the box, a 4-pixel gap and the label; paint draws the box lineHeight - 2
    // wide.
    setWidth(Fonts.lineHeight + 4 + Fonts.font.stringWidth(label));
    setHeight(Fonts.lineHeight + 2);
  }

  public final boolean isChecked()
  {
    return this.checked;
  }

  public final void setChecked(boolean checked)
  {
    this.checked = checked;
  }

  public final void setListener(ClickListener listener)
  {
    this.listener = listener;
  }

  public boolean canFocus()
  {
    return true;
  }

  protected boolean handleKey(long keyState, int gameAction)
  {
    if (gameAction != 8)
      return false;

    // Acts only when the upper 32 bits are 0, on the key's release; a press is still consumed.
    if (keyState >> 32 == 0L)
    {
      this.checked = !this.checked;

      if (this.listener != null)
        this.listener.handleEvent(this);
    }

    return true;
  }

  protected void paint(Graphics graphics, Window drawingWindow)
  {
    int box = Fonts.lineHeight - 2;
    int top = (getHeight() - box) / 2;

    graphics.setColor(16777215);
    graphics.fillRect(0, top, box, box);
    graphics.setColor(drawingWindow.getFocus() == this ? 16711680 : 3475456);
    graphics.drawRect(0, top, box - 1, box - 1);

    if (this.checked)
    {
      graphics.setColor(0);
      // The tick is two strokes that meet just left of the box's middle, near its bottom.
      graphics.drawLine(2, top + box / 2, box / 2 - 1, top + box - 3);
      graphics.drawLine(box / 2 - 1, top + box - 3, box - 3, top + 2);
    }

    ResourceManager resourceManager = ResourceManager.getInstance();
    // The label is drawn only once ResourceManager has an instance.
    if (resourceManager != null)
      resourceManager.getTextColor(drawingWindow.getStyle(), 0, 0).drawAligned(graphics, this.label, box + 4, 0, getWidth() - box - 4, getHeight(), 6);
  }
}
