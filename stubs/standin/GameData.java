package standin;

import java.io.ByteArrayOutputStream;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Plain game data the stand-in makes itself (part of the stand-in for the game's servers, see
 * GameServerStandIn): the patch blocks the client keeps in RMS, one small map and its tile images.
 *
 * Patch block on the wire: [id u8][n s16][n x index s16][n x length s16][records] (RmsStore stores
 * it without the index table). By id: 0 = FrameTable groups, 1/2 = map sprite -> avatar per
 * frame, 3/4 = tile type -> image id per flag, 5 = avatars (Animation.parse), 9 = primary images,
 * 11 = item icons (one RMS record each), 17/18 = extra/secondary images. Images are in the
 * client's packed form (ImageManager.convertToPng): w s16, h s16, bit depth, colour type,
 * transparent flag, palette length s16, palette, IDAT length u32, IDAT, IDAT CRC.
 */
final class GameData {
    static final String MAP = "Làng Tân Thủ";
    static final int TILE = 24;
    static final int MAP_TILES = 20;
    /** The map the portal of MAP leads to (its label). */
    static final String PORTAL = "Rừng Trúc";

    private GameData() {
    }

    /** A block from its records (an empty record means "none"). */
    static byte[] block(int id, byte[][] records) {
        Bytes b = new Bytes();
        b.b(id).h(records.length);
        for (int i = 0; i < records.length; i++) {
            b.h(i);
        }
        for (int i = 0; i < records.length; i++) {
            b.h(records[i].length);
        }
        for (int i = 0; i < records.length; i++) {
            b.raw(records[i]);
        }
        return b.toArray();
    }

    /** The blocks PatchScreen asks for: 0-5, 9, 11, 17, 18. */
    static byte[] patchBlock(int id) {
        switch (id) {
            case 0: {
                // groups 0 players, 1-2 neutral units, 7 structures -> avatar; 3/6 sprite frames
                // (compact = none); 4/5 status overlays and wings, read by slot (getIdAt) -> 16
                // ids alternating 0/1 (equal neighbours would merge into one run)
                byte[][] g = new byte[8][];
                for (int i = 0; i < g.length; i++) {
                    int avatar = i == 0 ? 0 : 1;
                    Bytes t = new Bytes().b(i == 3 || i == 6 ? 1 : 0).b(0);
                    if (i == 4 || i == 5) {
                        t.h(16);
                        for (int k = 1; k <= 16; k++) {
                            t.h(k % 2);
                        }
                    } else {
                        t.h(1).h(avatar);
                    }
                    g[i] = t.toArray();
                }
                return block(0, g);
            }
            case 1:
            case 2:
                return block(id, new byte[][] {new byte[0]});
            case 3:
            case 4:
                // tile type t under flag 0 -> land image t
                return block(id, new byte[][] {new Bytes().h(0).toArray(), new Bytes().h(1).toArray()});
            case 5:
                // avatar 0 = the player figure (primary image 0), 1 = other units (image 1);
                // type 3 = drawn from the primary images
                return block(5, new byte[][] {avatar(0, 16, 28), avatar(1, 20, 20)});
            case 9:
                return block(9, new byte[][] {
                        image(16, 28, 0x3050C0, 0xF0D0A0, true), image(20, 20, 0xB03020, 0x202020, true)});
            case 11:
                return block(11, new byte[][] {image(16, 16, 0xC0A040, 0x604010, false)});
            default:
                return block(id, new byte[][] {new byte[0]});
        }
    }

    /** One-part avatar: type 3, bounds, one frame drawing the image centred above the feet. */
    private static byte[] avatar(int imageId, int w, int h) {
        return new Bytes().b(3).h(-w / 2).h(-h).h(w / 2).h(0).b(1).b(0).b(0)
                .h(1).h(imageId).h(-w / 2).h(-h).b(0).toArray();
    }

    /** Land image of a tile type: 0 grass, 1 path. */
    static byte[] tileImage(int id) {
        return id == 0 ? image(TILE, TILE, 0x3C8C3C, 0x4CA04C, false) : image(TILE, TILE, 0xA08860, 0x8C7450, false);
    }

