package unnamed;

/**
 * An image reference inside a ValueStream; text is the image record id.
 */
public final class NamedValue {
	/**
	 * Not final, so the image record id can be reassigned after construction.
	 */
	public String text;

	public NamedValue(String text) {
		this.text = text;
	}
}
