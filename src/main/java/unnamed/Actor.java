package unnamed;

/**
 * A non-player unit on the map (monster, NPC, resource node): the data the server sends for it,
 * its state and status flags, moved along tracks like any MapUnit.
 * <p/>
 * Around updates (handleEvent) use the index table of Soldier.setByIndex where the meaning is
 * the same: 0 hp (Short), 2 appearance (byte[]), 3 level (Byte), 7 frozen, 8 hidden, 10 casting,
 * 11 burning, 12 poisoned, 13 stunned (Boolean), 20 speed (Short), 22 name (String), 23 faction
 * (Byte), 25 code/subtype (Byte), 26 clan id (Byte), 30 subtitle (String); and beyond it: 34 type
 * (Byte), 35 grade (Byte), 36 max hp (Short), 37 map mode (Byte), 38 in clan (Boolean), 39 rank
 * (Byte), 40 wing level (Byte), 41 usable (Boolean), 42 quest NPC (Boolean).
 */
public abstract class Actor extends MapUnit implements Combatant {
    /** 4 means dead. */
    protected byte state;
    protected int hp;
    protected int maxHp;
    protected int stateTime;
    protected short speed;
    /** 0 for units with an icon of type 7. */
    protected byte unitType;

    private String name;
    private String subtitle;
    /** 0 monster, 1 NPC or resource node. */
    private byte type;
    /** Subtype: 9 gathering node, 10 unnamed, 11 ... */
    private byte code;
    private byte grade;
    private int level;
    /** 0 hostile to players, 1 ruled by faction or clan. */
    private byte mapMode;
    private byte faction;
    private int clanId;
    private boolean inClan;
    private byte rank;
    private byte[] appearance;
    private int wingLevel;
    private boolean usable;
    private boolean questNpc;

    private byte stance;
    private byte action;
    private byte direction;
    private byte actionId = -1;
    private byte attackStyle;

    private boolean stunned;
    private boolean casting;
    private boolean poisoned;
    private boolean burning;
    private boolean frozen;
    private boolean hidden;

    /**
     * Called through applyEffect.
     */
    public abstract void update(App state);

    public final void applyEffect(App state) {
        this.update(state);
    }

    /**
     * Indexes not listed are ignored. A value of the wrong boxed type throws ClassCastException.
     * Byte fields widen with sign, so a clan id, wing level or level past 127 comes out negative.
     */
    public final void handleEvent(int index, Object value) {
        switch (index) {
            case 0:
                this.hp = ((Short) value).shortValue();
                return;
            case 2:
                this.appearance = (byte[]) value;
                return;
            case 3:
                this.level = ((Byte) value).byteValue();
                return;
            case 7:
                this.frozen = ((Boolean) value).booleanValue();
                return;
            case 8:
                this.hidden = ((Boolean) value).booleanValue();
                return;
            case 10:
                this.casting = ((Boolean) value).booleanValue();
                return;
            case 11:
                this.burning = ((Boolean) value).booleanValue();
                return;
            case 12:
                this.poisoned = ((Boolean) value).booleanValue();
                return;
            case 13:
                this.stunned = ((Boolean) value).booleanValue();
                return;
            case 20:
                // Goes through setSpeed so a subclass that overrides it sees server speed changes
                // too.
                this.setSpeed(((Short) value).shortValue());
                return;
            case 22:
                this.name = (String) value;
                return;
            case 23:
                this.faction = ((Byte) value).byteValue();
                return;
            case 25:
                this.code = ((Byte) value).byteValue();
                return;
            case 26:
                this.clanId = ((Byte) value).byteValue();
                return;
            case 30:
                this.subtitle = (String) value;
                return;
            case 34:
                this.type = ((Byte) value).byteValue();
                return;
            case 35:
                this.grade = ((Byte) value).byteValue();
                return;
            case 36:
                this.maxHp = ((Short) value).shortValue();
                return;
            case 37:
                this.mapMode = ((Byte) value).byteValue();
                return;
            case 38:
                this.inClan = ((Boolean) value).booleanValue();
                return;
            case 39:
                this.rank = ((Byte) value).byteValue();
                return;
            case 40:
                this.wingLevel = ((Byte) value).byteValue();
                return;
            case 41:
                this.usable = ((Boolean) value).booleanValue();
                return;
            case 42:
                this.questNpc = ((Boolean) value).booleanValue();
                return;
            default:
                return;
        }
    }

    public void setSpeed(short speed) {
        this.speed = speed;
    }

    public final short getSpeed() {
        return this.speed;
    }

