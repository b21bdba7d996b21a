/*
 * Loads, caches and evicts the game's images, and draws them with clipping. Most pools are filled
 * from packed byte tables that list each entry's length up front. Each entry is rebuilt into a PNG
 * stream before the platform decodes it. A background thread takes Animations queued by request,
 * decodes the frames they name into the primary or secondary pool, and first runs collectGarbage
 * once the estimated pool size reaches 512 KB. collectGarbage rebuilds which images the current
 * game state still uses, drops the rest and reloads the missing ones.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Stack;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class ImageManager implements ImageProvider, Runnable {

    /**
     * Single shared instance; the constructor is private, so every caller goes through this field.
     */
    public static final ImageManager INSTANCE = new ImageManager();
    /**
     * A 1x1 image handed out where a load fails, so those getters return something drawable
     * instead of null.
     */
    private static Image blankImage = Image.createImage(1, 1);
    private boolean running = true;
    private ImageCache2 imageCache;
    /**
     * Animations waiting for the loader thread, popped newest first; the stack itself is also the
     * monitor used for wait and notify.
     */
    private Stack pending = new Stack();
    /**
     * Reused between loadRecord calls and grown only when a record is larger than it.
     */
    private byte[] recordBuffer = new byte[0];
    /**
     * Byte estimates per pool, counted as two bytes per pixel when an image is stored; memoryUsage
     * sums them.
     */
    private int secondaryBytes;
    private int primaryBytes;
    private int recordBytes;
    /**
     * Frame ids of every Animation passed to addToQueue; collectGarbage marks the avatar at each
     * id so its images survive a collection.
     */
    private short[] queuedIds = new short[0];
    private RecordStore recordStore;
    private Image[] recordImages = new Image[0];
    private Image[] secondaryImages = new Image[0];
    /**
     * Start of each packed primary entry inside primaryData, filled by loadPrimaryData.
     */
    private int[] primaryOffsets;
    private byte[] primaryData;
    private Image[] primaryImages = new Image[0];
    private Image[] extraImages = new Image[0];
    private int[] secondaryOffsets;
    private byte[] secondaryData;

    private ImageManager() {
        this.imageCache = new ImageCache2();
    }

    /**
     * Starts the cache helper and then the loader thread that runs run(); request(anim, false)
     * only takes effect once this thread is running.
     */
    public final void start3() {
        this.imageCache.start();
        new Thread(this).start();
    }

    /**
     * Drops every primary, record and secondary image and zeroes their byte counts; the backing
     * tables stay, so images can be decoded again on demand.
     */
    public final void reset() {
        for (int i = 0; i < this.primaryImages.length; ++i) {
            this.primaryImages[i] = null;
        }
        this.primaryBytes = 0;
        
        for (int i = 0; i < this.recordImages.length; ++i) {
            this.recordImages[i] = null;
        }
        this.recordBytes = 0;
        
        for (int i = 0; i < this.secondaryImages.length; ++i) {
            this.secondaryImages[i] = null;
        }
        this.secondaryBytes = 0;
        
        this.imageCache.reset();
    }

    /**
     * Same clearing as reset, then clears the looping mark on every avatar so that a later
     * collection keeps only what gets marked again.
     */
    public final void resetAndUnmark() {
        for (int i = 0; i < this.primaryImages.length; ++i) {
            this.primaryImages[i] = null;
        }
        this.primaryBytes = 0;
        
        for (int i = 0; i < this.secondaryImages.length; ++i) {
            this.secondaryImages[i] = null;
        }
        this.secondaryBytes = 0;
        
        for (int i = 0; i < this.recordImages.length; ++i) {
            this.recordImages[i] = null;
        }
        this.recordBytes = 0;
        
        this.imageCache.reset();
        // The mark is cleared on each non-null avatar only.
        for (  int i = 0; i<ResourcePack.instance.avatars.length ; i++) {
            Animation anim;
            if((anim = ResourcePack.instance.avatars[i])!=null){
             anim.looping = false;
            }
        }
    }

    /**
     * Grows queuedIds by the new batch, queues each Animation for background loading, and records
     * its frameX as the id to keep marked.
     */
    public final void addToQueue(Animation[] anims) {
        int length;
        short[] ids = new short[(length = this.queuedIds.length) + anims.length];
        System.arraycopy(this.queuedIds, 0, ids, 0, length);
        for (int i = 0; i < anims.length; ++i) {
            INSTANCE.request(anims[i], false);
            ids[length + i] = anims[i].frameX;
        }
        this.queuedIds = ids;
    }

    /**
     * Synchronized because every call shares recordBuffer; returns null for a missing store, an
     * empty record or a read error.
     */
    private synchronized Image loadRecord(RecordStore store, int i) {
        if (store == null) {
            return null;
        }
        Image image = null;
        int recordSize;
        try {
            // Record ids in a RecordStore start at 1, so image index i lives in record i + 1.
            if ((recordSize = store.getRecordSize(i + 1)) > 0) {
                if (recordSize > this.recordBuffer.length) {
                    // Adds 1024 bytes of slack so that slightly larger records later on do not
                    // force a new buffer each time.
                    this.recordBuffer = new byte[recordSize + 1024];
                }
                store.getRecord(i + 1, this.recordBuffer, 0);
            }
        } catch (RecordStoreException err) {
            err.printStackTrace();
            recordSize = 0;
        }
        if (recordSize > 0) {
            image = decodeImage(this.recordBuffer, 0, recordSize);
        }
        return image;
    }

    public final Image getSecondaryImage(int i) {
        if (i >= 0 && i < this.secondaryImages.length) {
            return this.secondaryImages[i];
        }
        return null;
    }

    /**
     * Opens store "r" followed by the number, for example "r5" for 5, and sizes the record image
     * cache to its record count; it fails if the store does not exist.
     */
    public final void openRecordStore(byte b) throws RecordStoreException {
        this.recordStore = RecordStore.openRecordStore(new StringBuffer().append("r").append(b).toString(), false);
        this.recordImages = new Image[this.recordStore.getNumRecords()];
    }

    /**
     * Decodes a record lazily on first use and keeps it until a reset or collection. Out-of-range
     * indexes get blankImage.
     */
    public final Image getRecordImage(int i) {
        if (i >= 0 && i < this.recordImages.length) {
            if (this.recordImages[i] == null) {
                Image image;
                if ((image = this.loadRecord(this.recordStore, i)) != null) {
                    this.recordImages[i] = image;
                    this.recordBytes += image.getWidth() * image.getHeight() << 1;
                } else {
                    // Caching the placeholder stops a failed record from being read again; it is
                    // not added to recordBytes.
                    this.recordImages[i] = blankImage;
                }
            }
            return this.recordImages[i];
        }
        return blankImage;
    }

    public final Image getExtraImage(int i) {
        if (i >= 0 && i < this.extraImages.length) {
            return this.extraImages[i];
        }
        return null;
    }

    public final void clearExtraImages() {
        for (int i = 0; i < this.extraImages.length; ++i) {
            this.extraImages[i] = null;
        }
    }

    /**
     * Reads the packed table from record 1 of store "r17", then decodes only the entries marked by
     * avatars whose duration is 0. Progress advances once after the read and then at every decoded
     * index that is a multiple of 5.
     */
    public final void loadExtraImages(LoadingBar progress) {
        byte[] bs = null;
        try {
            RecordStore store;
            if ((store = RecordStore.openRecordStore("r17", false)) != null) {
                if (store.getNumRecords() > 0) {
                    bs = store.getRecord(1);
                }
                store.closeRecordStore();
            }
        } catch (Throwable err) {
            err.printStackTrace();
        }
        if (progress != null) {
            progress.incrementProgress();
        }
        int p = 1;
        // Table layout: one skipped byte, a short count at offset 1, count shorts of entry lengths
        // from offset 3, then the entries back to back. With count 4, the lengths sit at 3, 5, 7
        // and 9 and data starts at 11.
        short count = ResourcePack.readShort(bs, 1);
        p += 2;
        int offset = (count << 1) + 3;
        this.extraImages = new Image[count];
        int[] starts = new int[count];
        int pos = 0;
        for (int j = 0; j < count; ++j) {
            // Each start is the data offset plus the sum of all earlier lengths; for lengths 10
            // and 20, entries begin at 11 and 21.
            starts[j] = pos + offset;
            pos += ResourcePack.readShort(bs, p);
            p += 2;
        }
        // applyEffect sets the bits of the entries an avatar uses; unmarked entries stay null.
        BitSet set = new BitSet(this.extraImages.length);
        Animation[] avatars = ResourcePack.instance.avatars;
        for (int j = 0; j < avatars.length; ++j) {
            if (avatars[j] != null && avatars[j].duration == 0) {
                avatars[j].applyEffect(set);
            }
        }
        for (int j = 0; j < this.extraImages.length; ++j) {
            short len;
            // Entry j's length is read again from its slot at 3 + 2j; zero-length entries are
            // skipped.
            if (set.get(j) && this.extraImages[j] == null && (len = ResourcePack.readShort(bs, (j << 1) + 3)) > 0) {
                this.extraImages[j] = decodeImage(bs, starts[j], len);
                if (j % 5 == 0 && progress != null) {
                    progress.incrementProgress();
                }
            }
        }
    }

    /**
     * Same table layout as loadExtraImages, but from store "r" plus the number. Only offsets are
     * computed; the whole record is kept and entries are decoded later through decodeSecondary.
     */
    public final void loadSecondaryImages(byte b) {
        byte[] bs = null;
        try {
            RecordStore store;
            if ((store = RecordStore.openRecordStore(new StringBuffer().append("r").append(b).toString(), false)) != null) {
                if (store.getNumRecords() > 0) {
                    bs = store.getRecord(1);
                }
                store.closeRecordStore();
            }
        } catch (Throwable err) {
            err.printStackTrace();
        }
        int p = 1;
        short count = ResourcePack.readShort(bs, 1);
        p += 2;
        int offset = (count << 1) + 3;
        this.secondaryImages = new Image[count];
        this.secondaryOffsets = new int[count];
        int pos = 0;
        for (int j = 0; j < count; ++j) {
            this.secondaryOffsets[j] = pos + offset;
            pos += ResourcePack.readShort(bs, p);
            p += 2;
        }
        this.secondaryData = bs;
    }

    /**
     * Returns null for a zero-length entry; callers treat that as nothing to store.
     */
    private Image decodeSecondary(int i) {
        short len;
        if ((len = ResourcePack.readShort(this.secondaryData, (i << 1) + 3)) > 0) {
            return decodeImage(this.secondaryData, this.secondaryOffsets[i], len);
        }
        return null;
    }

    /**
     * Indexes a primary table in the shared layout without decoding anything; loadPrimary decodes
     * entries on demand.
     */
    public final void loadPrimaryData(byte[] data) {
        int p = 1;
        short count = ResourcePack.readShort(data, 1);
        p += 2;
        int offset = (count << 1) + 3;
        this.primaryImages = new Image[count];
        this.primaryOffsets = new int[count];
        int pos = 0;
        for (int j = 0; j < count; ++j) {
            this.primaryOffsets[j] = pos + offset;
            pos += ResourcePack.readShort(data, p);
            p += 2;
        }
        this.primaryData = data;
    }

    /**
     * Loader loop: it drains the queue, then waits up to one second or until request notifies.
     * stop only clears the flag, so the loop ends at its next check.
     */
    public final void run() {
        while (this.running) {
            try {
                while (!this.pending.empty()) {
                    Animation anim;
                    synchronized (this.pending) {
                        // Only the pop is locked, so request can keep pushing while images decode.
                        anim = (Animation) this.pending.pop();
                    }
                    // memoryUsage is in kilobytes, so this collects once the pools reach 512 KB
                    // (524288 bytes).
                    if (memoryUsage() >= 512) {
                        collectGarbage();
                    }
                    loadImagesFor(anim);
                }
            } catch (Exception err) {
                err.printStackTrace();
            }
            try {
                synchronized (this.pending) {
                    this.pending.wait(1000L);
                }
            } catch (InterruptedException e) {}
        }
    }

    /**
     * Walks the frame ids in each part's xCoords. Duration 0 is skipped, because those images
     * belong to the extra pool loaded by loadExtraImages. Duration 3 fills the primary pool, and
     * any other duration fills the secondary pool.
     */
    private void loadImagesFor(Animation anim) {
        if (anim.duration == 0) {
            return;
        }
        for (int i = 0; i < anim.getPartCount(); ++i) {
            short[] frames = anim.getPart(i).xCoords;
            for (int k = 0; k < frames.length; ++k) {
                short id = frames[k];
                if (anim.duration == 3) {
                    // Ids beyond the pool and images already loaded are skipped, so repeated
                    // requests cost nothing.
                    if (id < this.primaryImages.length && this.primaryImages[id] == null) {
                        this.loadPrimary(id);
                    }
                } else {
                    Image image;
                    if (id < this.secondaryImages.length && this.secondaryImages[id] == null && (image = this.decodeSecondary(id)) != null) {
                        this.secondaryImages[id] = image;
                        // For example, a 40x30 image adds 40*30*2 = 2400 bytes.
                        this.secondaryBytes += image.getWidth() * image.getHeight() << 1;
                    }
                }
            }
        }
    }

    /**
     * Safe to call repeatedly; the field is nulled so the next call does nothing.
     */
    public final void closeStore() {
        if (this.recordStore != null) {
            try {
                this.recordStore.closeRecordStore();
            } catch (RecordStoreException err) {
                err.printStackTrace();
            }
            this.recordStore = null;
        }
    }

    public final void stop() {
        this.running = false;
        this.closeStore();
    }

    /**
     * When the image is not decoded yet, reads the height from bytes 2 and 3 of its packed entry,
     * big-endian, without decoding it. Out-of-range ids report 1.
     */
    public final int getHeight(short s) {
        if (s >= 0 && s < this.primaryImages.length) {
            if (this.primaryImages[s] == null) {
                int i = this.primaryOffsets[s] + 2;
                return this.primaryData[i] << 8 | this.primaryData[i + 1] & 0xFF;
            }
            return this.primaryImages[s].getHeight();
        }
        return 1;
    }

    /**
     * Same as getHeight, but reads bytes 0 and 1 of the entry, where convertToPng also takes the
     * width.
     */
    public final int getWidth(short s) {
        if (s >= 0 && s < this.primaryImages.length) {
            if (this.primaryImages[s] == null) {
                int i = this.primaryOffsets[s];
                return this.primaryData[i] << 8 | this.primaryData[i + 1] & 0xFF;
            }
            return this.primaryImages[s].getWidth();
        }
        return 1;
    }

    public final Image getPrimaryImage(int i) {
        if (i >= 0 && i < this.primaryImages.length) {
            return this.primaryImages[i];
        }
        return null;
    }

    /**
     * Marks the Animation as in use. With immediate, it decodes on the caller's thread; otherwise
     * it queues the Animation and wakes the loader.
     */
    public final void request(Animation anim, boolean immediate) {
        anim.looping = true;
        if (immediate) {
            this.loadImagesFor(anim);
            return;
        }
        synchronized (this.pending) {
            this.pending.push(anim);
            this.pending.notify();
        }
    }

    // Estimated memory held by all loaded images, in kilobytes.
    private int memoryUsage() {
        // The shift binds after the additions, so the whole sum is converted; for example, 600000
        // bytes gives 585.
        return this.imageCache.memoryUsage() + this.secondaryBytes + this.primaryBytes + this.recordBytes >> 10;
    }

    /**
     * Decodes one primary entry into the pool and counts its bytes; a zero-length entry leaves the
     * slot null and returns null.
     */
    private Image loadPrimary(short s) {
        Image image = null;
        short len;
        if ((len = ResourcePack.readShort(this.primaryData, (s << 1) + 3)) > 0) {
            image = decodeImage(this.primaryData, this.primaryOffsets[s], len);
            this.primaryImages[s] = image;
            this.primaryBytes += image.getWidth() * image.getHeight() << 1;
        } else {
            new StringBuffer().append("[ERROR]Avatar图片不存在[id = ").append(s).append("]").toString();
        }
        return image;
    }

    // Drops every image that is no longer referenced and reloads the referenced ones that are missing.
    private synchronized void collectGarbage() {
        // Marks avatars still in use through their looping flag, and frame ids into three bit
        // sets: visibleAnims for primary, secondarySet and recordSet.
        long before = memoryUsage();
        BitSet visibleAnims = new BitSet(this.primaryImages.length);
        ResourcePack.instance.resetAvatars();
        Animation[] avatars = ResourcePack.instance.avatars;
        // Queued ids are re-marked first so that batches from addToQueue are kept.
        for (int i = 0; i < this.queuedIds.length; ++i) {
            avatars[this.queuedIds[i]].looping = true;
        }
        FrameTable group1 = ResourcePack.instance.getGroup(1);
        ObjectList list1;
        for (ListNode node = (list1 = App.getInstance().getNeutralUnits().getList()).first(); node != null && group1 != null; node = list1.next(node)) {
            short id;
            // Neutral units map to avatars through frame table group 1; ids out of range are
            // ignored.
            if (node.getValue() != null && (id = group1.getIdFor((Mover) node.getValue())) >= 0 && id < avatars.length) {
                avatars[id].looping = true;
            }
        }
        FrameTable group7 = ResourcePack.instance.getGroup(7);
        ObjectList list2;
        for (ListNode node = (list2 = App.getInstance().getEnemyUnits().getList()).first(); node != null && group7 != null; node = list2.next(node)) {
            if (node.getValue() != null) {
                Structure struct;
                // Enemy entries of type 1 mark their bonus Animations' primary frames directly;
                // other types mark an avatar through group 7.
                if ((struct = (Structure) node.getValue()).getType() == 1) {
                    Animation[] anims = struct.getBonuses();
                    for (int i = 0; i < anims.length; ++i) {
                        anims[i].applyEffect(visibleAnims);
                    }
                } else {
                    short id;
                    if ((id = group7.getIdFor(struct)) >= 0 && id < avatars.length) {
                        avatars[id].looping = true;
                    }
                }
            }
        }
        Player2 player = App.getInstance().getPlayer();
        // Messages of the local player and of every other player unit mark primary frames.
        Animation[] anims = player.getMessages();
        for (int i = 0; i < anims.length; ++i) {
            anims[i].applyEffect(visibleAnims);
        }
        ObjectList list3;
        for (ListNode node = (list3 = App.getInstance().getPlayerUnits().getList()).first(); node != null; node = list3.next(node)) {
            Object o;
            if ((o = node.getValue()) != null && o != player) {
                Animation[] anims1 = ((Player2) o).getMessages();
                for (int i = 0; i < anims1.length; ++i) {
                    anims1[i].applyEffect(visibleAnims);
                }
            }
        }
        BitSet secondarySet = new BitSet(this.secondaryImages.length);
        for (int i = 0; i < avatars.length; ++i) {
            // Only looping avatars with duration 2 mark secondary frames.
            if (avatars[i] != null && avatars[i].duration == 2 && avatars[i].looping) {
                avatars[i].applyEffect(secondarySet);
            }
        }
        // Byte counts are rebuilt from scratch, so they match exactly what stays loaded.
        this.secondaryBytes = 0;
        for (int i = 0; i < this.secondaryImages.length; ++i) {
            if (!secondarySet.get(i)) {
                this.secondaryImages[i] = null;
            } else if (i >= this.secondaryImages.length || this.secondaryImages[i] == null) {
                this.secondaryImages[i] = this.decodeSecondary(i);
            }
            if (this.secondaryImages[i] != null) {
                this.secondaryBytes += this.secondaryImages[i].getWidth() * this.secondaryImages[i].getHeight() << 1;
            }
        }
        this.primaryBytes = 0;
        // A newly loaded image is counted inside loadPrimary, so only images that were already
        // present are added here.
        for (short s = 0; s < this.primaryImages.length; ++s) {
            if (!visibleAnims.get(s)) {
                this.primaryImages[s] = null;
            } else if (this.primaryImages[s] == null) {
                this.loadPrimary(s);
            } else {
                this.primaryBytes += this.primaryImages[s].getWidth() * this.primaryImages[s].getHeight() << 1;
            }
        }
        // Record images are kept for slot bar ids, the player's catalog items for indexes 0 to 8,
        // the registry items behind stat slots, and owned items' quality values.
        BitSet recordSet = new BitSet(this.recordImages.length);
        Renderable[] markers = SlotBar.INSTANCE.getSlots();
        for (short s = 0; s < markers.length; ++s) {
            if (markers[s].getId() >= 0) {
                recordSet.set(markers[s].getId());
            }
        }
        ItemCatalog catalog = player.getPathFinder();
        for (short s = 0; s < 9; ++s) {
            StageCondition cond;
            if ((cond = catalog.getItem(player.getKindId(), (byte) s)) != null) {
                recordSet.set(cond.getTargetId());
            }
        }
        TimerState[] slots = player.getStatsMain().getItems();
        for (int i = 0; i < slots.length; ++i) {
            Item item;
            if ((item = slots[i] == null ? null : Registry.instance.lookup(slots[i].timestamp)) != null) {
                recordSet.set(item.getStackCount());
            }
        }
        int ownedCount = player.getOwnedCount();
        for (short s = 0; s < ownedCount; ++s) {
            CountdownInfo info;
            if ((info = player.getOwnedItem(s)) != null) {
                recordSet.set(info.getQuality());
            }
        }
        this.recordBytes = 0;
        for (short s = 0; s < this.recordImages.length; ++s) {
            if (!recordSet.get(s)) {
                this.recordImages[s] = null;
            } else if (this.recordImages[s] != null) {
                this.recordBytes += this.recordImages[s].getWidth() * this.recordImages[s].getHeight() << 1;
            } else {
                // getRecordImage both loads the image and adds its bytes.
                this.getRecordImage((int) s);
            }
        }
        new StringBuffer().append("[图片管理] [GC] [before:").append(before).append("] [after:").append(memoryUsage()).append("]").toString();
    }

    public final Image[] getImageArray() {
        return this.imageCache.getImages();
    }

    public final Image getCachedImage(int i) {
        ImageCache2 cache = this.imageCache;
        int index = i;
        ImageCache2 cache2 = cache;
        if (index >= 0 && index < cache2.images.length) {
            return cache2.images[index];
        }
        return null;
    }

    public final short[] getVisibleIds(MapSource map, LoadingBar progress) {
        return this.imageCache.visibleIds(map, progress);
    }

    /**
     * Returns, in map order, the tile types whose remap value is zero or negative; types beyond
     * the remap table count as -1 and are kept too. For tiles of types 2, 7 and 2, with remap[7] =
     * 3, the result is {2, 2}.
     */
    public final short[] excludeLocked(MapSource map) {
        ImageCache2 cache = this.imageCache; 
        MapSource source = map; 
        ImageCache2 cache2 = cache;  
        int count;
        short[] buffer = new short[count = source.getTileCount()];
        int i = 0;
        for (int k = 0; k < count; ++k) {
            short tile = source.getTileType(k);
            short v = -1;
            if (tile < cache2.remap.length) {
                v = cache2.remap[tile];
            }
            if (v <= 0) {
                buffer[i++] = tile;
            }
        }
        short[] result = new short[i];
        System.arraycopy(buffer, 0, result, 0, i);
        return result;
    }

    public final short[] getVisibleIdsFiltered(MapSource map, boolean immediate, LoadingBar progress) {
        return this.imageCache.visibleIdsFiltered(map, immediate, progress);
    }

    public final void setPrimaryData(short s, byte[] data) {
        this.imageCache.setPrimary(s, data);
    }

    public final void setSecondaryData(short s, byte[] data) {
        this.imageCache.setSecondary(s, data);
    }

    public final void setTertiaryData(short s, byte[] data) {
        this.imageCache.setTertiary(s, data);
    }

    public final void setExtraData(short s, byte[] data) {
        this.imageCache.setExtra(s, data);
    }

    public final Image[] getImagesFor(MapSource map) {
        return this.imageCache.imagesFor(map);
    }

    public final void clearCache() {
        this.imageCache.clear();
    }

    public final void prepareCache(LoadingBar progress) {
        this.imageCache.prepare(progress);
    }

    public final void releaseCache(LoadingBar progress) {
        this.imageCache.release(progress);
    }

    /**
     * Rebuilds the packed entry at offset as a PNG and decodes that; the entry carries its own
     * section lengths.
     */
    static Image decodeImage(byte[] data, int offset, int length) {
        byte[] png;
        Image image;
        return image = createImage(png = convertToPng(data, offset), 0, png.length);
    }

    /**
     * Decodes from the start of the array and returns blankImage on null data or any decode error,
     * so it never returns null.
     */
    public static final Image createImage(byte[] data, int offset, int length) {
        Image image = null;
        try {
            if (data != null) {
                image = Image.createImage(data, 0, length);
            }
        } catch (Throwable err) {
            err.printStackTrace();
        }
        if (image == null) {
            image = blankImage;
        }
        return image;
    }

    // Rebuilds a complete PNG stream (signature, IHDR, PLTE, optional tRNS, IDAT, IEND) from the packed form.
    private static byte[] convertToPng(byte[] data, int offset) {
        byte[] png = null;
        int pos = offset;
        // Packed entry: width and height as shorts, two IHDR bytes, a transparency flag, a palette
        // length and palette, then the IDAT length, its data and its CRC.
        short width = ResourcePack.readShort(data, offset);
        pos += 2;
        short height = ResourcePack.readShort(data, pos);
        pos += 2;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        DataOutput output = new DataOutputStream(stream);
        try {
            // These two ints form the fixed eight-byte PNG signature, followed by IHDR's data
            // length of 13.
            output.writeInt(-1991225785);
            output.writeInt(218765834);
            output.writeInt(13);
            // Four type bytes plus 13 data bytes. The short width and height are widened to four
            // bytes each, and only the bit depth and colour type at 12 and 13 come from the entry;
            // the last three stay zero.
            byte[] header = new byte[17];
            Crc.putInt(1229472850, header, 0);
            Crc.putInt(width, header, 4);
            Crc.putInt(height, header, 8);
            header[12] = data[pos++];
            header[13] = data[pos++];
            output.write(header, 0, header.length);
            // Each chunk's CRC covers its type and data but not its length, as PNG requires.
            output.writeInt(Crc.compute(header, 0, header.length));
            byte flag = data[pos++];
            short len = ResourcePack.readShort(data, pos);
            pos += 2;
            output.writeInt(len);
            // The palette chunk copies len bytes after its four-byte type.
            byte[] palette = new byte[len + 4];
            Crc.putInt(1347179589, palette, 0);
            System.arraycopy(data, pos, palette, 4, len);
            int dataPos = pos + len;
            output.write(palette, 0, palette.length);
            output.writeInt(Crc.compute(palette, 0, palette.length));
            // Flag 1 adds a one-entry transparency chunk whose alpha 0 makes palette index 0 fully
            // transparent.
            if (flag == 1) {
                output.writeInt(1);
                byte[] transparency = {(byte) 116, (byte) 82, (byte) 78, (byte) 83, (byte) 0};
                output.write(transparency, 0, transparency.length);
                output.writeInt(Crc.compute(transparency, 0, transparency.length));
            }
            int dataLength = Crc.readInt(data, dataPos);
            dataPos += 4;
            output.writeInt(dataLength);
            output.writeInt(1229209940);
            // The extra 4 bytes copy the IDAT CRC stored in the entry instead of computing it
            // again.
            output.write(data, dataPos, dataLength + 4);
            // A zero-length end chunk with a constant CRC completes the stream.
            output.writeInt(0);
            output.writeInt(1229278788);
            output.writeInt(-1371381630);
            stream.flush();
            png = stream.toByteArray();
            stream.close();
        } catch (IOException err) {
            err.printStackTrace();
        }
        return png;
    }

    /**
     * Tries bytes from Clock.loadResource first, then the platform's resource lookup by the same
     * name; all errors are swallowed, and null means both attempts failed.
     */
    private static Image loadImageByName(String s) {
        Image image = null;
        try {
            byte[] data;
            if ((data = Clock.loadResource(INSTANCE, s)) != null) {
                image = Image.createImage(data, 0, data.length);
            }
        } catch (Throwable err) {
        }
        if (image == null) {
            try {
                image = Image.createImage(s);
            } catch (Throwable err) {
            }
        }
        return image;
    }

    /**
     * Wraps loadImageByName so callers always get an image, blankImage on failure.
     */
    public static Image loadImage(String s) {
        Image image;
        if ((image = loadImageByName(s)) == null) {
            return blankImage;
        }
        return image;
    }

    /**
     * Clips to the overlap of two rectangles and returns false, leaving the clip unchanged, when
     * they do not overlap. For (0,0,10,10) and (5,5,10,10), the clip becomes 5,5,5,5.
     */
    public static boolean setClipIntersection(Graphics graphics, int x, int y, int width, int height, int areaX, int areaY, int areaWidth, int areaHeight) {
        int left = x < areaX ? areaX : x;
        int right = x + width > areaX + areaWidth ? areaX + areaWidth : x + width;
        int top = y < areaY ? areaY : y;
        int bottom = y + height > areaY + areaHeight ? areaY + areaHeight : y + height;
        if (left < right && top < bottom) {
            graphics.setClip(left, top, right - left, bottom - top);
            return true;
        }
        return false;
    }

    /**
     * Draws the width by height region at srcX,srcY of the image at x,y, limited to the current
     * clip. It offsets the whole image by srcX,srcY and relies on the clip to hide the rest.
     */
    public static void drawImageClipped(Image image, Graphics graphics, int srcX, int srcY, int width, int height, int x, int y) {
        int translateX = graphics.getTranslateX();
        int translateY = graphics.getTranslateY();
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        // Removing the translation lets the clip and target be computed in absolute coordinates,
        // with the translation added back by hand.
        graphics.translate(-translateX, -translateY);
        if (setClipIntersection(graphics, x + translateX, y + translateY, width, height, clipX + translateX, clipY + translateY, clipWidth, clipHeight)) {
            // Anchor 20 is TOP|LEFT.
            graphics.drawImage(image, x - srcX + translateX, y - srcY + translateY, 20);
        }
        // The translation must be restored before the clip, because setClip interprets its
        // arguments in the translated space.
        graphics.translate(translateX, translateY);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Transform 0 takes the plain drawImage path; any other value is passed to drawRegion over the
     * whole image.
     */
    public static void drawImageRegion(Image image, Graphics graphics, int x, int y, int transform) {
        if (transform == 0) {
            graphics.drawImage(image, x, y, 20);
            return;
        }
        graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, 20);
    }
}
