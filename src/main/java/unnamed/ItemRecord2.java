/*
 * A mutable record of an item's level, name, damage, type byte and count, with one plain setter
 * per public field and no checks.
 */
package unnamed;

public final class ItemRecord2 {

	public int level;
	public String name;
	public int damage;
	public byte type;
	public int count;

	public final void setLevel(final int level) {
		this.level = level;
	}

	public final void setName(final String name) {
		this.name = name;
	}

	public final void setDamage(final int damage) {
		this.damage = damage;
	}

	public final void setType(final byte type) {
		this.type = type;
	}

	public final void setCount(final int count) {
		this.count = count;
	}
}
