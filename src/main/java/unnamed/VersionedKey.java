package unnamed;

/**
 * 版本化键数据类。
 * 保存一个键和它的版本号。
 */
public final class VersionedKey
{
	/** 资源键 */
	private String key = "";
	
	/** 资源版本，默认为-1 */
	private long version = -1L;

	/**
	 * 获取资源版本。
	 * @return 资源版本
	 */
	public final long getVersion()
	{
		// -1 is the value before any version has been set.
		return version;
	}

	/**
	 * 设置资源版本。
	 * @param var  资源版本
	 */
	public final void setVersion( long var )
	{
		version = var;
	}

	/**
	 * 获取资源键。
	 * @return 资源键
	 */
	public final String getKey()
	{
		return key;
	}

	/**
	 * 设置资源键。
	 * @param var  资源键
	 */
	public final void setKey( String var )
	{
		// The key defaults to an empty string, not null.
		key = var;
	}
}
