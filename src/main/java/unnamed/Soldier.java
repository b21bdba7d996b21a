/*
 * Holds a unit's combat, timing and display values as plain fields with get and set pairs,
 * extending MapUnit. Alongside the named accessors, three index-based methods give table-driven
 * access. setByIndex and setByIndexExt unbox an Object into the field mapped to an integer, and
 * getByIndex returns one of six byte fields as an int. The three index tables use unrelated
 * numbering. Several setters are non-final and are called by the index setters, so a subclass
 * override also intercepts those index writes. No method here checks ranges or relates one field
 * to another, for example health to maxHealth.
 */
package unnamed;

public abstract class Soldier extends MapUnit {
    /**
     * title is protected, so subclasses can also assign it directly without this setter. No index
     * setter writes it.
     */
    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getTitle() {
        return this.title;
    }

    /**
     * No index setter writes stance, so within this class this method is its only writer.
     * getByIndex(1) reads it back widened to int.
     */
    public final void setStance(byte stance) {
        this.stance = stance;
    }

    public final byte getStance() {
        return this.stance;
    }

    public final void setArmor(byte armor) {
        this.armor = armor;
    }

    public final byte getArmor() {
        return this.armor;
    }

    public final void setMorale(byte morale) {
        this.morale = morale;
    }

    public final byte getMorale() {
        return this.morale;
    }

    /**
     * Stores the value as given, with no clamping against maxHealth or at zero. setByIndex(0)
     * writes the same field from a boxed Short.
     */
    public final void setHealth(short health) {
        this.health = health;
    }

    public final short getHealth() {
        return this.health;
    }

    public final void setLastAction(long lastAction) {
        this.lastAction = lastAction;
    }

    public final long getLastAction() {
        return this.lastAction;
    }

    public final void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public final long getStartTime() {
        return this.startTime;
    }

    public final void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public final long getEndTime() {
        return this.endTime;
    }

    public final void setExperience(int experience) {
        this.experience = experience;
    }

    public final int getExperience() {
        return this.experience;
    }

    public final void setCharge(int charge) {
        this.charge = charge;
    }

    public final int getCharge() {
        return this.charge;
    }

    /**
     * The same field is written by setByIndex(1) and read by getByIndex(4). All three paths keep
     * the signed byte range −128 to 127.
     */
    public final void setPower(byte power) {
        this.power = power;
    }

    public final byte getPower() {
        return this.power;
    }

    /**
     * phase is protected, so subclasses may change it without this setter. getByIndex(2) is the
     * only other place in this class that reads it.
     */
    public final void setPhase(byte phase) {
        this.phase = phase;
    }

    public final byte getPhase() {
        return this.phase;
    }

    /**
     * No index setter writes bonus. Besides this getter, getByIndex(3) returns it widened to int.
     */
    public final void setBonus(byte bonus) {
        this.bonus = bonus;
    }

    public final byte getBonus() {
        return this.bonus;
    }

    /**
     * There is no getter for group here. Its value is read only through getByIndex(5), and
     * subclasses can touch the protected field directly.
     */
    public final void setGroup(byte group) {
        this.group = group;
    }

    /**
     * Not final, so a subclass may override it. setByIndex(2) calls this method instead of
     * assigning the field, so an override also receives index-table writes.
     */
    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    /**
     * Returns the stored array itself, so writes into it by a caller change this unit's payload.
     */
    public final byte[] getPayload() {
        return this.payload;
    }

    /**
     * setByIndex(3) writes tier as well, from a boxed Byte.
     */
    public final void setTier(byte tier) {
        this.tier = tier;
    }

    public final byte getTier() {
        return this.tier;
    }

    /**
     * There is no getter for mode here. getByIndex(0) returns it widened with sign, so a stored
     * byte −1 reads back as −1, not 255.
     */
    public final void setMode(byte mode) {
        this.mode = mode;
    }

