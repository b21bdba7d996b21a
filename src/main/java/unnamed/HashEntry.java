package unnamed;

/**
 * One LongHashMap entry: the spread hash, the long key, the value and the next entry of the bucket.
 */
public final class HashEntry {
	final int hash;
	final long key;
	public Object value;
	public HashEntry next;

	HashEntry(int hash, long key, Object value, HashEntry next) {
		this.hash = hash;
		this.key = key;
		this.value = value;
		this.next = next;
	}

	public final long getKey() {
		return this.key;
	}

	public final Object getValue() {
		return this.value;
	}

	public final HashEntry getNext() {
		return this.next;
	}
}
