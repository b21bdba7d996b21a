package unnamed;

/**
 * 物品配置数据类。
 * 包含物品的各项属性信息。
 */
public final class ItemData
{
	/** 数据类型标识 */
	protected int kind;
	
	/** 分类标题 */
	private String caption = "";
	
	/** 等级 */
	private int level;
	
	/** 颜色划分的阈值数组 */
	private short[] thresholds = new short[5];
	
	/** 图标路径 */
	private String iconPath = "";
	
	/** 标记 */
	private byte flag;
	
	/** 代号 */
	private String code = "";
	
	/** 别名 */
	private String alias = "";
	
	/** 排名 */
	private int rank;
	
	/** 花费 */
	private int cost;
	
	/** 提示 */
	private String hint = "";
	
	/** 说明 */
	private String detail = "";
	
	/** 来源 */
	private String source = "";
	
	/** 附加信息 */
	private String extra = "";
	
	/** 标签 */
	private String tag = "";
	
	/** 能力值 */
	private int power;
	
	/** 范围 */
	private int range;
	
	/** 速度 */
	private int speed;
	
	/** 时间戳数组 */
	private long[] timestamps = new long[0];
	
	/** 数据数组 */
	private byte[] data = new byte[0];
	
	/** 名称数组 */
	private String[] names = new String[0];
	
	/** ID数组 */
	private int[] ids = new int[0];

	/** 条目列表 */
	protected ShopItem[] entries = new ShopItem[0];

	/** The item id the task is about (fetched into the Registry when missing), -1 for none. */
	private long templateId = -1L;

	public final long getTemplateId()
	{
		return templateId;
	}

	public final void setTemplateId( long var )
	{
		templateId = var;
	}

	/**
	 * 获取数据类型标识。
	 * @return 数据类型标识
	 */
	public final int getKind()
	{
		return kind;
	}

	/**
	 * 设置数据类型标识。
	 * @param var  数据类型标识
	 */
	public final void setKind( int var )
	{
		kind = var;
	}

	/**
	 * 获取分类标题。
	 * @return 分类标题
	 */
	public final String getCaption()
	{
		return caption;
	}

	/**
	 * 设置分类标题。
	 * @param var  分类标题
	 */
	public final void setCaption( String var )
	{
		caption = var;
	}

	/**
	 * 获取等级。
	 * @return 等级
	 */
	public final int getLevel()
	{
		return level;
	}

	/**
	 * 设置等级。
	 * @param var  等级
	 */
	public final void setLevel( int var )
	{
		level = var;
	}

	/**
	 * 设置颜色阈值。
	 * @param var  阈值数组
	 */
	public final void setThresholds( short[] var )
	{
		// The array is stored as given. colorForLevel needs at least 5 elements, or it throws
		// ArrayIndexOutOfBoundsException.
		thresholds = var;
	}

	/**
	 * 获取图标路径。
	 * @return 图标路径
	 */
	public final String getIconPath()
	{
		return iconPath;
	}

	/**
	 * 设置图标路径。
	 * @param var  图标路径
	 */
	public final void setIconPath( String var )
	{
		iconPath = var;
	}

	/**
	 * 获取标记。
	 * @return 标记
	 */
	public final byte getFlag()
	{
		return flag;
	}

	/**
	 * 设置标记。
	 * @param var  标记
	 */
	public final void setFlag( byte var )
	{
		flag = var;
	}

	/**
	 * 获取代号。
	 * @return 代号
	 */
	public final String getCode()
	{
		return code;
	}

	/**
	 * 设置代号。
	 * @param var  代号
	 */
	public final void setCode( String var )
	{
		code = var;
	}

	/**
	 * 获取别名。
	 * @return 别名
	 */
	public final String getAlias()
	{
		return alias;
	}

	/**
	 * 设置别名。
	 * @param var  别名
	 */
	public final void setAlias( String var )
	{
		alias = var;
	}

	/**
	 * 获取排名。
	 * @return 排名
	 */
	public final int getRank()
	{
		return rank;
	}

	/**
	 * 设置排名。
	 * @param var  排名
	 */
	public final void setRank( int var )
	{
		rank = var;
	}

	/**
	 * 获取花费。
	 * @return 花费
	 */
	public final int getCost()
	{
		return cost;
	}

	/**
	 * 设置花费。
	 * @param var  花费
	 */
	public final void setCost( int var )
	{
		cost = var;
	}