    /**
     * Left overridable like setPayload. setByIndex(6) routes through this method, so an override
     * sees those writes too.
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    public final boolean isActive() {
        return this.active;
    }

    /**
     * setByIndexExt(5) is the index path to this field and expects a boxed Short.
     */
    public final void setCooldown(short cooldown) {
        this.cooldown = cooldown;
    }

    public final short getCooldown() {
        return this.cooldown;
    }

    public final void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public final boolean isBlocked() {
        return this.blocked;
    }

    public final void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public final boolean isHidden() {
        return this.hidden;
    }

    public final void setReady(boolean ready) {
        this.ready = ready;
    }

    public final boolean isReady() {
        return this.ready;
    }

    public final void setMarked(boolean marked) {
        this.marked = marked;
    }

    public final boolean isMarked() {
        return this.marked;
    }

    public final void setSilenced(boolean silenced) {
        this.silenced = silenced;
    }

    public final boolean isSilenced() {
        return this.silenced;
    }

    public final void setStunned(boolean stunned) {
        this.stunned = stunned;
    }

    public final boolean isStunned() {
        return this.stunned;
    }

    /**
     * No setter exists here. dodging changes only through setByIndex(14), so it stays false until
     * that index is written.
     */
    public final boolean isDodging() {
        return this.dodging;
    }

    public final void setAlignment(byte alignment) {
        this.alignment = alignment;
    }

    public final byte getAlignment() {
        return this.alignment;
    }

    /**
     * Overridable. setByIndexExt(7) calls this method rather than assigning the field.
     */
    public void setTouched(boolean touched) {
        this.touched = touched;
    }

    public final boolean isTouched() {
        return this.touched;
    }

    public final void setCost(int cost) {
        this.cost = cost;
    }

    public final int getCost() {
        return this.cost;
    }

    public final void setDefense(int defense) {
        this.defense = defense;
    }

    public final int getDefense() {
        return this.defense;
    }

    public final void setAttack(int attack) {
        this.attack = attack;
    }

    public final int getAttack() {
        return this.attack;
    }

    public final void setExtra(int extra) {
        this.extra = extra;
    }

    public final int getExtra() {
        return this.extra;
    }

    public final void setReserve(int reserve) {
        this.reserve = reserve;
    }

    public final int getReserve() {
        return this.reserve;
    }

    public final void setDamage(short damage) {
        this.damage = damage;
    }

    public final short getDamage() {
        return this.damage;
    }

    /**
     * Overridable. setByIndex(20) routes through it, unboxing a Short first.
     */
    public void setReach(short reach) {
        this.reach = reach;
    }

    public final short getReach() {
        return this.reach;
    }

    /**
     * Stores the cap only. setHealth does not read it, and nothing here lowers health when this
     * shrinks.
     */
    public final void setMaxHealth(short maxHealth) {
        this.maxHealth = maxHealth;
    }

    public final short getMaxHealth() {
        return this.maxHealth;
    }

    public final void setShield(short shield) {
        this.shield = shield;
    }

    public final short getShield() {
        return this.shield;
    }

    public final void setStrength(short strength) {
        this.strength = strength;
    }

    public final short getStrength() {
        return this.strength;
    }

    public final void setAgility(short agility) {
        this.agility = agility;
    }

    public final short getAgility() {
        return this.agility;
    }

    public final void setIntellect(short intellect) {
        this.intellect = intellect;
    }

    public final short getIntellect() {
        return this.intellect;
    }

    public final void setLuck(short luck) {
        this.luck = luck;
    }

    public final short getLuck() {
        return this.luck;
    }

    public final void setHitChance(short hitChance) {
        this.hitChance = hitChance;
    }

    public final short getHitChance() {
        return this.hitChance;
    }

    public final void setDodgeChance(short dodgeChance) {
        this.dodgeChance = dodgeChance;
    }

    public final short getDodgeChance() {
        return this.dodgeChance;
    }

    public final void setCritChance(short critChance) {
        this.critChance = critChance;
    }

    public final short getCritChance() {
        return this.critChance;
    }

