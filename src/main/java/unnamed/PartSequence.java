package unnamed;

/**
 * Animation of several parts shown in turn: part i stays for frameTimes[i] ticks, so the frame
 * count is the sum of the times and getFrameTime(tick) gives the part shown at that tick.
 */
public final class PartSequence extends Animation {
    private final ArrayTable[] parts;
    /** Part index per tick. */
    private final byte[] partAt;

    public PartSequence(short id, int type, short left, short right, short top, short bottom, short[] frameTimes, ArrayTable[] parts) {
        this.frameX = id;
        this.duration = type;
        this.minX = left;
        this.minY = right;
        this.maxX = top;
        this.maxY = bottom;
        this.parts = parts;
        int total = 0;
        for (int i = 0; i < frameTimes.length; ++i) {
            // A non-positive time still counts as one tick, so every part gets at least one frame.
            // Times {2, 0, 3} give 6 ticks and partAt {0, 0, 1, 2, 2, 2}.
            total += frameTimes[i] > 0 ? frameTimes[i] : 1;
        }
        this.partAt = new byte[total];
        int tick = 0;
        for (int i = 0; i < frameTimes.length; ++i) {
            int n = frameTimes[i] > 0 ? frameTimes[i] : 1;
            for (int j = 0; j < n; ++j) {
                this.partAt[tick++] = (byte) i;
            }
        }
    }

    public final int getPartCount() {
        return this.parts.length;
    }

    public final ArrayTable getPart(int index) {
        return this.parts[index];
    }

    public final int getFrameCount() {
        return this.partAt.length;
    }

    /**
     * Returns the part index shown at tick index, not a duration; index must be below
     * getFrameCount().
     */
    public final int getFrameTime(int index) {
        return this.partAt[index];
    }

    /** Sets one bit per image id used by any part. */
    public final void applyEffect(BitSet bits) {
        for (int i = 0; i < this.parts.length; ++i) {
            short[] ids = this.parts[i].xCoords;
            for (int j = 0; j < ids.length; ++j) {
                // Negative ids are skipped.
                if (ids[j] >= 0) {
                    bits.set(ids[j]);
                }
            }
        }
    }
}
