/*
 * Shows a series of logo images for set times while ImageLib loads on a background thread, then
 * replaces itself with the main menu. onShow loads the first logo and starts the loader, and tick
 * advances the logos and, once they are done, waits for ImageLib.initialized.
 */
package module;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Fonts;
import unnamed.GameHost;
import unnamed.ImageLib;
import unnamed.ImageManager;
import unnamed.Screen;
import unnamed.SoundPlayer;
import unnamed.Window;

public final class SplashScreen implements Screen, Runnable
{
  /**
   * Display time per logo in the units tick receives; its length is the number of logos, loaded as
   * /logo_0.png, /logo_1.png and so on.
   */
  private static final int logoDurations[] =
  {
    2000
  };
  private boolean busy;
  private GameHost canvas;
  private Image logo;
  private int logoIndex;
  private long elapsed;

  public SplashScreen(GameHost host)
  {
    this.busy = false;
    this.canvas = host;
  }

  public final void onShow()
  {
    this.logo = ImageManager.loadImage((new StringBuffer()).append("/logo_").append(this.logoIndex).append(".png").toString());
    (new Thread(this)).start();
  }

  public final void setOverlay(Window window) {}

  public final void clearOverlay() {}

  public final void handleKeyDown(int keyCode) {}

  public final void handleKeyUp(int keyCode)
  {
    // Key -6 turns SoundPlayer.logging on and key -7 turns it off.
    if(keyCode == -6)
    {
      SoundPlayer.logging = true;
      this.busy = false;
    }
    else if(keyCode == -7)
    {
      SoundPlayer.logging = false;
      this.busy = false;
    }

  }

  public final void onKeyRepeated(int keyCode) {}

  public final void paint(Graphics g)
  {
    g.setColor(16777215);
    g.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
    if(this.logo != null)
    {
      // Centres the logo, raised by Fonts.verticalOffset; subtraction binds before the shift, so a
      // 176-wide canvas and a 100-wide logo give x 38, and anchor 20 is TOP | LEFT.
      g.drawImage(this.logo, this.canvas.getWidth() - this.logo.getWidth() >> 1, (this.canvas.getHeight() - this.logo.getHeight() >> 1) - Fonts.verticalOffset, 20);
    }

  }

  public final void tick(long delta)
  {
    if(this.logoIndex < logoDurations.length)
    {
      this.elapsed += delta;
      // A logo stays until its time is exceeded; after the last one, the index equals the array
      // length and the last image stays drawn.
      if(this.elapsed > (long)logoDurations[this.logoIndex])
      {
        this.elapsed = 0L;
        ++this.logoIndex;
        if(this.logoIndex < logoDurations.length)
        {
          this.logo = ImageManager.loadImage((new StringBuffer()).append("/logo_").append(this.logoIndex).append(".png").toString());
        }
      }

    }
    else
    {
      // The switch waits for ImageLib.initialized, so a slow load keeps the final logo on screen.
      if(ImageLib.initialized)
      {
        this.canvas.setCanvasItem((Screen) (new MainMenuScreen(this.canvas, true)));
      }

    }
  }

  public final void run()
  {
    ImageLib.load();
  }

  public final void resetLayout() {}
}
