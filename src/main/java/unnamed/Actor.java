package unnamed;

/**
 * A non-player unit on the map (NPC, monster, resource node): the data the server sends for it,
 * its state and status flags, moved along tracks like any MapUnit.
 */
public abstract class Actor extends MapUnit implements Combatant {
    /** 4 means dead. */
    protected byte state;
    protected int hp;
    protected int maxHp;
    protected int stateTime;
    protected short speed;
    protected byte unitType;

    public abstract void update(App state);

    public final void applyEffect(App state) {
        this.update(state);
    }
}
