package unnamed;

/**
 * Callback of an ItemGrid: answers the tooltip text and value of a slot, whether a slot is
 * marked, and receives the menu action chosen for a slot.
 */
public interface ItemEventHandler {
	/**
	 * Receives the menu action picked for slot index of source.
	 */
	void onEvent(ItemSource source, int index, String action);

	String getLabel(TimerState slot);

	Object getValue(TimerState slot);

	boolean canApply(TimerState slot);
}
