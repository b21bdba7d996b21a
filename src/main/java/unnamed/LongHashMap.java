/*
 * Maps long keys to objects in a chained hash table whose bucket count is a power of two, starting
 * at 16 and doubling as entries grow. Every lookup mixes the key with hash(), masks the result to
 * one bucket and walks that chain, matching the cached hash first and then the key.
 */
package unnamed;

/**
 * 哈希键值映射
 */
public final class LongHashMap {
	private ObjectPool entries = new ObjectPool();
	private transient LinkNode[] buckets;
	private transient int size;
	private boolean resizing = false;
	private int threshold;
	private int loadFactor = 75;

	public LongHashMap() {
        threshold = 16 * loadFactor / 100;
        buckets = new LinkNode[16];
	}

	/**
	 * Folds high bits into low ones so the mask still sees them; key 16 becomes 16 ^ 1 = 17 and
	 * lands in bucket 1 of 16 instead of bucket 0.
	 */
	private static int hash(long key) {
		key ^= (key >>> 20) ^ (key >>> 12);
		return (int) (key ^ (key >>> 7) ^ (key >>> 4));
	}

	public final void clear() {
		LinkNode[] buckets = this.buckets;
		for (int i = 0; i < buckets.length; i++) {
			buckets[i] = null;
		}
		size = 0;
	}

	/**
	 * Returns null both for a missing key and for a key stored with a null value; containsKey
	 * tells the two apart.
	 */
	public final Object get(long key) {
		int hash = hash(key);
		LinkNode[] buckets = this.buckets;
		for (LinkNode e = buckets[hash & (this.buckets.length - 1)]; e != null; e = e.next) {
			if (e.hash == hash && e.key == key) {
				return e.value;
			}
		}
		return null;
	}

	public final boolean containsKey(long key) {
		int hash = hash(key);
		LinkNode[] buckets = this.buckets;
		for (LinkNode e = buckets[hash & (this.buckets.length - 1)]; e != null; e = e.next) {
			if (e.hash == hash && e.key == key) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Replaces and returns the old value when the key exists; otherwise links a new node at the
	 * head of its chain and returns null.
	 */
	public final Object put(long key, Object value) {
		int hash = hash(key);
		LinkNode[] buckets;
		int i = hash & (buckets = this.buckets).length - 1;


		for (LinkNode e = buckets[i]; e != null; e = e.next) {
			if (e.hash == hash && e.key == key) {
				Object oldValue = e.value;
				e.value = value;
				return oldValue;
			}
		}
		buckets = this.buckets;
		buckets[i] = new LinkNode(hash, key, value, buckets[i]);
		// The post-increment compares the size before this insert, so with 16 buckets and a
		// threshold of 12 the 13th new key grows the table to 32 buckets with a threshold of 24.
		if (this.size++ >= this.threshold) {
            /// 重哈希表
            int newCapacity  = 2 * buckets.length;
            // At 2^30 buckets the table stops growing, and the threshold is raised so this branch
            // is not entered again.
            if (buckets.length == (1 << 30)) {
                threshold = Integer.MAX_VALUE;
            } else {
                LinkNode[] newTable = new LinkNode[newCapacity];
                LinkNode[] oldTable = buckets;
                LinkNode[] newTab = newTable;
                int newCap = newTab.length;
                for (int j = 0; j < oldTable.length; ++j) {
                    LinkNode e;
                    if ((e = oldTable[j]) != null) {
                        oldTable[j] = null;
                        do {
                            LinkNode next = e.next;
                            // Each node is re-indexed from its stored hash and pushed onto the
                            // head of its new chain, which reverses the order within a chain.
                            i = e.hash & (newCap - 1);
                            e.next = newTab[i];
                            newTab[i] = e;
                            e = next;
                        } while (e != null);
                    }
                }
                this.buckets = newTable;
                threshold = newCapacity * loadFactor / 100;
            }
		}
		return null;
	}

	/**
	 * The unlinked node keeps its next pointer, which lets SkillCaster.update remove entries while
	 * it walks the buckets.
	 */
	public final Object remove(long key) {
		int hash = hash(key);
		LinkNode[] buckets;
		int i = hash & (buckets = this.buckets).length - 1;

		LinkNode last;
		LinkNode e = last = buckets[i];
		while (true) {
			if (e == null) {
				e = null;
				break;
			}
			LinkNode next = e.next;
			if (e.hash == hash && e.key == key) {
				this.size--;
				if (last == e) {
					this.buckets[i] = next;
				} else {
					last.next = next;
				}
				break;
			}
			last = e;
			e = next;
		}
		LinkNode found = e;

        if (e == null) {
			return null;
		}

		return found.value;
	}

	/**
	 * Hands out the live array itself, which SkillCaster walks directly.
	 */
	public final LinkNode[] getBuckets() {
		return this.buckets;
	}
}
