/*
 * Declares what combat code reads from and sets on a fighter: level, stance, weapon, health, mana,
 * speed, defense, rank, visibility, stun state and map position.
 */
package unnamed;

public interface Combatant {
	byte getKind();

	int getLevel();

	String getName3();

	void setStance(byte stance);

	byte getStance();

	byte getWeapon();

	int getMaxHp();

	int getHp();

	int attackWith(MapUnit target);

    boolean isDead();

	boolean isStunned();

	NotificationStack getStats();

	short getSpeed();

	int getDefense();

	int getMana();

    //等级
	byte getRank();

	boolean isHidden();

	int getX();

	int getY();
}
