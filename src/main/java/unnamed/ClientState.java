/*
 * Holds a level, name and timestamp with plain accessors; until set, the timestamp reads -1, the
 * name is empty and the level is 0.
 */
package unnamed;

public final class ClientState {
	private int level = 0;
	private String name = "";
	private long timestamp = -1L;

	public final long getTimestamp() {
		return this.timestamp;
	}

	public final void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public final String getName() {
		return this.name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final int getLevel() {
		return this.level;
	}

	public final void setLevel(int level) {
		this.level = level;
	}
}
