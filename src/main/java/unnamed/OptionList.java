/*
 * Single-row selector that shows one string from a list, with an optional title before it and
 * arrow images around it. Keys 2 and 5 cycle the index with wrap-around and notify the listener;
 * the focused state draws a highlight tile.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class OptionList extends Component {
	private ClickListener listener;
	/**
	 * Must stay within 0..items.size()-1 while items exist, because paint reads elementAt with it
	 * directly.
	 */
	private int selectedIndex;
	private int offset;
	private boolean arrowsVisible;
	private String title;
	private int titleWidth;
	private Vector items;
	public TextWidget scroller;
	public int valueColor;
	public String valueText;

	public OptionList(final String title, final String[] array, final ClickListener listener) {
		this.arrowsVisible = true;
		this.items = new Vector();
		this.valueColor = 16777215;
		this.valueText = "";
		this.title = title;
		if (title != null) {
			// The title width includes 5 pixels of padding and is used to shift the value right of
			// centre.
			this.titleWidth = Fonts.font.stringWidth(title) + 5;
		}
		this.listener = listener;
		if (array != null) {
			this.addItems(array);
		}
	}

	public OptionList(final int n, final int n2, final int n3, final int n4, final ClickListener listener) {
		super(n, n2, n3, n4);
		this.arrowsVisible = true;
		this.items = new Vector();
		this.valueColor = 16777215;
		this.valueText = "";
		this.listener = listener;
	}

	public final void setOffset(final int offset) {
		this.offset = offset;
	}

	public final int getOffset() {
		return this.offset;
	}

	public final void addItem(final String s) {
		this.items.addElement(s);
	}

	public final void addItems(final String[] array) {
		for (int i = 0; i < array.length; ++i) {
			this.items.addElement(array[i]);
		}
	}

	public final int getSelectedIndex() {
		return this.selectedIndex;
	}

	public final void setSelectedIndex(final int selectedIndex) {
		this.selectedIndex = selectedIndex;
		if (this.listener != null) {
			this.listener.handleEvent(this);
		}
	}

	/**
	 * Returns false for an empty list and for codes 1 and 6 so the parent can handle them; every
	 * other code counts as consumed.
	 */
	protected final boolean handleKey(final long l, final int n) {
		if (this.items == null || this.items.size() == 0) {
			return false;
		}
		// Cycling happens only when the high word is positive.
		final int n2 = (int) (l >> 32);
		boolean b = true;
		switch (n) {
		case 1:
		case 6: {
			b = false;
			break;
		}
		case 2: {
			if (n2 > 0) {
				if (this.selectedIndex > 0) {
					--this.selectedIndex;
				} else {
					// Example: with 3 items at index 0, code 2 wraps to index 2.
					this.selectedIndex = this.items.size() - 1;
				}
				if (this.listener != null) {
					this.listener.handleEvent(this);
				}
				break;
			}
			break;
		}
		case 5: {
			if (n2 > 0) {
				if (this.selectedIndex < this.items.size() - 1) {
					++this.selectedIndex;
				} else {
					this.selectedIndex = 0;
				}
				if (this.listener != null) {
					this.listener.handleEvent(this);
				}
				break;
			}
			break;
		}
		}
		return b;
	}

	public final void setArrowsVisible(final boolean arrowsVisible) {
		this.arrowsVisible = arrowsVisible;
	}

	/**
	 * Hiding the arrows also makes the list unfocusable.
	 */
	public final boolean canFocus() {
		return this.arrowsVisible;
	}

	public final void paint(final Graphics graphics, final Window window) {
		if (this.items == null || this.items.size() == 0) {
			return;
		}
		final Object label = this.items.elementAt(this.selectedIndex);
		int n = 0;
		int n2 = 0;
		final Graphics g = graphics;
		final String str = (String) label;
		// Half the value width plus 8 pixels is how far each arrow sits from the value's centre.
		n = Fonts.font.stringWidth(str) / 2 + 8;
		final int n3 = n;
		if (this.getWindow().getFocus() == this) {
			g.setColor(5197619);
			g.fillRect(n2, 0, this.getWidth(), this.getHeight());
			ResourceManager.getInstance().getTile(this.getWindow().getStyle(), 0, 1).paintAt(n2, 0, this.getWidth(), this
					.getHeight(), g);
		}
		g.setColor(16776959);
		if (this.titleWidth != 0) {
			graphics.drawString(this.title, n2 + this.getWidth() / 2 - this.titleWidth
					/ 2, 0 + (this.getHeight() - Fonts.lineHeight) / 2, 17);
		}
		g.setColor(this.valueColor);
		// Anchor 17 (TOP|HCENTER) centres the value at half the width plus half the title width.
		g.drawString(str, n2 + this.getWidth() / 2 + this.titleWidth / 2, 0 + (this.getHeight() - Fonts.lineHeight) / 2,
				17);
		if (this.arrowsVisible && this.items.size() > 1) {
			graphics.drawImage(ImageLib.teamLrImage, n2 + this.getWidth() / 2 + this.titleWidth / 2 - n3, 0 + this.getHeight() / 2, 3);
			ImageManager.drawImageRegion(ImageLib.teamLrImage, graphics, n2 + this.getWidth() / 2 + this.titleWidth / 2 + n3 - ImageLib
					.teamLrImage.getWidth() / 2, 0 + this.getHeight() / 2 - ImageLib
					.teamLrImage.getHeight() / 2, 2);
		}
	}

	/**
	 * Gaining focus makes the linked scroller focusable, and losing focus undoes it.
	 */
	protected final void onFocusGained() {
		if (this.scroller != null) {
			this.scroller.focusable = true;
		}
	}

	protected final void onFocusLost() {
		if (this.scroller != null) {
			this.scroller.focusable = false;
		}
	}

	public final void clearItems() {
		this.items.removeAllElements();
		// Resetting to 0 keeps the index valid for items added later.
		this.selectedIndex = 0;
	}
}
