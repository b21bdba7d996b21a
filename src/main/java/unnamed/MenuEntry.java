package unnamed;

/**
 * 菜单项数据类。
 * 表示菜单中的一个菜单项。
 */
public final class MenuEntry extends Item
{
	/** 是否显示 */
	private boolean visible;
	
	/** 排序顺序 */
	private int sortOrder;
	
	/** 菜单项显示文本 */
	private String title;

	/**
	 * 获取菜单项显示文本。
	 * @return 菜单项显示文本
	 */
	public final String getTitle()
	{
		// Null until set. This has its own sortOrder field, separate from the ShopItem field that
		// ItemData renumbers.
		return title;
	}

	/**
	 * 设置菜单项显示文本。
	 * @param var  菜单项显示文本
	 */
	public final void setTitle( String var )
	{
		title = var;
	}

	/**
	 * 设置是否显示。
	 * @param var  是否显示
	 */
	public final void setVisible( boolean var )
	{
		visible = var;
	}

	/**
	 * 获取是否显示。
	 * @return 是否显示
	 */
	public final boolean isVisible()
	{
		return visible;
	}

	/**
	 * 获取排序顺序。
	 * @return 排序顺序
	 */
	public final int getSortOrder()
	{
		return sortOrder;
	}

	/**
	 * 设置排序顺序。
	 * @param var  排序顺序
	 */
	public final void setSortOrder( int var )
	{
		sortOrder = var;
	}
}