    public final void setCritDamage(short critDamage) {
        this.critDamage = critDamage;
    }

    public final short getCritDamage() {
        return this.critDamage;
    }

    public final void setWeight(short weight) {
        this.weight = weight;
    }

    public final short getWeight() {
        return this.weight;
    }

    public final void setMoveSpeed(short moveSpeed) {
        this.moveSpeed = moveSpeed;
    }

    public final short getMoveSpeed() {
        return this.moveSpeed;
    }

    public final void setAttackSpeed(short attackSpeed) {
        this.attackSpeed = attackSpeed;
    }

    public final short getAttackSpeed() {
        return this.attackSpeed;
    }

    public final void setCastSpeed(short castSpeed) {
        this.castSpeed = castSpeed;
    }

    public final short getCastSpeed() {
        return this.castSpeed;
    }

    public final void setRegen(short regen) {
        this.regen = regen;
    }

    public final short getRegen() {
        return this.regen;
    }

    public final void setDrain(short drain) {
        this.drain = drain;
    }

    public final short getDrain() {
        return this.drain;
    }

    public final void setSplash(short splash) {
        this.splash = splash;
    }

    public final short getSplash() {
        return this.splash;
    }

    public final void setExtraHp(short extraHp) {
        this.extraHp = extraHp;
    }

    public final short getExtraHp() {
        return this.extraHp;
    }

    public final void setExtraDef(short extraDef) {
        this.extraDef = extraDef;
    }

    public final short getExtraDef() {
        return this.extraDef;
    }

    /**
     * Overridable and called by setByIndexExt(33). The array reference is kept as is, like the one
     * getFrames hands back.
     */
    public void setFrames(byte[] frames) {
        this.frames = frames;
    }

    public final byte[] getFrames() {
        return this.frames;
    }

    /**
     * Overridable and called by setByIndexExt(34). The stored and returned arrays are the caller's
     * own.
     */
    public void setPalette(byte[] palette) {
        this.palette = palette;
    }

    public final byte[] getPalette() {
        return this.palette;
    }

    public final void setRecover(short recover) {
        this.recover = recover;
    }

    public final short getRecover() {
        return this.recover;
    }

    public final void setFormation(byte formation) {
        this.formation = formation;
    }

    public final byte getFormation() {
        return this.formation;
    }

    public final void setPose(byte pose) {
        this.pose = pose;
    }

    public final byte getPose() {
        return this.pose;
    }

    /**
     * Neither index setter writes spriteIndex or spriteOffset, so these setters are their only
     * writers in this class.
     */
    public final void setSpriteIndex(short spriteIndex) {
        this.spriteIndex = spriteIndex;
    }

    public final short getSpriteIndex() {
        return this.spriteIndex;
    }

    public final void setSpriteOffset(short spriteOffset) {
        this.spriteOffset = spriteOffset;
    }