	/**
	 * 获取说明。
	 * @return 说明
	 */
	public final String getDetail()
	{
		return detail;
	}

	/**
	 * 设置说明。
	 * @param var  说明
	 */
	public final void setDetail( String var )
	{
		detail = var;
	}

	/**
	 * 获取提示。
	 * @return 提示
	 */
	public final String getHint()
	{
		return hint;
	}

	/**
	 * 设置提示。
	 * @param var  提示
	 */
	public final void setHint( String var )
	{
		hint = var;
	}

	/**
	 * 获取来源。
	 * @return 来源
	 */
	public final String getSource()
	{
		return source;
	}

	/**
	 * 设置来源。
	 * @param var  来源
	 */
	public final void setSource( String var )
	{
		source = var;
	}

	/**
	 * 获取附加信息。
	 * @return 附加信息
	 */
	public final String getExtra()
	{
		return extra;
	}

	/**
	 * 设置附加信息。
	 * @param var  附加信息
	 */
	public final void setExtra( String var )
	{
		extra = var;
	}

	/**
	 * 获取标签。
	 * @return 标签
	 */
	public final String getTag()
	{
		return tag;
	}

	/**
	 * 设置标签。
	 * @param var  标签
	 */
	public final void setTag( String var )
	{
		tag = var;
	}

	/**
	 * 获取范围。
	 * @return 范围
	 */
	public final int getRange()
	{
		return range;
	}

	/**
	 * 设置范围。
	 * @param var  范围
	 */
	public final void setRange( int var )
	{
		range = var;
	}

	/**
	 * 获取速度。
	 * @return 速度
	 */
	public final int getSpeed()
	{
		return speed;
	}

	/**
	 * 设置速度。
	 * @param var  速度
	 */
	public final void setSpeed( int var )
	{
		speed = var;
	}

	/**
	 * 获取时间戳数组。
	 * @return 时间戳数组
	 */
	public final long[] getTimestamps()
	{
		return timestamps;
	}

	/**
	 * 设置时间戳数组。
	 * @param var  时间戳数组
	 */
	public final void setTimestamps( long[] var )
	{
		timestamps = var;
	}

	/**
	 * 获取数据数组。
	 * @return 数据数组
	 */
	public final byte[] getData()
	{
		return data;
	}

	/**
	 * 设置数据数组。
	 * @param var  数据数组
	 */
	public final void setData( byte[] var )
	{
		data = var;
	}

	/**
	 * 获取名称数组。
	 * @return 名称数组
	 */
	public final String[] getNames()
	{
		return names;
	}

	/**
	 * 设置名称数组。
	 * @param var  名称数组
	 */
	public final void setNames( String[] var )
	{
		names = var;
	}

	/**
	 * 获取ID数组。
	 * @return ID数组
	 */
	public final int[] getIds()
	{
		return ids;
	}

	/**
	 * 设置ID数组。
	 * @param var  ID数组
	 */
	public final void setIds( int[] var )
	{
		ids = var;
	}

	/**
	 * 获取条目列表。
	 * @return 条目列表
	 */
	public final ShopItem[] getEntries()
	{
		return entries;
	}

	/**
	 * 设置条目列表。
	 * @param var  条目列表
	 */
	public final void setEntries( ShopItem[] var )
	{
		// The caller's array is kept, not copied. A null array throws here, after the field has
		// already been set.
		entries = var;
		// 更新ShopItem的sortOrder索引
		for (int i = 0; i < var.length; i++) {
			var[i].sortOrder = i;
		}
	}

	/**
	 * 根据数值所在的阈值区间返回颜色。
	 * @param var  数值
	 * @return 对应颜色
	 */
	public final int colorForLevel( int var )
	{
		// thresholds[0] is never read. Indexes 1 to 4 must ascend, e.g. with {0,10,20,30,40} a
		// value of 25 gives 0xfff111. With the default all-zero array, negative values give red
		// and every other value gives grey.
		if (var < thresholds[1])
		{
			return 0xff0000;
		}
		if (var < thresholds[2])
		{
			return 0xeb6100;
		}
		if (var < thresholds[3])
		{
			return 0xfff111;
		}
		if (var < thresholds[4])
		{
			return 0x00ff00;
		}

		return 0x959595;
	}

	/**
	 * 获取能力值。
	 * @return 能力值
	 */
	public final int getPower()
	{
		return power;
	}

	/**
	 * 设置能力值。
	 * @param var  能力值
	 */
	public final void setPower( int var )
	{
		power = var;
	}
}
