/*
 * Map unit of kind 1 that tracks timed effects and bonus animations and decides how it relates to
 * another unit. update advances movement and notifications and moves to state 4 once hp is 0 or
 * below. In state 4 it clears all effects and status flags and returns. Otherwise it stops while
 * frozen or stunned, runs the SkillCaster monitor, and removes expired effects when more than 500
 * has passed on Clock.now since the last sweep. attackWith returns 0, 1 or 2 depending on map
 * mode, clan and faction.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class Structure extends Actor implements Combatant
{
	private transient NotificationStack stats = new NotificationStack();

	public transient SkillCaster monitor;
	private boolean selected;
	private Vector effects;
	/**
	 * Holds the Clock.now value of the last expiry sweep. Starting at 0 means the first update
	 * sweeps once Clock.now is above 500.
	 */
	private long lastCleanup = 0L;
	private Vector bonuses = new Vector();

	public Structure()
	{
		monitor = new SkillCaster(this);
		effects = new Vector();
	}

	public final int getEffectCount()
	{
		return effects.size();
	}

	public final CountdownInfo getEffect(int paramInt)
	{
		synchronized (effects)
		{
			if ((paramInt < 0) || (paramInt >= effects.size())) {
				return null;
			}
			return (CountdownInfo)effects.elementAt(paramInt);
		}
	}

	public final NotificationStack getStats()
	{
		return stats;
	}

	public final void update(App paramGameState)
	{
		this.updatePosition();
		if (this.getTrack() != null) {
			this.moveAlongTrack();
		}
		stats.update();
		// state 4 means dead
		if ((this.state != 4) && (this.hp <= 0))
		{
			this.stop();
			this.state = 4;
			this.stateTime = 0;
		}
		if (this.state == 4)
		{
			effects.removeAllElements();
			this.setStunned(false);
			this.setCasting(false);
			this.setPoisoned(false);
			this.setBurning(false);
			this.setFrozen(false);
			this.setActionId((byte)-1);
			return;
		}
		if ((this.isFrozen()) || (this.isStunned())) {
			this.stop();
		}
		monitor.update(paramGameState);
		long l;
		if ((l = Clock.now()) - lastCleanup > 500L)
		{
			lastCleanup = l;
			// Walks backwards so that removeElementAt does not shift entries not yet visited. Null
			// entries are skipped and kept.
			for (int i = effects.size() - 1; i >= 0; i--)
			{
				CountdownInfo localCountdownInfo;
				if (((localCountdownInfo = (CountdownInfo)effects.elementAt(i)) != null) && (localCountdownInfo.getExpireTime() <= l)) {
					effects.removeElementAt(i);
				}
			}
		}
	}

	public final byte getKind()
	{
		return 1;
	}

	public final void setSpeed(short paramShort)
	{
		this.speed = paramShort;
		if (movePath != null) {
			// Re-plans the rest of the path from the current x and y at the new speed, passing
			// 2000 as extra time added to the track's end.
			this.movePath.advance(this.speed, this.x, this.y, 2000L);
		}
	}

	/**
	 * Returns 2 when compared with itself. In map mode 0, against another Structure it returns 2
	 * if that one is also in mode 0, 1 if its faction is 0, and 0 otherwise; any Player2 gives 0.
	 */
	public final int attackWith(MapUnit paramMapUnit)
	{
		if (paramMapUnit == this) {
			return 2;
		}
		Player2 localObject2;
		if (this.getMapMode() == 0)
		{
			if (paramMapUnit instanceof Structure)
			{
				Structure localObject1;
				if ((localObject1 = (Structure)paramMapUnit).getMapMode() == 0) {
					return 2;
				}
				if (localObject1.getFaction() == 0) {
					return 1;
				}
				return 0;
			}
			if (paramMapUnit instanceof Player2) {
				return 0;
			}
		}
		else if (this.getMapMode() == 1)
		{
			// In mode 1, against a Structure it returns 0 if the other is in mode 0. If this unit
			// is in a clan, the same clan id gives 2, a clan id of 0 on either side gives 1, and
			// anything else gives 0. If it is not in a clan, faction 0 gives 1, a different
			// faction gives 0, and the same faction gives 2.
			if (paramMapUnit instanceof Structure)
			{
				Structure localObject1;
				if ((localObject1 = (Structure)paramMapUnit).getMapMode() == 0) {
					return 0;
				}
				if (this.isInClan())
				{
					if (this.getClanId() == localObject1.getClanId()) {
						return 2;
					}
					if (localObject1.getClanId() == 0) {
						return 1;
					}
					if (this.getClanId() == 0) {
						return 1;
					}
					return 0;
				}
				if (localObject1.getFaction() == 0) {
					return 1;
				}
				if (localObject1.getFaction() != this.getFaction()) {
					return 0;
				}
				return 2;
			}
			// Against a Player2, the player's own attackWith on this unit is checked first, and 0
			// there gives 0 here. Otherwise clan ids or the owner's faction decide, and a
			// different faction gives 1 only when this unit's faction is 1.
			if ((paramMapUnit instanceof Player2))
			{
				if ((localObject2 = (Player2)paramMapUnit).attackWith(this) == 0) {
					return 0;
				}
				if (this.isInClan())
				{
					if (this.getClanId() == localObject2.getOwnerClanId()) {
						return 2;
					}
					if (this.getClanId() == 0) {
						return 1;
					}
					return 0;
				}
				if (localObject2.getOwnerFaction() == this.getFaction()) {
					return 2;
				}
				if (this.getFaction() == 1) {
					return 1;
				}
				return 0;
			}
		}
		// Other unit types, and map modes other than 0 and 1, fall through to 1.
		return 1;
	}

	public final boolean isDead()
	{
		// Returns true as soon as hp reaches 0, even before update has set state 4.
		return (state == 4) || (hp <= 0);
	}

	public final void removeEffectsOf(int paramInt)
	{
		for (int i = effects.size() - 1; i >= 0; i--)
		{
			CountdownInfo localCountdownInfo;
			// Removes every effect whose getCount equals the argument, walking backwards as the
			// expiry sweep does.
			if (((localCountdownInfo = (CountdownInfo)effects.elementAt(i)) != null) && (localCountdownInfo.getCount() == paramInt)) {
				effects.removeElementAt(i);
			}
		}
	}

	public final void addEffect(CountdownInfo paramCountdownInfo)
	{
		effects.addElement(paramCountdownInfo);
	}

	public final boolean isSelected()
	{
		return selected;
	}

	public final void setSelected(boolean paramBoolean)
	{
		selected = paramBoolean;
	}

	public final void addBonus(Animation paramEpicConnector)
	{
		bonuses.addElement(paramEpicConnector);
	}

	public final Animation findBonus(short paramShort)
	{
		Enumeration localEnumeration = bonuses.elements();
		while (localEnumeration.hasMoreElements())
		{
			Animation localEpicConnector;
			// Returns the first bonus, in insertion order, whose frameX matches, so later
			// duplicates are never reached.
			if ((localEpicConnector = (Animation)localEnumeration.nextElement()).frameX == paramShort) {
				return localEpicConnector;
			}
		}
		return null;
	}

	public final Animation[] getBonuses()
	{
		// Returns a new array, so callers cannot add to or remove from the Vector through it.
		Animation[] arrayOfEpicConnector = new Animation[bonuses.size()];
		bonuses.copyInto(arrayOfEpicConnector);
		return arrayOfEpicConnector;
	}

	public final int getIconType()
	{
		if (unitType == 0) {
			return 7;
		}
		return 2;
	}
}
