/*
 * Holds two rows of long keys with one slot per name in itemNames, and resolves a slot to a
 * StageCondition through Registry.instance.lookup. A negative key marks an empty slot, which is
 * what clearValue writes. A new catalog holds 0 in every slot, and 0 is not negative, so it is
 * passed to lookup.
 */
package unnamed;

public final class ItemCatalog
{
	public static final String[] itemNames;
	private long[][] values;

	public ItemCatalog()
	{
		values = new long[2][itemNames.length];
	}

	public final StageCondition getItem(byte paramByte1, byte paramByte2)
	{
		// Out-of-range indices return null here, while setValue and clearValue do no bounds checks
		// of their own.
		if ((paramByte1 >= 0) && (paramByte1 < values.length) && (paramByte2 >= 0) && (paramByte2 < values[paramByte1].length))
		{
			long l;
			if ((l = values[paramByte1][paramByte2]) < 0L) {
				return null;
			}
			return (StageCondition)Registry.instance.lookup(l);
		}
		return null;
	}

	public final void setValue(int paramInt1, int paramInt2, long paramLong)
	{
		values[paramInt1][paramInt2] = paramLong;
	}

	public final void clearValue(int paramInt1, int paramInt2)
	{
		values[paramInt1][paramInt2] = -1L;
	}

	static
	{
		// There are ten names, so each row of values has ten slots.
		itemNames=(new String[] { "Huy", "M\u0169 b\u1ea3o hi\u1ec3m", "Vai", "Qu\u1ea7n \u00e1o", "C\u00f4\u0309 tay", "Gi\u00e0y d\u00e9p", "Trang s\u1ee9c", "Chu\u00f4i ha\u0323t", "Ring", "Ring 2" });
	}
}
