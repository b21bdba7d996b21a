/*
 * Declares a selection callback that takes a Window, and a paint call that takes a Graphics, four
 * ints and a flag.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract interface Renderable2
{
	public abstract void onSelect(Window paramWindow);

	public abstract void paintRegion(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4, boolean paramBoolean);
}
