package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Views hosted by a Window; setOwner hands over that window.
 */
public interface Screen {
    void show();
    void hide();
    void setOwner(Window owner);
    void setWidth(int width);
    void setHeight(int height);
    void setScrollOffset(int offset);
    void paint(Graphics g);
    void handleKey(long key);
    void update();
}
