package unnamed;

/**
 * Mutable record of a name, a value, a type byte and a count, with equality decided by name alone.
 */
public final class NamedValue2 {
	
	public final String getName() {
		return name;
	}
	
	public final void setName(String name) {
		this.name = name;
	}
	
	public final long getValue() {
		return value;
	}
	
	public final void setValue(long value) {
		this.value = value;
	}
	
	public final byte getType() {
		return type;
	}
	
	public final void setType(byte type) {
		this.type = type;
	}
	
	public final long getCount() {
		return count;
	}
	
	public final void setCount(long count) {
		this.count = count;
	}

	// two entries are equal when their names match
	public final boolean equals(Object obj) {
		if (obj == this) return true;
		if (obj instanceof NamedValue2) {
			// Uses a case-sensitive String.equals on the names; value, type and count are ignored.
			return ((NamedValue2) obj).name.equals(this.name);
		}
		return false;
	}
	protected String name;
	protected long value = 0;
	protected byte type;
	protected long count;
	long expiresAt = 0;
	long lastUpdated = 0;
}
