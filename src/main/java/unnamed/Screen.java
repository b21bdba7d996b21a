package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A full-canvas screen driven by GameControl: shown, overlay window, key press/release/repeat,
 * paint, tick and size change.
 */
public interface Screen {
    void onShow();
    void setOverlay(Window w);
    void clearOverlay();
    void handleKeyDown(int keyCode);
    void handleKeyUp(int keyCode);
    void onKeyRepeated(int keyCode);
    void paint(Graphics g);
    void tick(long ms);
    void resetLayout();
}
