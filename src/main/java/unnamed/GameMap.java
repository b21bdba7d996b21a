/*
 * Parses a binary map blob in the constructor, reading sequentially from offset 6 through a flag
 * byte, name, description, sizes, path-graph edge lists, graph nodes and links, proximity
 * triggers, a tile type table, the tile grid, placed objects (split into walls and triggers) and
 * named regions. loadTiles must run afterwards with a ResourcePack. It marks every avatar index
 * that walls, triggers, entities and light ids refer to, keeps or parses only those, then lets
 * each wall, trigger and entity resolve against the pack. The fastPath flag that loadTiles stores
 * is also used later by getTileType.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

public final class GameMap implements MapSource {
    private String mapName = "";
    private String mapDescription = "";
    private final short width;
    private final short height;
    /**
     * Parallel to tileFlags, indexed by tile type index; getTileType combines the entry at one
     * index of each.
     */
    private short[] tileTypes;
    private byte[] tileFlags;
    /**
     * Indexed [row][column]; getTileHeight gives the row count and getTileWidth the column count.
     */
    private byte[][] tiles;
    public PathFinder2 graph;
    private ProximityTrigger[] entities;
    private BoundSprite[] walls;
    private AnimatedSprite[] triggers;
    public String[] names;
    public Rect[] regions;
    public ItemInfo[] scripts = new ItemInfo[0];
    /**
     * Ids looked up in pack group 7 during loadTiles so that their avatars are kept too.
     */
    private short[] lightIds;
    /**
     * Bit 0 of the map flag byte; isLooping and isPvp both return it.
     */
    private boolean looping = false;
    /**
     * Stays false until loadTiles sets it; it is passed into every pack lookup, including later
     * getTileType calls.
     */
    private boolean fastPath = false;
    private byte mapLayer;

    public final boolean isLooping() { return looping; }

    /**
     * The same flag as isLooping: true on maps where players may not attack each other
     * (Player2.attackWith treats other-side players as neutral there).
     */
    public final boolean isPvp() { return looping; }

    public GameMap(byte[] data, short[] lightIds) {
        this.lightIds = lightIds;
        // Map data proper starts at offset 6; the first six bytes are not read here.
        int offset = 6;

        this.looping = (data[offset] & 1) != 0;
        this.mapLayer = data[offset];
        offset++;

        // The name has a one-byte length prefix, followed by that many UTF-8 bytes; the
        // description uses the same layout.
        int mapNameLen = data[offset++];
        try {
            this.mapName = new String(data, offset, mapNameLen, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        offset += mapNameLen;
        int descLen = data[offset++];

        try {
            this.mapDescription = new String(data, offset, descLen, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        offset += descLen;
        // Width and height are stored as given; the tile grid is sized by the separate row and
        // column counts read next.
        this.width = (short)Clock.readUnsigned(data, offset, 2);
        offset += 2;
        this.height = (short)Clock.readUnsigned(data, offset, 2);
        offset += 2;
        short rows = (short)Clock.readUnsigned(data, offset, 2);
        offset += 2;
        short columns = (short)Clock.readUnsigned(data, offset, 2);
        offset += 2;
        // Each edge list is a 2-byte edge count followed by 4 bytes per edge (x, then y); a list
        // with 2 edges takes 2 + 2*4 = 10 bytes.
        short edgeListCount = (short)Clock.readUnsigned(data, offset, 2);
        offset += 2;
        this.graph = new PathFinder2();
        this.graph.nodeCount = edgeListCount;
        this.graph.edgeXs = new short[edgeListCount][];
        this.graph.edgeYs = new short[edgeListCount][];

        for (int list = 0; list < edgeListCount; ++list) {
            int edgeCount = (int)Clock.readUnsigned(data, offset, 2);
            offset += 2;
            short[] xs = this.graph.edgeXs[list] = new short[edgeCount];
            short[] ys = this.graph.edgeYs[list] = new short[edgeCount];

            for (int edge = 0; edge < edgeCount; ++edge) {
                xs[edge] = (short)Clock.readUnsigned(data, offset, 2);
                offset += 2;
                ys[edge] = (short)Clock.readUnsigned(data, offset, 2);
                offset += 2;
            }
        }

        // Nodes are 4 bytes each (x, y), and each node's index is its position in the array, so
        // links can refer to it by number.
        int nodeCount = (int)Clock.readUnsigned(data, offset, 2);
        offset += 2;
        GraphNode[] nodes = new GraphNode[nodeCount];

        for (short node = 0; node < nodeCount; ++node) {
            int nodeX = (int)Clock.readUnsigned(data, offset, 2);
            offset += 2;
            int nodeY = (int)Clock.readUnsigned(data, offset, 2);
            offset += 2;
            nodes[node] = new GraphNode((short)nodeX, (short)nodeY);
            nodes[node].index = node;
        }

        // Each link is 6 bytes: from, to, and two ignored bytes. Both ends get the other as a
        // neighbour, so the graph is undirected.
        int linkCount = (short)Clock.readUnsigned(data, offset, 2);
        offset += 2;

        for (int link = 0; link < linkCount; ++link) {
            int from = (short)Clock.readUnsigned(data, offset, 2);
            offset += 2;
            int to = (short)Clock.readUnsigned(data, offset, 2);
            offset += 2;
            offset += 2;
            nodes[from].neighbors.addElement(nodes[to]);
            nodes[to].neighbors.addElement(nodes[from]);
        }

        this.graph.nodes = nodes;
        // The entity count is a single byte.
        byte entityCount = data[offset++];
        this.entities = new ProximityTrigger[entityCount];

        for (int entity = 0; entity < entityCount; ++entity) {
            int x = (int)Clock.readUnsigned(data, offset, 2);
            offset += 2;
            int y = (int)Clock.readUnsigned(data, offset, 2);
            offset += 2;
            int w = (int)Clock.readUnsigned(data, offset, 2);
            offset += 2;
            int h = (int)Clock.readUnsigned(data, offset, 2);
            offset += 2;
            int value = (int)Clock.readUnsigned(data, offset, 2);
            offset += 2;
            // An entity record holds five 2-byte fields (x, y, w, h, value), then a 2-byte text
            // length and the UTF-8 text, then 4 ignored bytes.
            int textLength = (int)Clock.readUnsigned(data, offset, 2);
            offset += 2;
            String text = "";

            try {
                text = new String(data, offset, textLength, "UTF-8");
                offset += textLength;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            offset += 2;
            offset += 2;
            // The entity's position in the list is passed as its first argument.
            this.entities[entity] = new ProximityTrigger(entity, value, x, y, w, h, text);
        }

        // Each tile type entry is 5 bytes: a 4-byte value narrowed to short, then one flag byte.
        int tileTypeCount = (int)Clock.readUnsigned(data, offset, 2);
        offset += 2;
        this.tileTypes = new short[tileTypeCount];
        this.tileFlags = new byte[tileTypeCount];

        for (int type = 0; type < tileTypeCount; ++type) {
            this.tileTypes[type] = (short)Clock.readUnsigned(data, offset, 4);
            offset += 4;
            this.tileFlags[type] = data[offset++];
        }

        // The grid is stored row-major, one byte per cell; 3 rows of 10 columns take 30 bytes.
        this.tiles = new byte[rows][columns];

        for (int row = 0; row < rows; ++row) {
            System.arraycopy(data, offset, this.tiles[row], 0, columns);
            offset += columns;
        }

        Vector wallList = new Vector();
        Vector triggerList = new Vector();
        // Object records are 14 bytes: 4-byte sprite id, frame byte, 4-byte x, 4-byte y and a kind
        // byte, where 0 makes a wall and any other value a trigger.
        int objectCount = (int)Clock.readUnsigned(data, offset, 4);
        offset += 4;

        for (int object = 0; object < objectCount; ++object) {
            short spriteId = (short)Clock.readUnsigned(data, offset, 4);
            offset += 4;
            byte frame = data[offset++];
            int objectX = (int)Clock.readUnsigned(data, offset, 4);
            offset += 4;
            int objectY = (int)Clock.readUnsigned(data, offset, 4);
            offset += 4;
            if (data[offset++] == 0) {
                wallList.addElement(new BoundSprite(spriteId, frame, objectX, objectY));
            } else {
                triggerList.addElement(new AnimatedSprite(spriteId, frame, objectX, objectY));
            }
        }

        // The collected objects are copied into arrays of exact size, so later loops need no null
        // checks for empty slots.
        this.walls = new BoundSprite[wallList.size()];
        wallList.copyInto(this.walls);
        this.triggers = new AnimatedSprite[triggerList.size()];
        triggerList.copyInto(this.triggers);
        // Regions have a one-byte name length and name, then x, y, width and height as 2-byte
        // values sign-extended by the short cast.
        int regionCount = data[offset++];
        this.names = new String[regionCount];
        this.regions = new Rect[regionCount];

        for (int region = 0; region < regionCount; ++region) {
            int nameLen = data[offset++];

            try {
                this.names[region] = new String(data, offset, nameLen, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            offset += nameLen;
            int regionX = (short)Clock.readUnsigned(data, offset, 2);
            offset += 2;
            int regionY = (short)Clock.readUnsigned(data, offset, 2);
            offset += 2;
            int regionWidth = (short)Clock.readUnsigned(data, offset, 2);
            offset += 2;
            int regionHeight = (short)Clock.readUnsigned(data, offset, 2);
            offset += 2;
            this.regions[region] = new Rect(regionX, regionY, regionWidth, regionHeight);
        }

    }

    public final String getName() { return mapName; }

    /**
     * The map's flag byte (byte 6 of the map data; bit 0 is the isLooping flag). Players entering
     * the map take it as their animation layer (0 or 1, see PlayingModule.loadPlayerAnimations).
     */
    public final byte getMapLayer() { return mapLayer; }

    public final int getWidth() { return width; }

    public final int getHeight() { return height; }

    public final byte[][] getTiles() { return tiles; }

    /**
     * Uses row 0, so it needs at least one row.
     */
    public final int getTileWidth() { return tiles[0].length; }

    public final AnimatedSprite[] getTriggers() { return triggers; }

    public final int getTileHeight() { return tiles.length; }

    /**
     * Walls come first, then entities; triggers are not included and are reached through
     * getTriggers instead.
     */
    public final SpriteBase[] getObjects() {
        SpriteBase[] objects = new SpriteBase[walls.length + entities.length];
        int index = 0;

        for(int k = 0; k < walls.length; ++k) {
            objects[index++] = walls[k];
        }

        for(int k = 0; k < entities.length; ++k) {
            objects[index++] = entities[k];
        }

        return objects;
    }

    public final ProximityTrigger[] getEntities() { return entities; }

    public final void loadTiles(ResourcePack pack, byte[] data, boolean fastPath) {
        // Records the step reached, so the error log names where loading stopped.
        int stage = 0;

        try {
            this.fastPath = fastPath;
            stage = 1;
            // One bit per avatar index in the pack; a set bit means this map uses that avatar.
            BitSet used = new BitSet(pack.avatars.length);

            int k;
            for(k = this.walls.length - 1; k >= 0; --k) {
                if (this.walls[k] != null) {
                    used.set(pack.getPointShort(this.walls[k].spriteId,
                            this.walls[k].frame, fastPath));
                }
            }

            stage = 2;

            for(k = this.triggers.length - 1; k >= 0; --k) {
                // A trigger passes its x and direction fields in the slots where a wall passes its
                // spriteId and frame.
                used.set(pack.getPointShort(this.triggers[k].x,
                        this.triggers[k].direction, fastPath));
            }

            stage = 3;

            for(k = 0; k < this.entities.length; ++k) {
                used.set(this.entities[k].getDataId());
            }

            stage = 4;
            FrameTable group;
            // lookupRange packs a start index in the high 16 bits and a count in the low 16. For
            // 0x00050003, ids[5], ids[6] and ids[7] are marked. Out-of-range positions and
            // negative ids are skipped.
            if (this.lightIds != null && this.lightIds.length > 0 &&
                    (group = pack.getGroup(7)) != null) {
                for(k = 0; k < this.lightIds.length; ++k) {
                    int range = group.lookupRange(this.lightIds[k]);
                    int start = range >>> 16;
                    int count = range & '\uffff';
                    short[] ids = group.getIds();

                    for(int n = 0; n < count; ++n) {
                        int idIndex = n + start;
                        if (idIndex >= 0 && idIndex < ids.length &&
                                ids[idIndex] >= 0) {
                            used.set(ids[idIndex]);
                        }
                    }
                }
            }

            stage = 5;
            // Avatar data layout: a 2-byte avatar count at offset 1, then one 2-byte size per
            // avatar starting at offset 3, then the avatar blobs back to back. An avatar whose
            // size is zero or negative has no blob and does not advance pos.
            short avatarCount = ResourcePack.readShort(data, 1);
            int pos = 3;
            short[] sizes = new short[avatarCount];

            for(int n = 0; n < avatarCount; ++n) {
                sizes[n] = ResourcePack.readShort(data, pos);
                pos += 2;
            }

            // keep only the avatars this map refers to
            for(short n = 0; n < avatarCount; ++n) {
                if (sizes[n] > 0) {
                    // Only blobs whose first byte is 0 or 1 are acted on; other blobs are still
                    // stepped over by their size.
                    if (data[pos] == 1 || data[pos] == 0) {
                        // Avatars this map does not use are dropped from the pack. Used avatars
                        // that are absent are parsed, and ones already present are kept as they
                        // are.
                        if (!used.get(n)) {
                            pack.avatars[n] = null;
                        } else if (pack.avatars[n] == null) {
                            pack.avatars[n] = Animation.parse(n, data, pos);
                        }
                    }

                    pos += sizes[n];
                }
            }

            stage = 6;

            // Runs after the avatar pass, so walls, triggers and entities see a pack that holds
            // this map's avatars.
            for(k = this.walls.length - 1; k >= 0; --k) {
                this.walls[k].updateBounds(pack, fastPath);
            }

            stage = 7;

            for(k = this.triggers.length - 1; k >= 0; --k) {
                this.triggers[k].loadAnimation(pack, fastPath);
            }

            stage = 8;

            for(k = 0; k < this.entities.length; ++k) {
                this.entities[k].updateFrom(pack);
            }

        } catch (Throwable t) {
            Clock.logError(t, "GameMapinit:" + stage +
                    "," + this.fastPath);
        }
    }

    public final int getTileCount() { return tileTypes.length; }

    public final short getTileType(int idx) {
        // Resolves through the shared ResourcePack.instance, not the pack given to loadTiles.
        return ResourcePack.instance.resolveTile(
                tileTypes[idx], tileFlags[idx], fastPath);
    }

    public final String getDescription() {
        return mapDescription;
    }
}
