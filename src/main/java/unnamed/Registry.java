package unnamed;

/**
 * Client-side table of every item description the server has sent, keyed by item id. The
 * windows look items up under several names (lookup, find, findItem, getItem); all are the same.
 */
public final class Registry {
	/**
	 * One table is shared by the whole client, so clear() empties it for every window.
	 */
	public static final Registry instance = new Registry();

	private final LongHashMap objects = new LongHashMap();

	public final Item lookup(long id) {
		return (Item) objects.get(id);
	}

	public final Item find(long id) {
		return lookup(id);
	}

	public final Item findItem(long id) {
		return lookup(id);
	}

	public final Item getItem(long id) {
		return lookup(id);
	}

	public final boolean contains(long id) {
		return objects.containsKey(id);
	}

	/**
	 * A later description of the same id replaces the earlier one.
	 */
	public final void register(Item item) {
		// A null item is ignored and leaves the table as it was.
		if (item != null) {
			objects.put(item.getItemId(), item);
		}
	}

	public final void clear() {
		objects.clear();
	}
}
