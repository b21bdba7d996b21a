package unnamed;

import java.util.Vector;

/**
 * State of the mail box shared by the mail windows and the reply handlers: the current page of
 * MailItems, the selected mail, the page number (width) and page count (pageIndex), and the draft
 * of the mail being read or written.
 */
public final class SelectionHolder {
	private static SelectionHolder instance;

	/**
	 * Holds MailItems only; getSelectedItem casts without checking.
	 */
	public Vector items = new Vector();
	public int selectedIndex;
	public int width;
	public int pageIndex;
	public BattleSlots dataStore = new BattleSlots();

	public static SelectionHolder getInstance() {
		// Created on the first call, with no locking around it.
		if (instance == null) {
			instance = new SelectionHolder();
		}
		return instance;
	}

	/**
	 * The selected mail, or null when the index is outside the current page.
	 */
	public final MailItem getSelectedItem() {
		// This also covers a negative index, so -1 can mean nothing is selected.
		if (selectedIndex < 0 || selectedIndex >= items.size()) {
			return null;
		}
		return (MailItem) items.elementAt(selectedIndex);
	}
}
