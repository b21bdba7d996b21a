package unnamed;

/**
 * 数组表数据结构。
 * 保存三组short数组和一组byte类型数组。
 */
public final class ArrayTable
{
	/** X坐标数组 */
	public short[] xCoords;
	
	/** Y坐标数组 */
	public short[] yCoords;
	
	/** Z坐标数组 */
	public short[] zCoords;
	
	/** 类型数组 */
	public byte[] kinds;

	/**
	 * 默认构造函数。
	 */
	public ArrayTable()
	{
	}

	/**
	 * 构造数组表。
	 * @param xCoords X坐标数组
	 * @param yCoords Y坐标数组
	 * @param zCoords Z坐标数组
	 * @param kinds 类型数组
	 */
	public ArrayTable( short[] xCoords, short[] yCoords, short[] zCoords, byte[] kinds )
	{
		this.xCoords = xCoords;
		this.yCoords = yCoords;
		this.zCoords = zCoords;
		this.kinds = kinds;
	}

	/**
	 * 从二进制数据读取数组。
	 * @param data 二进制数据
	 * @param start 起始位置
	 * @return 读取后的位置
	 */
	public final int readArrays( byte[] data, int start )
	{
		// The layout is a 2-byte count followed by 7-byte records (x, y, z shorts, then a kind
		// byte). A count of 3 uses 23 bytes in total. A negative count throws.
		int count = ResourcePack.readShort(data, start);
		start += 2;
		xCoords = new short[count];
		yCoords = new short[count];
		zCoords = new short[count];
		kinds = new byte[count];
		for (int i = 0; i < count; i++) {
			xCoords[i] = ResourcePack.readShort(data, start);
			start += 2;
			yCoords[i] = ResourcePack.readShort(data, start);
			start += 2;
			zCoords[i] = ResourcePack.readShort(data, start);
			start += 2;
			kinds[i] = data[start++];
		}
		// Returns the offset just past the last record, so the caller can continue reading from
		// there.
		return start;
	}
}
