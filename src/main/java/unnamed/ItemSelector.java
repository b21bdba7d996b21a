package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Selectable list panel that paints a highlight bar under the selected line while it holds the
 * window focus.
 */
public final class ItemSelector extends InfoPanel
{
	private int selectedIndex;
	private int highlightColor = 5192507;
	private int itemCount;

	public ItemSelector(int paramInt1, int paramInt2, String paramString, int paramInt)
	{
		super(paramInt1, paramInt2, paramString, paramInt);
	}

	protected final void paint(Graphics paramGraphics, Window paramWindow)
	{
		if (paramWindow.getFocus() == this){
			paramGraphics.setColor(highlightColor);
			// Bar is inset 2 pixels and one lineHeight tall per row, so row 3 with lineHeight 12
			// starts at y=38.
			paramGraphics.fillRect(2, 2 + lineHeight * selectedIndex, getTextWidth(), lineHeight);
		}
		super.paint(paramGraphics, paramWindow);
	}

	public final void setFocused(boolean paramBoolean)
	{
	}

	public final boolean canFocus()
	{
		return true;
	}

	public final Rect getHighlightRect()
	{
		// Adds the same 2-pixel inset as paint so the invalidated area matches the drawn bar.
		return new Rect(getX(), getY() + lineHeight * selectedIndex + 2, getWidth(), lineHeight);
	}

	/**
	 * Returns true when the key is consumed; at either end a release is still consumed while a
	 * press is passed on.
	 */
	protected final boolean handleKey(long paramLong, int paramInt)
	{
		boolean bool = false;
		// upper half of the event word carries the press state
		int i = (int)(paramLong >> 32);
		switch (paramInt)
		{
		case 1: // up
			if (selectedIndex > 0)
			{
				if (i > 0)
				{
					selectedIndex -= 1;
					owner.ensureVisible(getHighlightRect());
				}
				bool = true;
			}
			else if (i != 1)
			{
				bool = true;
			}
			break;
		case 6: // down
			if (selectedIndex < itemCount - 1)
			{
				if (i > 0)
				{
					selectedIndex += 1;
					owner.ensureVisible(getHighlightRect());
				}
				bool = true;
			}
			else if (i != 1)
			{
				bool = true;
			}
			break;
		}
		return bool;
	}

	/**
	 * Appends the text as a line of its own, then grows the panel to fit all lines.
	 */
	public final void addLine(String line)
	{
		if (getText().length() > 0)
			appendText("\n");
		appendText(line);
		reflow();
		setHeight(getContentHeight());
	}

	protected final void setCount(int paramInt)
	{
		itemCount = paramInt;
		// Height is the text height plus 4, the 2-pixel inset on both sides.
		setHeight(lineHeight * itemCount + 4);
	}
}
