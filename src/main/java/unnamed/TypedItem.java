package unnamed;

/**
 * A neutral map unit (skill effect, projectile, drop): its type and state pick its animation from
 * frame table group 1, and update runs it each tick.
 */
public abstract class TypedItem extends MapUnit {
    protected byte type;
    protected int state;
    /**
     * Kept for getAnimState but not one of the frame table axes.
     */
    private byte action;
    private byte direction;

    /** Runs the unit for one tick. */
    public void update(App state) {
    }

    public final void applyEffect(App state) {
        // Applying the effect is the same as running one tick.
        this.update(state);
    }

    public byte getKind() {
        // Kind 2 marks a neutral unit.
        return 2;
    }

    public final void setSerial(int serial) {
        this.setSlot(serial);
    }

    /** Index 0 of an around update sets the state. */
    public final void handleEvent(int index, Object value) {
        if (index == 0) {
            // Byte, Short and Integer values are accepted; any other value leaves the state
            // unchanged.
            if (value instanceof Byte) {
                this.state = ((Byte) value).byteValue();
            } else if (value instanceof Short) {
                this.state = ((Short) value).shortValue();
            } else if (value instanceof Integer) {
                this.state = ((Integer) value).intValue();
            }
        }
    }

    /** Frame table axes: 0 type, 1 state, 2 direction. */
    public final int getValue(int axis) {
        switch (axis) {
            case 0:
                return this.type;
            case 1:
                return this.state;
            case 2:
                return this.direction;
            default:
                // Unknown axes read as 0.
                return 0;
        }
    }

    public final int getResourceGroup() {
        // The animation always comes from frame table group 1.
        return 1;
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
}