    /** Frame table axes: 0 code, 1 action (0 standing, 1 moving), 2 direction, 3 stance. */
    public final int getValue(int axis) {
        switch (axis) {
            case 0:
                return this.code;
            case 1:
                return this.action;
            case 2:
                return this.direction;
            case 3:
                return this.stance;
            default:
                return 0;
        }
    }

    /** Structure animations come from frame table group 7. */
    public final int getResourceGroup() {
        return 7;
    }

    public final void setAnimState(byte value) {
        this.action = value;
    }

    public final byte getAnimState() {
        return this.action;
    }

    public final void setFacing(byte value) {
        this.direction = value;
    }

    public final byte getFacing() {
        return this.direction;
    }

    /** Facing, which turns the spawn offsets of projectile skills. */
    public final byte getWeapon() {
        return this.direction;
    }

    public final void setStance(byte stance) {
        this.stance = stance;
    }

    public final byte getStance() {
        return this.stance;
    }

    public final void setActionId(byte actionId) {
        this.actionId = actionId;
    }

    public final void setAttackStyle(byte style) {
        this.attackStyle = style;
    }

    // ---- movement names Structure uses ----

    protected final void updatePosition() {
        // These movement names only forward to the MapUnit path methods.
        this.tickEffects();
    }

    public final Track getTrack() {
        return this.getMovePath();
    }

    protected final void moveAlongTrack() {
        this.advanceAlongPath();
    }

    public final void stop() {
        this.stopPath();
    }

    // ---- data ----

    public final int getId() {
        // The unit id is the MapUnit slot.
        return this.slot;
    }

    public final String getName() {
        return this.name;
    }

    /**
     * getName, getName3 and getDisplayName all read the same field; likewise type/category,
     * code/subtype, faction/side and clanId/groupIndex.
     */
    public final String getName3() {
        return this.name;
    }

    public final String getDisplayName() {
        return this.name;
    }

    public final String getSubtitle() {
        return this.subtitle;
    }

    public final byte getType() {
        return this.type;
    }

    public final byte getCategory() {
        return this.type;
    }

    public final byte getCode() {
        return this.code;
    }

    public final byte getSubtype() {
        return this.code;
    }

    public final byte getGrade() {
        return this.grade;
    }

    public final int getLevel() {
        return this.level;
    }

    public final int getHp() {
        return this.hp;
    }

    public final int getMaxHp() {
        return this.maxHp;
    }

    /** The hp, which the auto attack watches to see whether hits land. */
    public final int getDefense() {
        return this.hp;
    }

    public final int getMana() {
        // Actors carry no mana; always 0.
        return 0;
    }

    public final byte getMapMode() {
        return this.mapMode;
    }

    /** Player2.attackWith reads the map mode under this name: 0 is always hostile. */
    public final byte getStrength() {
        return this.mapMode;
    }

    public final byte getFaction() {
        return this.faction;
    }

    public final byte getSide() {
        return this.faction;
    }

    public final int getClanId() {
        return this.clanId;
    }

    public final int getGroupIndex() {
        return this.clanId;
    }

    public final boolean isInClan() {
        return this.inClan;
    }

    /** The shadow animation index. */
    public final byte getRank() {
        return this.rank;
    }

    public final byte[] getAppearance() {
        return this.appearance;
    }

    public final int getWingLevel() {
        return this.wingLevel;
    }

    /** Can be gathered or looted (overlay slot 1). */
    public final boolean isUsable() {
        return this.usable;
    }

    public final boolean isQuestNpc() {
        return this.questNpc;
    }

    // ---- status flags (overlay slots of frame table 4: 2, 3, 4, 8, 5, 12) ----

    public final boolean isStunned() {
        return this.stunned;
    }

    /**
     * A flag set here is overwritten by the next server update for the same index.
     */
    public final void setStunned(boolean on) {
        this.stunned = on;
    }

    public final boolean isPoisoned() {
        return this.poisoned;
    }

    public final void setPoisoned(boolean on) {
        this.poisoned = on;
    }

    public final boolean isCasting() {
        return this.casting;
    }

    public final void setCasting(boolean on) {
        this.casting = on;
    }

    public final boolean isBurning() {
        return this.burning;
    }

    public final void setBurning(boolean on) {
        this.burning = on;
    }

    public final boolean isFrozen() {
        return this.frozen;
    }

    public final void setFrozen(boolean on) {
        this.frozen = on;
    }

    /**
     * No setter: only the server update at index 8 changes it.
     */
    public final boolean isHidden() {
        return this.hidden;
    }
}
