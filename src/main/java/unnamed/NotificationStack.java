/*
 * Keeps running BounceAnimator notifications, staggers new ones by lowering their step, and
 * advances or drops them on each update.
 */
package unnamed;

import java.util.Vector;

public final class NotificationStack
{
  public Vector items = new Vector();

  public final void add(BounceAnimator notification)
  {
    this.items.addElement(notification);

    // Each item after the first has its step lowered by 3 per earlier item, for example the third
    // by 6, capped at 30 from the tenth on.
    if ((this.items.size() > 1) && (this.items.size() < 10))
    {
      notification.step -= (this.items.size() - 1) * 3;
    }
    else
    {
      if (this.items.size() > 1)
        notification.step -= 30;
    }
  }

  public final void update()
  {
    // Walking backwards keeps indexes valid when finished items are removed.
    for (int i = this.items.size() - 1; i >= 0; i--)
    {
      BounceAnimator notification;

      if ((notification = (BounceAnimator)this.items.elementAt(i)).isFinished())
        this.items.removeElementAt(i);
      else
        notification.advance();
    }
  }
}
