package unnamed;

/**
 * A timed buff on a unit: which buff it is, its level, icon and the time it runs out.
 */
public final class CountdownInfo {
    private final int id;
    private final byte level;
    private final String name;
    private final String description;
    private final short quality;
    private final boolean good;
    private final long startTime;
    private final long expireTime;
    private final boolean locked;

    /**
     * duration is in milliseconds from now, negative for a buff without end (locked); good buffs
     * are drawn in the top row.
     */
    public CountdownInfo(int id, byte level, String name, String description, short quality, boolean good, long duration) {
        this.id = id;
        this.level = level;
        this.name = name;
        this.description = description;
        this.quality = quality;
        this.good = good;
        this.startTime = Clock.now();
        // Any negative duration means no end; a duration of zero expires at once.
        this.locked = duration < 0L;
        // With Long.MAX_VALUE as the expiry, a locked buff never counts as run out.
        this.expireTime = this.locked ? Long.MAX_VALUE : this.startTime + duration;
    }

    /** A buff without end: no time is shown running out. */
    public final boolean isLocked() {
        return this.locked;
    }

    /** The buff id; a new buff replaces the one with the same id. */
    public final int getCount() {
        return this.id;
    }

    public final int getLevel() {
        return this.level;
    }

    public final String getName() {
        return this.name;
    }

    public final String getDescription() {
        return this.description;
    }

    /** The icon id of the buff. */
    public final short getQuality() {
        return this.quality;
    }

    public final boolean isHidden() {
        // Returns the good flag, which puts the buff in the top row.
        return this.good;
    }

    public final long getStartTime() {
        return this.startTime;
    }

    public final long getExpireTime() {
        return this.expireTime;
    }

    /**
     * Time left as h:mm:ss or m:ss, 0:00 once expired.
     */
    public final String getRemainingText() {
        if (this.locked) {
            return "--";
        }
        // Whole seconds left, rounded down; e.g. 3,725,400 ms left gives 3725.
        long left = (this.expireTime - Clock.now()) / 1000L;
        if (left < 0L) {
            left = 0L;
        }
        StringBuffer sb = new StringBuffer();
        // Hours appear only from one hour on, and then minutes get a leading zero; e.g. 3725 s
        // gives 1:02:05, and 65 s gives 1:05.
        if (left >= 3600L) {
            sb.append(left / 3600L).append(':');
            if (left / 60L % 60L < 10L) {
                sb.append('0');
            }
        }
        sb.append(left / 60L % 60L).append(':');
        if (left % 60L < 10L) {
            sb.append('0');
        }
        return sb.append(left % 60L).toString();
    }
}