    public final short getSpriteOffset() {
        return this.spriteOffset;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final String getLabel() {
        return this.label;
    }

    public final void setTrait(byte trait) {
        this.trait = trait;
    }

    public final byte getTrait() {
        return this.trait;
    }

    /**
     * No setter exists here. The field is written only by setByIndexExt(38) and is false until
     * then.
     */
    public final boolean isInvincible() {
        return this.invincible;
    }

    public final void setEthereal(boolean ethereal) {
        this.ethereal = ethereal;
    }

    public final boolean isEthereal() {
        return this.ethereal;
    }

    /**
     * subtype and groupId are also written by setByIndex(25) and setByIndex(26), each from a boxed
     * Byte.
     */
    public final void setSubtype(byte subtype) {
        this.subtype = subtype;
    }

    public final byte getSubtype() {
        return this.subtype;
    }

    public final void setGroupId(byte groupId) {
        this.groupId = groupId;
    }

    public final byte getGroupId() {
        return this.groupId;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final String getDescription() {
        return this.description;
    }

    public final void setTimer(int timer) {
        this.timer = timer;
    }

    public final int getTimer() {
        return this.timer;
    }

    public final void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public final String getIconName() {
        return this.iconName;
    }

    public final void setTurnOrder(int turnOrder) {
        this.turnOrder = turnOrder;
    }

    public final int getTurnOrder() {
        return this.turnOrder;
    }

    /**
     * setByIndex(33) writes the same flag from a boxed Boolean.
     */
    public final void setSummoned(boolean summoned) {
        this.summoned = summoned;
    }

    public final boolean isSummoned() {
        return this.summoned;
    }

    /**
     * Protected fields here can be changed by subclasses without any setter or index method.
     */
    protected String title;

    /**
     * The transient modifier affects only Java serialization. The accessors and index methods
     * treat transient and plain fields the same way.
     */
    private byte stance;
    private byte armor;
    private byte morale;
    private short health;

    private transient long lastAction;
    private long startTime;
    private long endTime;

    private int experience;
    private transient int charge;

    private byte power;
    /**
     * phase, group, payload, mode, active, blocked, hidden, touched, cost, reach, frames and
     * palette are protected, so subclass code can write them directly.
     */
    protected transient byte phase;
    private transient byte bonus;
    protected transient byte group;
    protected transient byte[] payload;

    private transient byte tier;
    protected transient byte mode;
    protected transient boolean active;
    private transient short cooldown;
    protected transient boolean blocked;
    protected transient boolean hidden;
    private transient boolean ready;
    private transient boolean marked;
    private transient boolean silenced;
    private transient boolean stunned;
    /**
     * Private with no setter, so setByIndex(14) is its only writer.
     */
    private transient boolean dodging;
    private byte alignment;
    protected transient boolean touched;

    protected int cost;
    private int defense;
    private transient int attack;
    private transient int extra;
    private transient int reserve;
    private transient short damage;
    protected transient short reach;
    private transient short maxHealth;

    private transient short shield;
    private transient short strength;
    private transient short agility;
    private transient short intellect;
    private transient short luck;

    private transient short hitChance;
    private transient short dodgeChance;
    private transient short critChance;
    private transient short critDamage;
    private transient short weight;

    private transient short moveSpeed;
    private transient short attackSpeed;
    private transient short castSpeed;
    private transient short regen;
    private transient short drain;

    private transient short splash;
    private short extraHp;
    private short extraDef;
    protected byte[] frames;
    protected byte[] palette;

    private short recover;
    private byte formation;
    private transient byte pose;
    private transient short spriteIndex;
    private transient short spriteOffset;
    private transient String label;

    private transient byte trait;
    /**
     * Private with no setter, so setByIndexExt(38) is its only writer.
     */
    private transient boolean invincible;
    private transient boolean ethereal;
    private transient byte subtype;
    private transient byte groupId;

    private String description;
    private transient int timer;
    private String iconName;
    private int turnOrder;
    private boolean summoned;

    // Assigns the field mapped to the index; some indices only unbox the value.
    public final void setByIndex(int idx, Object val) {
        // Each case casts val to exactly one wrapper type. A different box type throws
        // ClassCastException, and null throws NullPointerException on unboxing. Indices outside 0
        // to 33 return without any change.
        switch (idx) {
            case 0:
                // For example, a Short 120 sets health to 120, while an Integer 120 throws
                // ClassCastException instead of being narrowed.
                short shortVal;
                this.health = shortVal = ((Short) val).shortValue();
                return;
            case 1:
                byte byteVal;
                this.power = byteVal = ((Byte) val).byteValue();
                return;
            case 2:
                // Routes through the overridable setter, and a null array passes the cast
                // unchanged.
                this.setPayload((byte[]) val);
                return;
            case 3:
                this.tier = byteVal = ((Byte) val).byteValue();
                return;
            // Index 4 changes no field, yet a non-Byte or null val still throws during unboxing.
            case 4:
                byteVal = ((Byte) val).byteValue();
                return;
            case 5:
                this.mode = byteVal = ((Byte) val).byteValue();
                return;
            case 6:
                // Goes through setActive, so a subclass override runs for this index.
                this.setActive(((Boolean) val).booleanValue());
                return;
            case 7:
                boolean boolVal;
                this.blocked = boolVal = ((Boolean) val).booleanValue();
                return;
            case 8:
                this.hidden = boolVal = ((Boolean) val).booleanValue();
                return;
            case 9:
                // Index 9 changes no field, but it still requires a non-null Boolean.
                boolVal = ((Boolean) val).booleanValue();
                return;
            case 10:
                this.ready = boolVal = ((Boolean) val).booleanValue();
                return;
            case 11:
                this.marked = boolVal = ((Boolean) val).booleanValue();
                return;
            case 12:
                this.silenced = boolVal = ((Boolean) val).booleanValue();
                return;
            case 13:
                this.stunned = boolVal = ((Boolean) val).booleanValue();
                return;
            case 14:
                this.dodging = boolVal = ((Boolean) val).booleanValue();
                return;
            case 15:
                this.alignment = byteVal = ((Byte) val).byteValue();
                return;
            case 16:
                // Indices 16 to 19 each need an Integer. A Short or Byte value throws even though
                // it would fit.
                int intVal;
                this.cost = intVal = ((Integer) val).intValue();
                return;
            case 17:
                this.defense = intVal = ((Integer) val).intValue();
                return;
            case 18:
                this.extra = intVal = ((Integer) val).intValue();
                return;
            case 19:
                this.reserve = intVal = ((Integer) val).intValue();
                return;
            case 20:
                // Needs a Short and routes through the overridable setReach.
                this.setReach(((Short) val).shortValue());
                return;
            case 21:
                this.pose = byteVal = ((Byte) val).byteValue();
                return;
            case 22:
                String str;
                // Strings are stored by reference and null is accepted, as with indices 28 and 30.
                this.label = str = (String) val;
                return;
            case 23:
                this.trait = byteVal = ((Byte) val).byteValue();
                return;
            case 24:
                this.ethereal = boolVal = ((Boolean) val).booleanValue();
                return;
            case 25:
                this.subtype = byteVal = ((Byte) val).byteValue();
                return;
            case 26:
                this.groupId = byteVal = ((Byte) val).byteValue();
                return;
            case 27:
                // Indices 27 and 31 unbox an Integer and discard it, so a wrong type still fails
                // here.
                intVal = ((Integer) val).intValue();
                return;
            case 28:
                this.description = str = (String) val;
                return;
            case 29:
                this.timer = intVal = ((Integer) val).intValue();
                return;
            case 30:
                this.iconName = str = (String) val;
                return;
            case 31:
                intVal = ((Integer) val).intValue();
                return;
            case 32:
                this.turnOrder = intVal = ((Integer) val).intValue();
                return;
            case 33:
                this.summoned = boolVal = ((Boolean) val).booleanValue();
                return;
            default:
                return;
        }
    }

    /**
     * This table is independent of setByIndex: index 0 here reads mode, while setByIndex(0) writes
     * health. Every value is a byte widened with sign, so results range from −128 to 127.
     */
    public final int getByIndex(int idx) {
        switch (idx) {
            case 0:
                return this.mode;
            case 1:
                return this.stance;
            case 2:
                return this.phase;
            case 3:
                return this.bonus;
            case 4:
                return this.power;
            case 5:
                return this.group;
            default:
                // Unlike the two index setters, an unknown index here throws
                // IllegalArgumentException with the index in its message.
                throw new IllegalArgumentException("Illegal mapping field:" + idx);
        }
    }

    // Second index table; some indices only unbox the value.
    public final void setByIndexExt(int idx, Object val) {
        // Expected types by index are Long for 0–2 and 39, Integer for 3, 4, 8 and 37, and Boolean
        // for 7 and 38. Indices 33 and 34 take byte[], index 36 takes Byte, and the rest take
        // Short. Indices outside 0 to 39 return without effect.
        switch (idx) {
            case 0:
                long longVal;
                this.lastAction = longVal = ((Long) val).longValue();
                return;
            case 1:
                this.startTime = longVal = ((Long) val).longValue();
                return;
            case 2:
                this.endTime = longVal = ((Long) val).longValue();
                return;
            case 3:
                int intVal;
                this.experience = intVal = ((Integer) val).intValue();
                return;
            case 4:
                this.charge = intVal = ((Integer) val).intValue();
                return;
            case 5:
                short shortVal;
                this.cooldown = shortVal = ((Short) val).shortValue();
                return;
            // Indices 6, 9 and 27 to 29 unbox a Short and store nothing, but a wrong type or null
            // still throws.
            case 6:
                shortVal = ((Short) val).shortValue();
                return;
            case 7:
                // Goes through the overridable setTouched, so a subclass override intercepts this
                // index.
                this.setTouched(((Boolean) val).booleanValue());
                return;
            case 8:
                this.attack = intVal = ((Integer) val).intValue();
                return;
            case 9:
                shortVal = ((Short) val).shortValue();
                return;
            case 10:
                this.damage = shortVal = ((Short) val).shortValue();
                return;
            case 11:
                this.maxHealth = shortVal = ((Short) val).shortValue();
                return;
            case 12:
                this.shield = shortVal = ((Short) val).shortValue();
                return;
            case 13:
                this.strength = shortVal = ((Short) val).shortValue();
                return;
            case 14:
                this.agility = shortVal = ((Short) val).shortValue();
                return;
            case 15:
                this.intellect = shortVal = ((Short) val).shortValue();
                return;
            case 16:
                this.luck = shortVal = ((Short) val).shortValue();
                return;
            case 17:
                this.hitChance = shortVal = ((Short) val).shortValue();
                return;
            case 18:
                this.dodgeChance = shortVal = ((Short) val).shortValue();
                return;
            case 19:
                this.critChance = shortVal = ((Short) val).shortValue();
                return;
            case 20:
                this.critDamage = shortVal = ((Short) val).shortValue();
                return;
            case 21:
                this.weight = shortVal = ((Short) val).shortValue();
                return;
            case 22:
                this.moveSpeed = shortVal = ((Short) val).shortValue();
                return;
            case 23:
                this.attackSpeed = shortVal = ((Short) val).shortValue();
                return;
            case 24:
                this.castSpeed = shortVal = ((Short) val).shortValue();
                return;
            case 25:
                this.regen = shortVal = ((Short) val).shortValue();
                return;
            case 26:
                this.drain = shortVal = ((Short) val).shortValue();
                return;
            case 27:
                shortVal = ((Short) val).shortValue();
                return;
            case 28:
                shortVal = ((Short) val).shortValue();
                return;
            case 29:
                shortVal = ((Short) val).shortValue();
                return;
            case 30:
                this.splash = shortVal = ((Short) val).shortValue();
                return;
            case 31:
                this.extraHp = shortVal = ((Short) val).shortValue();
                return;
            case 32:
                this.extraDef = shortVal = ((Short) val).shortValue();
                return;
            case 33:
                // Both array cases call overridable setters and accept null, because casting null
                // to byte[] succeeds.
                this.setFrames((byte[]) val);
                return;
            case 34:
                this.setPalette((byte[]) val);
                return;
            case 35:
                this.recover = shortVal = ((Short) val).shortValue();
                return;
            case 36:
                byte byteVal;
                this.formation = byteVal = ((Byte) val).byteValue();
                return;
            case 37:
                intVal = ((Integer) val).intValue();
                return;
            case 38:
                boolean boolVal;
                // The only writer of invincible, which isInvincible reads.
                this.invincible = boolVal = ((Boolean) val).booleanValue();
                return;
            case 39:
                // Index 39 unboxes a Long and discards it.
                longVal = ((Long) val).longValue();
                return;
            default:
                return;
        }
    }

    /**
     * Returns 0 no matter what is stored in any field.
     */
    public final int getDefaultValue() {
        return 0;
    }
}