    /**
     * The map file (PlayingModule saves it to RMS and GameMap parses it): a 20 x 20 tile field of
     * grass with a path cross, no obstacles or objects. MAP and PORTAL have a portal to each other
     * (MAP's near its top left corner, PORTAL's near its bottom right) and one region; the world
     * map has no portal and a region for each of the two.
     */
    static byte[] map(String name, int version) {
        Bytes b = new Bytes();
        b.i(version).h(0).b(0);
        b.str8(name).str8(name);
        b.h(TILE).h(TILE).h(MAP_TILES).h(MAP_TILES);
        b.h(0); // obstacle polygons
        b.h(0); // path nodes
        b.h(0); // node links
        if (name.equals(MAP) || name.equals(PORTAL)) {
            // one portal (GameMap: x, y, half width, half height, avatar, label = target map)
            int at = (name.equals(MAP) ? 3 : MAP_TILES - 3) * TILE;
            b.b(1).h(at).h(at).h(TILE / 2).h(TILE / 2).h(1).str16(name.equals(MAP) ? PORTAL : MAP).h(0).h(0);
        } else {
            b.b(0); // triggers
        }
        b.h(2); // tile types: type, flag
        b.i(0).b(0);
        b.i(1).b(0);
        for (int r = 0; r < MAP_TILES; r++) {
            for (int c = 0; c < MAP_TILES; c++) {
                b.b(r == MAP_TILES / 2 || c == MAP_TILES / 2 ? 1 : 0);
            }
        }
        b.i(0); // objects
        int size = TILE * MAP_TILES;
        if (name.equals(MAP) || name.equals(PORTAL)) {
            b.b(1).str8(name).h(0).h(0).h(size).h(size);
        } else {
            // one above the other, both in the world map window's first view
            b.b(2).str8(MAP).h(0).h(0).h(size / 3).h(size / 8).str8(PORTAL).h(0).h(size / 8).h(size / 3).h(size / 8);
        }
        return b.toArray();
    }

    /** A packed two-colour image: a border of the second colour, optionally transparent corners. */
    static byte[] image(int w, int h, int fill, int edge, boolean transparent) {
        byte[] raw = new byte[(w + 1) * h];
        for (int y = 0; y < h; y++) {
            raw[y * (w + 1)] = 0;
            for (int x = 0; x < w; x++) {
                boolean border = x == 0 || y == 0 || x == w - 1 || y == h - 1;
                boolean corner = (x < 2 || x >= w - 2) && (y < 2 || y >= h - 2);
                raw[y * (w + 1) + 1 + x] = (byte) (transparent && corner ? 0 : border ? 2 : 1);
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        while (!d.finished()) {
            z.write(buf, 0, d.deflate(buf));
        }
        byte[] idat = z.toByteArray();
        CRC32 crc = new CRC32();
        crc.update(new byte[] {'I', 'D', 'A', 'T'});
        crc.update(idat);
        return new Bytes().h(w).h(h).b(8).b(3).b(transparent ? 1 : 0).h(9)
                .rgb(0).rgb(fill).rgb(edge).i(idat.length).raw(idat).i((int) crc.getValue()).toArray();
    }

    /** Big-endian byte writer for the data files (the frames themselves use PacketBuilder.Out). */
    static final class Bytes {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Bytes b(int v) {
            out.write(v);
            return this;
        }

        Bytes h(int v) {
            return b(v >> 8).b(v);
        }

        Bytes i(int v) {
            return h(v >> 16).h(v);
        }

        Bytes rgb(int v) {
            return b(v >> 16).b(v >> 8).b(v);
        }

        Bytes raw(byte[] v) {
            out.write(v, 0, v.length);
            return this;
        }

        Bytes str8(String s) {
            byte[] v = s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
            return b(v.length).raw(v);
        }

        Bytes str16(String s) {
            byte[] v = s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
            return h(v.length).raw(v);
        }

        byte[] toArray() {
            return out.toByteArray();
        }
    }
}
