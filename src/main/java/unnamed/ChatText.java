package unnamed;

/**
 * Turns the markup of item, skill and event descriptions into a ValueStream for InfoPanel and
 * Tooltip: "[color=#rrggbb]" becomes the colour, "[/color]" the colour reset, "[img=id]" an image
 * record id, and everything else, unknown tags included, stays text.
 */
public final class ChatText {
	public static ValueStream parse(String markup) {
		ValueStream stream = new ValueStream();
		if (markup == null) {
			return stream;
		}
		int start = 0;
		int from = 0;
		int open;
		while ((open = markup.indexOf('[', from)) >= 0) {
			int close = markup.indexOf(']', open);
			// An unclosed '[' ends the scan; the rest stays text.
			if (close < 0) {
				break;
			}
			String tag = markup.substring(open + 1, close);
			Object value = null;
			if (tag.equals("/color")) {
				value = ValueStream.MARKER;
			} else if (tag.startsWith("color=#")) {
				try {
					// E.g. "[color=#ff0000]" gives 16711680. Bad hex leaves the tag as text.
					value = new Integer(Integer.parseInt(tag.substring(7), 16));
				} catch (NumberFormatException ex) {
					value = null;
				}
			} else if (tag.startsWith("img=") && tag.length() > 4) {
				value = new NamedValue(tag.substring(4));
			}
			if (value == null) {
				// Unknown tags stay in the pending text; the search resumes after this '[' so a
				// later '[' inside can still open a tag.
				from = open + 1;
				continue;
			}
			// Empty text pieces between tags are not added.
			if (open > start) {
				stream.add(markup.substring(start, open));
			}
			stream.add(value);
			start = from = close + 1;
		}
		if (start < markup.length()) {
			stream.add(markup.substring(start));
		}
		return stream;
	}
}
