package unnamed;

import java.io.IOException;

/**
 * The game data of patch blocks 0-5. Each block, as RmsStore.loadBlock returns it, is
 * [id u8][n s16][n x length s16][n records]; an empty record (length 0) means "none". By block id:
 * 0 = animation groups, record g = FrameTable g (FrameTable.load);
 * 1 / 2 = map sprite table of game maps / of the world map: record s = s16 avatar id per frame;
 * 3 / 4 = map tile table of game maps / of the world map: record t = s16 value per flag;
 * 5 = avatars, record a = Animation a (Animation.parse). Types 0 and 1 are map animations that
 * GameMap.loadTiles parses per map; the other avatars are parsed here.
 */
public final class ResourcePack {
    public static final ResourcePack instance = new ResourcePack();

    public Animation[] avatars = new Animation[0];
    /** Image sizes and loading for the avatars. */
    public ImageProvider provider = ImageManager.INSTANCE;
    private FrameTable[] groups = new FrameTable[0];
    // [world map ? 1 : 0][sprite id] -> avatar id per frame
    private short[][][] points = new short[2][0][];
    // [world map ? 1 : 0][tile type] -> value per flag
    private short[][][] tiles = new short[2][0][];

    public static short readShort(byte[] data, int offset) {
        // Big-endian and signed: bytes 0xFF 0xFE give -2, and 0x01 0x02 give 258.
        return (short) ((data[offset] & 0xFF) << 8 | data[offset + 1] & 0xFF);
    }

    /** Block 11 (the record images) is stored one RMS record per entry. */
    public static boolean isIndexedType(byte id) {
        return id == 11;
    }

    /** A jar text resource, UTF-8. */
    public static String readTextResource(Object owner, String path) throws IOException {
        return new String(Clock.loadResource(owner, path), "UTF-8");
    }

    /** Reads one of the blocks 0-5 (see the class comment), reporting each record to progress. */
    public final void parse(byte[] block, ProgressCallback progress) {
        // Ids outside 0-5 change no table; their records are only counted for progress.
        int id = block[0];
        int n = readShort(block, 1);
        // Records start after the 3-byte header and the n two-byte lengths, so n = 4 gives 11.
        int pos = 3 + (n << 1);
        if (progress != null) {
            progress.beginLoading(n);
        }
        if (id == 0) {
            // Each block replaces the whole table of its kind, and earlier entries are dropped.
            this.groups = new FrameTable[n];
        } else if (id >= 1 && id <= 4) {
            short[][] table = new short[n][];
            if (id <= 2) {
                this.points[id - 1] = table;
            } else {
                this.tiles[id - 3] = table;
            }
        } else if (id == 5) {
            this.avatars = new Animation[n];
        }
        for (int i = 0; i < n; ++i) {
            // An empty record leaves its slot null and does not move pos.
            int length = readShort(block, 3 + (i << 1));
            if (length > 0) {
                if (id == 0) {
                    FrameTable group = new FrameTable();
                    group.load(block, pos);
                    this.groups[i] = group;
                } else if (id >= 1 && id <= 4) {
                    // The length is in bytes and is halved to shorts: 6 bytes give 3 values, and
                    // an odd last byte is dropped.
                    short[] values = new short[length >> 1];
                    for (int k = 0; k < values.length; ++k) {
                        values[k] = readShort(block, pos + (k << 1));
                    }
                    (id <= 2 ? this.points[id - 1] : this.tiles[id - 3])[i] = values;
                } else if (id == 5 && block[pos] != 0 && block[pos] != 1) {
                    this.avatars[i] = Animation.parse((short) i, block, pos);
                }
                // pos moves by the declared length, whatever the parser read.
                pos += length;
            }
            if (progress != null) {
                // Reported for every record, empty ones included, so progress ends at n.
                progress.setProgress(i + 1);
            }
        }
    }

    public final Animation getAvatar(int id) {
        // Out-of-range ids and unparsed slots both give null.
        return id >= 0 && id < this.avatars.length ? this.avatars[id] : null;
    }

    public final FrameTable getGroup(int id) {
        return id >= 0 && id < this.groups.length ? this.groups[id] : null;
    }

    /**
     * The avatar of a character look. The look (appearance included) is already resolved into id
     * by its group's FrameTable; the bounds are worked out from the image sizes.
     */
    public final Animation buildAvatar(short id, byte[] appearance, ImageManager images) {
        // Every call with this id returns the same shared Animation, and its bounds are computed
        // again each time.
        Animation avatar = getAvatar(id);
        if (avatar != null) {
            avatar.computeBounds(images);
        }
        return avatar;
    }

    /** The avatar id of a map sprite in the given frame, or -1. */
    public final short getPointShort(short spriteId, byte frame, boolean worldMap) {
        return lookup(this.points[worldMap ? 1 : 0], spriteId, frame);
    }

    /** The value of a map tile type under a flag, or -1. */
    public final short resolveTile(short tileType, byte flag, boolean worldMap) {
        return lookup(this.tiles[worldMap ? 1 : 0], tileType, flag);
    }

    private static short lookup(short[][] table, int row, int column) {
        // A missing table row, an empty record or a short row gives -1, and so does a stored -1.
        if (row >= 0 && row < table.length && table[row] != null && column >= 0 && column < table[row].length) {
            return table[row][column];
        }
        return -1;
    }

    /** Clears the in-use marks of all avatars before the image manager marks them again. */
    public final void resetAvatars() {
        for (int i = 0; i < this.avatars.length; ++i) {
            if (this.avatars[i] != null) {
                // looping serves as the in-use mark here.
                this.avatars[i].looping = false;
            }
        }
    }
}
