/*
 * A placeholder entry that ignores selection, draws the shared logo, shows a fixed label and
 * reports flag −1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class UnsetItem extends Renderable {
    public final void onSelect(GameHost renderer, int touchY) {
    }

    public final String toString() {
        return "未设定";
    }

    public final void draw(Graphics g, int width, int height) {
        UiHelper.drawLogo(g, width, height);
    }

    public final int getFlag() {
        return -1;
    }
}
