/*
 * Persists game data in MIDP record stores. Resource blocks go to a store named "r" plus the block
 * id, eight numbered slots live in the "midamia" store, and other data keeps one record in a store
 * named by its key. A block arrives as id, record count, index table, length table and record
 * bytes; saveBlock writes it whole, patchBlock merges a partial block into what is stored, and
 * loadBlock reads a packed block back. ResourcePack.isIndexedType chooses between one RMS record
 * per block entry and the whole block packed into record 1. On the normal path each store opened
 * here is closed before the call returns.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import module.GameEntryScreen;

// RMS persistence helper: resource blocks are kept in stores named "r" + id, numbered
// slots in the "midamia" store, and single records in stores named by key.
public final class RmsStore {
    /**
     * Shared instance; patchBlock is the only non-static method here and is reached through it.
     */
    public static final RmsStore INSTANCE = new RmsStore();

    public static byte[] loadBlock(byte i) throws RecordStoreException {
        RecordStore store;
        byte[] data = null;
        // Indexed blocks are spread over many records, so only packed blocks have a single record
        // 1 to return; for indexed types the result stays null.
        boolean flag = ResourcePack.isIndexedType(i);
        // Opening with create=false makes a missing store throw RecordStoreNotFoundException,
        // which propagates to the caller.
        if (!flag &&
                (store = RecordStore.openRecordStore(new StringBuffer().append("r").append((byte) i).toString(),
                                false))
                        != null) {
            data = store.getRecord(1);
            store.closeRecordStore();
        }
        return data;
    }

    // Block layout: id, record count, index table, length table, record bytes.
    public static void saveBlock(byte[] data, LoadingBar bar) throws RecordStoreException {
        byte id = data[0];
        short num;
        if ((num = ResourcePack.readShort(data, 1)) <= 0)
            return;
        // Byte size of one table (two bytes per entry); the index table starts at 3, the length
        // table at 3 + p2, the record bytes at 3 + 2 * p2.
        int p2 = num << 1;
        RecordStore store;
        String s = new StringBuffer().append("r").append(id).toString();
        boolean flag = ResourcePack.isIndexedType(id);
        if (flag) {
            // The old store is dropped so the new records get ids 1..num in block order; a failure
            // such as a missing store is ignored.
            try {
                RecordStore.deleteRecordStore(s);
            } catch (Throwable th) {
            }
            int off = 3 + p2;
            int p = off + p2;
            if ((store = RecordStore.openRecordStore(s, true))
                    != null) {

                for (int i = 0; i < num; i++) {
                    short recordLen;
                    recordLen = ResourcePack.readShort(data, off);
                    store.addRecord(data, p, recordLen);
                    p += recordLen;
                    off += 2;
                    // The progress bar advances on entries 0, 10, 20 and so on, e.g. three ticks
                    // for num = 25.
                    if ((i % 10) == 0) {
                        bar.incrementProgress();
                        bar.rotateTip();
                    }
                }

                store.closeRecordStore();
            }
        } else {
            // the header is moved in front of the length table, which is stored with the data
            System.arraycopy(data, 0, data, p2, 3);
            if ((store = RecordStore.openRecordStore(s, true))
                    != null) {
                if (store.getNumRecords() == 0) {
                    store.addRecord(data, p2, data.length - p2);
                } else {
                    store.setRecord(1, data, p2, data.length - p2);
                }

                store.closeRecordStore();
            }
        }
    }

    /**
     * Applies a partial block whose index table names the entries to replace or add, leaving other
     * stored entries as they are.
     */
    public final void patchBlock(byte[] data, LoadingBar bar) throws RecordStoreException {
        byte id = data[0];
        short num;
        if ((num = ResourcePack.readShort(data, 1)) <= 0)
            return;
        int p = 1 + 2;
        short[] indices = new short[num];
        short[] lengths = new short[num];
        short i;
        for (i = 0; i < num; ++i) {
            indices[i] = ResourcePack.readShort(data, p);
            p += 2;
        }
        for (i = 0; i < num; ++i) {
            lengths[i] = ResourcePack.readShort(data, p);
            p += 2;
        }
        RecordStore store;
        String s = new StringBuffer().append("r").append(id).toString();
        store = RecordStore.openRecordStore(s, true);
        boolean flag = ResourcePack.isIndexedType(id);
        if (flag) {
            byte[] empty = new byte[0];
            // Pads with empty records until the count exceeds the last listed index, so index k
            // maps to record id k + 1. For example, 3 stored records and a last index of 5 add
            // three empties, giving 6 records.
            for (int i2 = store.getNumRecords(); i2 <= indices[num - 1]; ++i2) {
                store.addRecord(empty, 0, 0);
            }
            for (i = 0; i < num; ++i) {
                if (indices[i] < store.getNumRecords()) {
                    store.setRecord(indices[i] + 1,
                            data,
                            p,
                            lengths[i]);
                } else {
                    store.addRecord(data,
                            p,
                            lengths[i]);
                }
                p += lengths[i];
                if ((i % 10) == 0) {
                    bar.incrementProgress();
                    bar.rotateTip();
                }
            }
            store.closeRecordStore();
        } else {
            if (store.getNumRecords() > 0) {
                // the stored record is read behind room for the merged block
                byte[] data2 = new byte[data.length + store.getRecordSize(1)];
                store.getRecord(1,
                        data2,
                        data.length);
                // Skips the stored id byte to read its entry count; the stored layout is the one
                // saveBlock writes: header, length table, record bytes.
                p = data.length + 1;
                int num2;
                num2 = ResourcePack.readShort(data2, p);
                p += 2;
                // length table of the stored record
                short[] indices2 = new short[num2];
                for (i = 0; i < num2; ++i) {
                    indices2[i] = ResourcePack.readShort(data2,
                            p);
                    p += 2;
                }
                // The merged count covers every stored entry and the highest patched index plus
                // one.
                int s2 = num2;
                for (i = 0; i < num; ++i) {
                    if (indices[i] >= s2) {
                        s2 = indices[i] + 1;
                    }
                }
                short[] indices3 = new short[s2];
                System.arraycopy(indices2,
                        0,
                        indices3,
                        0,
                        num2);
                // Patched lengths overwrite the stored ones; indices above both tables stay at
                // length 0. For example, stored lengths [4,5,6] with patch indices [1,4] and
                // lengths [7,2] become [4,7,6,0,2].
                for (i = 0; i < num; ++i) {
                    indices3[indices[i]] = lengths[i];
                }
                data2[0] = id;
                Clock.writeShort(data2, 1, s2);
                int p2 = 1 + 2;
                for (int i2 = 0; i2 < s2; ++i2) {
                    Clock.writeShort(data2,
                            p2,
                            indices3[i2]);
                    p2 += 2;
                }

                // s3 walks the patch entries, s4 the stored record bytes, and e the patch record
                // bytes starting at 3 + 4 * num.
                int s3 = 0, s4 = data.length + (num2 << 1) + 1 + 2;
                int e = (num << 2) + 1 + 2;
                for (int i3 = 0; i3 < s2; ++i3) {
                    // Patch entries are matched in order, so their indices must be ascending. In
                    // the example above the output is stored 0, patch 1, stored 2, nothing for 3,
                    // then patch 4.
                    if (s3 < num && i3 == indices[s3]) {
                        System.arraycopy(data, e, data2, p2, lengths[s3]);
                        e += lengths[s3];
                        p2 += lengths[s3];
                        ++s3;
                    } else if (i3 < num2) {
                        System.arraycopy(data2,
                                s4,
                                data2,
                                p2,
                                indices2[i3]);
                        p2 += indices2[i3];
                    }
                    // The stored read position skips each stored entry whether it was copied or
                    // replaced.
                    if (i3 < num2) {
                        s4 += indices2[i3];
                    }
                }
                store.setRecord(1, data2, 0, p2);
                store.closeRecordStore();
            } else {
                // With nothing stored yet there is nothing to merge, so the block is written as a
                // full save; saveBlock reopens the store.
                store.closeRecordStore();
                saveBlock(data, bar);
            }
        }
    }

    public static void saveMidiSlot(int i, byte[] data) throws RecordStoreException {
        RecordStore saver;
        if ((saver = RecordStore.openRecordStore("midamia", true)) == null)
            return;
        int count;
        // The store is padded to eight records so that record ids 1 to 8 exist before setRecord,
        // which uses i as a record id.
        if ((count = saver.getNumRecords()) < 8) {
            byte[] empty = new byte[0];
            for (int i1 = count; i1 < 8; ++i1) {
                saver.addRecord(empty, 0, 0);
            }
        }
        saver.setRecord(i, data, 0, data.length);
        saver.closeRecordStore();
    }

    public static void saveMidiSlots(int[] slots, byte[][] records) throws RecordStoreException {
        RecordStore saver;
        if ((saver = RecordStore.openRecordStore("midamia", true)) == null)
            return;
        if ((saver.getNumRecords()) < 8) {
            int i = saver.getNumRecords();
            for (byte[] empty = new byte[0]; i < 8; ++i) {
                saver.addRecord(empty, 0, 0);
            }
        }
        // slots and records are parallel arrays: slots[i] is the record id receiving records[i].
        for (int i = 0; i < slots.length; i++) {
            saver.setRecord(slots[i], records[i], 0, records[i].length);
        }
        saver.closeRecordStore();
    }

    public static byte[] loadMidiSlot(int i) {
        RecordStore loader;
        byte[] data = null;
        try {
            // An empty store yields null; any RecordStoreException, including a missing store, is
            // printed and also leaves null.
            if ((loader = RecordStore.openRecordStore("midamia", false)).getNumRecords() > 0) {
                data = loader.getRecord(1);
            }
            loader.closeRecordStore();
        } catch (RecordStoreException rse) {
            rse.printStackTrace();
        }
        return data;
    }

    public static byte[][] loadMidiSlots(int[] slots) {
        byte[][] dataset = new byte[slots.length][];
        RecordStore loader;
        try {
            if ((loader = RecordStore.openRecordStore("midamia", false)) == null)
                return dataset;
            int count = loader.getNumRecords();
            for (int i = 0; i < slots.length; i++) {
                // Only slot ids within the record count are read; the others stay null in the
                // result, as do all of them if the store is missing.
                if (count >= slots[i]) {
                    dataset[i] = loader.getRecord(slots[i]);
                }
            }
            loader.closeRecordStore();
        } catch (RecordStoreException rse) {
            rse.printStackTrace();
        }
        return dataset;
    }

    /**
     * Keeps one record per key at record id 1; failures are printed rather than thrown.
     */
    public static void saveRecord(String key, byte[] data) {
        RecordStore store = null;
        try {
            if ((store = RecordStore.openRecordStore(key, true)) == null)
                return;
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (RecordStoreException rse) {
            rse.printStackTrace();
        }
    }

    public static byte[] loadRecord(String key) {
        RecordStore store = null;
        byte[] data = null;
        try {
            if ((store = RecordStore.openRecordStore(key, false)) == null)
                return null;
            if (store.getNumRecords() > 0) {
                data = store.getRecord(1);
            }
            store.closeRecordStore();
        } catch (RecordStoreNotFoundException rsnfe) {
        } catch (RecordStoreException rse) {
            rse.printStackTrace();
        }
        return data;
    }

    public static void clearAllRecords() {
        // The image store is closed first because MIDP refuses to delete a record store that is
        // still open.
        ImageManager.INSTANCE.closeStore();
        String[] keys;
        if ((keys = RecordStore.listRecordStores()) != null) {
            for (int i = 0; i < keys.length; i++) {
                // Each deletion is tried on its own, so one failing store does not stop the
                // others.
                try {
                    RecordStore.deleteRecordStore(keys[i]);
                } catch (RecordStoreException rse) {
                    new StringBuffer().append("\u3010\u6e05\u7a7aRMS\u3011 ").append(keys[i])
                            .append("\u6e05\u9664\u5931\u8d25\uff01")
                            .toString();
                    rse.printStackTrace();
                }
            }
        }
        // Settings are saved only after every listed store has been tried.
        GameEntryScreen.saveSettings(true);
    }
}
