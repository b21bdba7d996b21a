/*
 * Callback that receives the component which raised a click or a choice.
 */
package unnamed;

public interface ClickListener {
	void handleEvent(final Component component);
}
