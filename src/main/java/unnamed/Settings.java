/*
 * Plain holder of one entry's rank, nickname, email, score, enabled flag, item records, page,
 * offset and visibility. It has a getter and setter for each field and checks no values.
 */
package unnamed;

public final class Settings
{
	private int rank;
	private String nickname;
	private String email;
	private int score;
	private boolean enabled;
	private ItemRecord2[] items;
	private int page;
	private int offset;
	private boolean visible;

	/**
	 * Starts on page 0, at offset 0 and visible. Rank and score start at 0, enabled is false, and
	 * the strings and items are null.
	 */
	public Settings()
	{
		page = 0;
		offset = 0;
		visible = true;
	}

	public final int getRank()
	{
		return rank;
	}

	public final void setRank(int paramInt)
	{
		rank = paramInt;
	}

	public final String getNickname()
	{
		return nickname;
	}

	public final void setNickname(String paramString)
	{
		nickname = paramString;
	}

	public final int getScore()
	{
		return score;
	}

	public final void setScore(int paramInt)
	{
		score = paramInt;
	}

	public final boolean isEnabled()
	{
		return enabled;
	}

	public final void setEnabled(boolean paramBoolean)
	{
		enabled = paramBoolean;
	}

	public final String getEmail()
	{
		return email;
	}

	public final void setEmail(String paramString)
	{
		email = paramString;
	}

	public final ItemRecord2[] getItems()
	{
		return items;
	}

	public final void setItems(ItemRecord2[] paramArrayOfItemRecord2)
	{
		// Stores the caller's array itself, so later changes to that array show through getItems.
		items = paramArrayOfItemRecord2;
	}

	public final int getPage()
	{
		return page;
	}

	public final void setPage(int paramInt)
	{
		page = paramInt;
	}

	public final int getOffset()
	{
		return offset;
	}

	public final void setOffset(int paramInt)
	{
		offset = paramInt;
	}

	public final boolean isVisible()
	{
		return visible;
	}

	public final void setVisible(boolean paramBoolean)
	{
		visible = paramBoolean;
	}
}
