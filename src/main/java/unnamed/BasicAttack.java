/*
 * Rates and plays a basic targeted attack. evaluate reports, as bit flags, every reason the attack
 * cannot be used, and 0 means usable. render puts a timed effect into the neutral units of the
 * shared App.
 */
package unnamed;

public final class BasicAttack extends CombatAction {
	private byte targetFlag = 0;
	private int minRange = 0;
	private int maxRange = 100;
	private int radius;
	
	public final int getRadius() {
		return radius;
	}

	public final void setRadius(int radius) {
		this.radius = radius;
	}

	public final boolean isValid() {
		return true;
	}
	
	/**
	 * Bits: 4 means no target, 2 means out of radius, 8 means a Player2 source whose element
	 * differs when flags are 1, and 16 means attackWith refuses or the target is dead. The range
	 * test compares squares. With radius 5, offsets of 3 and 4 give 25, which is not greater than
	 * 25, so the target is in range.
	 */
	public final int evaluate(Combatant source, Combatant target, int targetFlag) {
		int state = 0;
		
		//Target null
		if(target == null)
			state |= 4;
		else { //Kiểm tra khả năng tấn công
			int px = source.getX() - target.getX();
			int py = source.getY() - target.getY();
			
			if ((px * px) + (py * py) > (this.radius * this.radius)) 
				state |= 2;
		}

		if(this.getFlags() == 1 && (source instanceof Player2) && 
			((Player2)source).getElement() != this.getElement() ) {
			state |= 8;
		}
		
		if(target != null && source.attackWith((MapUnit) target) != 0)
			state |= 16;
		
		//Không thể để Player tấn công Monster đã bị giết
		if(target != null && target.isDead())
			state |= 16;
		
		return state;
	}

	public final short[] getStats() {
		return new short[0];
	}

	public final void render(SkillExecution self, Combatant target, App global, int time, int receivedX , int receivedY) {		
		if(target == global.getPlayer())
			global.getPlayer().markPendingExit();

		if(target != null && maxRange > 0) {
			if(self.source.attackWith((MapUnit) target) != 0)
				return;

			// The effect is placed one pixel below the received point.
			TimedSkillEffect effect = new TimedSkillEffect(self, target, receivedX , receivedY + 1 , targetFlag, minRange, maxRange);
			effect.start(Clock.currentTime());
			global.getNeutralUnits().add(effect);
		}
	}

	/**
	 * Properties
	 */
	
	public final void setTargetFlag(byte targetFlag) {
		this.targetFlag = targetFlag;
	}

	public final void setMinRange2(int minRange) {
		this.minRange = minRange;
	}

	public final void setMaxRange2(int maxRange) {
		this.maxRange = maxRange;
	}
}
