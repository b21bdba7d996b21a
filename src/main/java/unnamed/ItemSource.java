/*
 * Exposes an array of TimerState items to its callers.
 */
package unnamed;

public interface ItemSource {
	TimerState[] getItems();
}
