/*
 * Holds a player's state flag, index, name, title, label, counter, slot and three long time
 * values, plus a ClientState and a VersionedKey. Every field starts with a value: 0, an empty
 * string or a fresh instance. So the object getters return non-null until a setter is passed null.
 * No field depends on another; each accessor reads or writes exactly one field, and slot is public
 * with no accessor.
 */
package unnamed;

/**
 * 玩家状态数据类。
 * 保存玩家当前的状态、名称、缓存引用和时间等信息。
 */
public final class PlayerData {
	/** 当前状态标识 */
	private int state = 0;
	
	/** 当前索引 */
	private int index = 0;
	
	/** 玩家角色名称 */
	private String name = "";
	
	/** 扩展状态缓冲区 */
	private ClientState buffer = new ClientState();
	
	/** 缓存引用 */
	private VersionedKey cacheEntry = new VersionedKey();
	
	/** 时间戳 */
	private long timestamp = 0L;
	
	/** 标题字符串 */
	private String title = "";
	
	/** 开始时间 */
	private long startTime = 0L;
	
	/** 通用计数器 */
	private int count = 0;
	
	/** 通用标签字符串 */
	private String label = "";
	
	/** 结束时间 */
	private long endTime = 0L;
	
	/** 槽位 */
	public int slot = 0;

	/** 
	 * 设置当前状态标识。
	 */
	public final void setState(int value) {
		// No checks are made; any int is stored.
		state = value;
	}

	/** 
	 * 获取当前状态标识。
	 */
	public final int getState() {
		return state;
	}

	/** 
	 * 设置玩家角色名称。
	 */
	public final void setName(String value) {
		name = value;
	}

	/** 
	 * 获取玩家角色名称。
	 */
	public final String getName() {
		return name;
	}

	/** 
	 * 设置开始时间。
	 */
	public final void setStartTime(long value) {
		startTime = value;
	}

	/** 
	 * 获取开始时间。
	 */
	public final long getStartTime() {
		return startTime;
	}

	/** 
	 * 设置通用计数器。
	 */
	public final void setCount(int value) {
		count = value;
	}

	/** 
	 * 获取通用计数器。
	 */
	public final int getCount() {
		return count;
	}

	/** 
	 * 设置标题字符串。
	 */
	public final void setTitle(String value) {
		title = value;
	}

	/** 
	 * 获取标题字符串。
	 */
	public final String getTitle() {
		return title;
	}

	/** 
	 * 获取扩展状态缓冲区。
	 */
	public final ClientState getBuffer() {
		return buffer;
	}

	/** 
	 * 设置扩展状态缓冲区。
	 */
	public final void setBuffer(ClientState value) {
		// The reference is stored as given, so this object and the caller share one ClientState.
		buffer = value;
	}

	/** 
	 * 获取缓存引用。
	 */
	public final VersionedKey getCacheEntry() {
		return cacheEntry;
	}

	/** 
	 * 设置缓存引用。
	 */
	public final void setCacheEntry(VersionedKey value) {
		// The same sharing applies to the VersionedKey; passing null makes getCacheEntry return
		// null.
		cacheEntry = value;
	}

	/** 
	 * 设置结束时间。
	 */
	public final void setEndTime(long value) {
		// Nothing here checks endTime against startTime.
		endTime = value;
	}

	/** 
	 * 获取结束时间。
	 */
	public final long getEndTime() {
		return endTime;
	}

	/** 
	 * 设置通用标签字符串。
	 */
	public final void setLabel(String value) {
		label = value;
	}

	/** 
	 * 获取通用标签字符串。
	 */
	public final String getLabel() {
		return label;
	}

	/** 
	 * 设置当前索引。
	 */
	public final void setIndex(int value) {
		index = value;
	}

	/** 
	 * 获取当前索引。
	 */
	public final long getIndex() {
		// The int field is widened to long on return; since setIndex takes an int, the value stays
		// in int range.
		return index;
	}

	/** 
	 * 获取时间戳。
	 */
	public final long getTimestamp() {
		return timestamp;
	}

	/** 
	 * 设置时间戳。
	 */
	public final void setTimestamp(long value) {
		timestamp = value;
	}
}
