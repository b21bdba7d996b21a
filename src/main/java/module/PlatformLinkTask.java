/*
 * Waits five seconds, asks the platform to open GameControl's redirectUrl, waits five more, then
 * destroys the MIDlet in every case, even when the request or a sleep fails.
 */
package module;

import javax.microedition.io.ConnectionNotFoundException;

final class PlatformLinkTask implements Runnable
{
  private final GameControl game;

  PlatformLinkTask(GameControl game)
  {
    this.game = game;
  }

  public final void run()
  {
    try
    {
      Thread.sleep(5000L);
      this.game.getMidlet().platformRequest(this.game.redirectUrl);
      Thread.sleep(5000L);
    }
    catch(ConnectionNotFoundException e)
    {
      e.printStackTrace();
    }
    catch(InterruptedException e)
    {
      e.printStackTrace();
    }
    finally
    {
      GameControl.midletOf(this.game).notifyDestroyed();
    }

  }
}
