package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The map images the server sends (IMAGE_SERVER_REQ): land (tile) images of the game map and of the
 * world map, and the building images that map animations of duration 1 draw. The visible-id
 * methods list what a map needs and is not held yet, which is what gets requested.
 */
final class ImageCache2 {
    /** Building images by image id. */
    Image[] images = new Image[0];
    /** World-map tile type -> 1 while its land image is held. */
    short[] remap = new short[0];
    private Image[] landImages = new Image[0];
    private Image[] worldLandImages = new Image[0];
    /**
     * A running estimate: put adds width*height*2 per image, release subtracts for land images,
     * and reset zeroes it.
     */
    private int bytes;
    /** The game map whose land images were last listed. */
    private MapSource landMap;

    final void start() {
        // start and clear both do nothing but reset.
        reset();
    }

    /**
     * landMap is kept, so getImages then gives an all-null array for that map.
     */
    final synchronized void reset() {
        this.images = new Image[0];
        this.remap = new short[0];
        this.landImages = new Image[0];
        this.worldLandImages = new Image[0];
        this.bytes = 0;
    }

    final void clear() {
        reset();
    }

    /** Bytes held, estimated at 2 per pixel. */
    final int memoryUsage() {
        return this.bytes;
    }

    /** The land images of the last game map, by the map's tile index (MapLayer's tile table). */
    final synchronized Image[] getImages() {
        if (this.landMap == null) {
            return new Image[0];
        }
        // One slot per tile index of the map; ids outside the held table give null.
        Image[] tiles = new Image[this.landMap.getTileCount()];
        for (int k = 0; k < tiles.length; ++k) {
            short id = this.landMap.getTileType(k);
            tiles[k] = id >= 0 && id < this.landImages.length ? this.landImages[id] : null;
        }
        return tiles;
    }

    /** The land tile ids of a game map whose images are not held. */
    final short[] visibleIds(MapSource map, LoadingBar progress) {
        this.landMap = map;
        // Sized to the tile count, the most distinct ids possible, so n never runs past the end.
        short[] ids = new short[map.getTileCount()];
        int n = 0;
        // seen keeps each tile id from being listed twice.
        BitSet seen = new BitSet(256);
        for (int k = 0; k < ids.length; ++k) {
            short tile = map.getTileType(k);
            // Negative tile types are skipped.
            if (tile >= 0 && !seen.get(tile) && (tile >= this.landImages.length || this.landImages[tile] == null)) {
                seen.set(tile);
                ids[n++] = tile;
            }
        }
        return trim(ids, n);
    }

    /** The building image ids the map's animations of duration 1 draw and that are not held. */
    final short[] visibleIdsFiltered(MapSource map, boolean worldMap, LoadingBar progress) {
        BitSet seen = new BitSet(256);
        short[] ids = new short[64];
        int n = 0;
        SpriteBase[] objects = map.getObjects();
        AnimatedSprite[] triggers = map.getTriggers();
        int objCount = objects == null ? 0 : objects.length;
        int count = objCount + (triggers == null ? 0 : triggers.length);
        for (int k = 0; k < count; ++k) {
            // One index runs over objects and then triggers: k below objCount is an object, the
            // rest are triggers, and null entries are skipped.
            Animation anim = k < objCount ? (objects[k] == null ? null : objects[k].getItems()) : (triggers[k - objCount] == null ? null : triggers[k - objCount].getItems());
            // Only animations of duration 1 draw building images; all others are skipped.
            if (anim == null || anim.duration != 1) {
                continue;
            }
            for (int p = 0; p < anim.getPartCount(); ++p) {
                // The values in xCoords are read as building image ids.
                short[] frames = anim.getPart(p).xCoords;
                for (int i = 0; i < frames.length; ++i) {
                    short id = frames[i];
                    if (id >= 0 && !seen.get(id) && (id >= this.images.length || this.images[id] == null)) {
                        seen.set(id);
                        // Grows by doubling from 64, e.g. 64 to 128 to 256.
                        if (n == ids.length) {
                            short[] grown = new short[n << 1];
                            System.arraycopy(ids, 0, grown, 0, n);
                            ids = grown;
                        }
                        ids[n++] = id;
                    }
                }
            }
        }
        return trim(ids, n);
    }

    /** Land image of a game map. */
    final synchronized void setPrimary(short id, byte[] data) {
        // put may return a new, larger array, so the field must take its result.
        this.landImages = put(this.landImages, id, data);
    }

    /** Building image of a game map. */
    final synchronized void setSecondary(short id, byte[] data) {
        this.images = put(this.images, id, data);
    }

    /** Land image of the world map. */
    final synchronized void setTertiary(short id, byte[] data) {
        this.worldLandImages = put(this.worldLandImages, id, data);
        // remap grows to id + 1, and new entries start at 0, meaning not held.
        if (id >= this.remap.length) {
            short[] grown = new short[id + 1];
            System.arraycopy(this.remap, 0, grown, 0, this.remap.length);
            this.remap = grown;
        }
        this.remap[id] = 1;
    }

    /** Building image of the world map. */
    final synchronized void setExtra(short id, byte[] data) {
        this.images = put(this.images, id, data);
    }

    /** The world map's land images by tile type. */
    final Image[] imagesFor(MapSource map) {
        // Returns the same table whatever map is passed.
        return this.worldLandImages;
    }

    /** Called once all images of a map arrived; they are decoded as they come, so only progress is shown. */
    final void prepare(LoadingBar progress) {
        if (progress != null) {
            progress.incrementProgress();
        }
    }

    /** Drops the game map's land images when its map is left. */
    final synchronized void release(LoadingBar progress) {
        for (int i = 0; i < this.landImages.length; ++i) {
            if (this.landImages[i] != null) {
                // Subtracts the width*height*2 that put added; building and world-map images are
                // kept.
                this.bytes -= this.landImages[i].getWidth() * this.landImages[i].getHeight() << 1;
                this.landImages[i] = null;
            }
        }
        if (progress != null) {
            progress.incrementProgress();
        }
    }

    private Image[] put(Image[] table, short id, byte[] data) {
        // Negative ids are ignored and nothing is decoded.
        if (id < 0) {
            return table;
        }
        if (id >= table.length) {
            Image[] grown = new Image[id + 1];
            System.arraycopy(table, 0, grown, 0, table.length);
            table = grown;
        }
        // Decoded at once, so the memory counts from the moment the data arrives.
        Image image = ImageManager.decodeImage(data, 0, data.length);
        table[id] = image;
        // E.g. a 32x32 image adds 2048 bytes.
        this.bytes += image.getWidth() * image.getHeight() << 1;
        return table;
    }

    /**
     * Copies to exactly n entries; n of 0 gives an empty array.
     */
    private static short[] trim(short[] ids, int n) {
        short[] result = new short[n];
        System.arraycopy(ids, 0, result, 0, n);
        return result;
    }
}
