/*
 * Maps a position in a multi-axis space to an animation id, storing the ids of all positions in
 * flattened order as runs of equal values. load fills the table from a byte buffer. getIdFor and
 * lookupRange turn axis values, or a first-axis slot, into positions and find the run holding each
 * by binary search over the run start offsets. resolveFrames turns each run's id into an Animation
 * unless the table is compact.
 */
package unnamed;

public final class FrameTable {

    private boolean compact;

    private byte[] spaces;
    private short[] offsets;
    private short[] ids;

    // Reads the axis sizes followed by a run-length packed id list.
    public final void load(byte[] data, int offset) {
        compact = data[offset++] != 0;
        spaces = new byte[data[offset++]];
        System.arraycopy(data, offset, spaces, 0, spaces.length);
        offset += spaces.length;

        // At least one value must follow, since the first is read before the loop.
        short count = ResourcePack.readShort(data, offset);
        offset += 2;
        short[] rawValues = new short[count];
        short[] rawCounts = new short[count];

        rawValues[0] = ResourcePack.readShort(data, offset);
        offset += 2;
        int k = 0;
        short run = 1;

        for (int i = 1; i < count; i++) {
            short v = ResourcePack.readShort(data, offset);
            offset += 2;
            if (v == rawValues[k]) {
                run += 1;
            } else {
                rawCounts[k++] = run;
                rawValues[k] = v;
                run = 1;
            }
        }

        // Closes the last run; values 5,5,7,7,7,5 give ids 5,7,5 and offsets 0,2,5.
        rawCounts[k++] = run;
        ids = new short[k];
        System.arraycopy(rawValues, 0, ids, 0, k);
        offsets = new short[k];
        for (int i = 1; i < k; i++) {
            offsets[i] = (short) (offsets[i - 1] + rawCounts[i - 1]);
        }
    }

    public final short[] getIds() {
        return ids;
    }

    // Returns the first run index in the high 16 bits and the number of runs in the low 16 bits.
    public final int lookupRange(int slot) {
        int dim = 1;

        int i = 1;

        for (; i < spaces.length; i++) {
            dim *= spaces[i] & 255;
        }

        // dim is the number of positions per first-axis slot. With sizes 2 and 3 it is 3, so slot
        // 1 covers positions 3 to 5; with offsets 0,2,5 those fall in runs 1 and 2, giving (1 <<
        // 16) | 2.
        i = slot * dim;

        slot = i + dim - 1;
        i = findIndex(i);
        int j = findIndex(slot);
        // When both ends fall in the same run, a count of 1 is reported.
        return i == j ? i << 16 | 1 : i << 16 | j - i + 1;
    }

    public final short getIdFor(Mover mover) {
        int index = 0;

        for (int axis = 0; axis < spaces.length; axis++) {
            // Mixed-radix index with the first axis most significant: sizes 2 and 3 with values 1
            // and 2 give 1*3 + 2 = 5.
            index = index * (spaces[axis] & 0xFF) + (mover.getValue(axis) & 0xFF);
        }

        short id = ids[findIndex(index)];
        if (id < 0) {
            new StringBuffer().append("Mapping对应的动画有错[编号错],index=").append(index).append(",id=").append(id).toString();
            describe(mover);
        }
        return id;
    }

    // Binary search for the run that contains the given position.
    private int findIndex(int value) {
        int l = 0;
        int r = offsets.length - 1;
        while (l <= r) {
            int m = (l + r) >> 1;
            // Positions at or past the last offset land in the last run; only a negative position
            // gives -1.
            if (value >= offsets[m] && (m == offsets.length - 1 || value < offsets[m + 1])) {
                return m;
            }
            if (value < offsets[m]) {
                r = m - 1;
            } else {
                l = m + 1;
            }
        }
        return -1;
    }

    private String describe(Mover mover) {
        StringBuffer sb = new StringBuffer();
        sb.append(new StringBuffer().append("Class: ").append(mover.getClass().getName()).append(" \n").toString());

        for (int i = 0; i < spaces.length; i++) {
            sb.append(new StringBuffer().append("[").append(i).append("]: space=").append(spaces[i] & 0xFF).append(",value=").append(mover.getValue(i)).append("\n").toString());
        }

        return sb.toString();
    }

    public final int getIdAt(int index) {
        return ids[index];
    }

    public final boolean isCompact() {
        return compact;
    }

    public final Animation[] resolveFrames(ResourcePack pack) {
        Animation[] frames;

        // A compact table yields an empty array rather than one Animation per run.
        if (compact) {
            frames = new Animation[0];
        } else {
            frames = new Animation[ids.length];
            for (int i = 0; i < ids.length; i++) {
                frames[i] = pack.getAvatar(ids[i]);
            }
        }
        return frames;
    }

}
