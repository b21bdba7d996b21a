/*
 * Creates the GameControl canvas, shows it and starts its thread only when nothing is displayed
 * yet, so resuming after a pause keeps the running game.
 */
package module;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class RPGMIDlet extends MIDlet
{
  protected void startApp()
  {
    Display display;
    if((display = Display.getDisplay(this)).getCurrent() == null)
    {
      GameControl game = new GameControl(this);
      display.setCurrent(game);
      new Thread(game).start();
    }
  }

  protected void pauseApp(){}

  protected void destroyApp(boolean unconditional){}
}
