package unnamed;

import java.util.Vector;

/**
 * Keeps up to 255 stored unit ids and resolves them to unit objects for display. refresh looks
 * each positive id up in the UnitList, then in a caller-given array, then in the previous result,
 * and drops ids found nowhere. refreshIfStale, at most once every 5 seconds, also collects ids the
 * UnitList lacks and passes them to the subclass through sendSlots; addId does the same for a
 * single new id. An id of 0 or below marks an empty slot.
 */
public abstract class ShortcutBar
{
    private byte barMode;
    private byte barFlags;
    private int barId;
    private int activeId;
    private int[] slotIds;
    private Player2[] slotObjects;
    private UnitList slotSource;
    private long lastRefresh;

    public ShortcutBar(int barId, byte flags, byte mode, int activeId, int[] slotIds, UnitList source) {
        // Fixed at 255 entries; the constructor copies the given ids into the front, so the given
        // array may hold at most 255.
        this.slotIds = new int[255];
        this.lastRefresh = 0L;
        this.barId = barId;
        this.barFlags = flags;
        this.barMode = mode;
        this.activeId = activeId;
        this.slotSource = source;
        System.arraycopy(slotIds, 0, this.slotIds, 0, slotIds.length);
        // Builds slotObjects at once, so getSlots has an array after construction.
        refresh(null);
    }

    public final Player2[] getSlots() {
        return this.slotObjects;
    }

    // Resolves the stored ids to objects, putting the active one first.
    public final void refresh(Player2[] recent) {
        Vector resolved = new Vector();
        for (int i = 0; i < this.slotIds.length; i++) {
            int id = this.slotIds[i];
            if (id > 0)
            {
                MapUnit match = this.slotSource.findById(id);
                if ((match == null) && (recent != null)) match = findSlot(id, recent);
                if ((match == null) && (this.slotObjects != null)) match = findSlot(id, this.slotObjects);
                if (match != null)
                {
                    // The active id goes to the front however far down it is stored; the rest keep
                    // their stored order.
                    if (id == this.activeId)
                        resolved.insertElementAt(match, 0);
                    else {
                        resolved.addElement(match);
                    }
                }
            }
        }
        this.slotObjects = new Player2[resolved.size()];
        resolved.copyInto(this.slotObjects);
    }

    private static Player2 findSlot(int id, Player2[] units)
    {
        if (units == null) return null;
        for (int i = 0; i < units.length; i++) {
            // Returns the first unit with a matching id; array entries must not be null.
            if (units[i].getId() == id) {
                return units[i];
            }
        }
        return null;
    }

    public abstract void sendSlots(int barId, int[] ids);

    public final void refreshIfStale()
    {
        long now = System.currentTimeMillis();
        if (now - this.lastRefresh > 5000L)
        {
            this.lastRefresh = now;
            refresh(null);

            int tail = 0;
            // Holds one entry per stored slot id, so every missing id fits.
            int[] stale = new int[this.slotIds.length];
            for (int i = 0; i < this.slotIds.length; i++) {
                int id = this.slotIds[i];
                if ((id > 0) && (!this.slotSource.hasId(id))) {
                    stale[(tail++)] = id;
                }
            }
            // The full array is sent unchanged only when every one of the 255 ids is missing;
            // otherwise it is cut to the missing ones.
            if (tail == stale.length) {
                sendSlots(this.barId, stale);
            } else if (tail > 0) {
                int[] trimmed = new int[tail];
                System.arraycopy(stale, 0, trimmed, 0, tail);
                sendSlots(this.barId, trimmed);
            }
        }
    }

    public final void setActiveId(int id) {
        this.activeId = id;
    }

    public final boolean containsId(int id) {
        for (int i = 0; i < this.slotIds.length; i++) {
            if (this.slotIds[i] == id) {
                return true;
            }
        }
        return false;
    }

    public final void addId(int id)
    {
        if (!containsId(id)) {
            for (int i = 0; i < this.slotIds.length; i++) {
                // Takes the first free slot; when all 255 hold ids the call does nothing.
                if (this.slotIds[i] <= 0) {
                    this.slotIds[i] = id;
                    if (this.slotSource.hasId(id)) {
                        refresh(null);
                    } else {
                        // An id the UnitList doesn't know yet is requested through sendSlots
                        // instead of refreshing.
                        sendSlots(this.barId, new int[] { id });
                    }
                    break;
                }
            }
        }
    }

    public final void removeId(int id) {
        for (int i = 0; i < this.slotIds.length; i++) {
            if (this.slotIds[i] == id) {
                // Only the first match is cleared, marked -1 as empty.
                this.slotIds[i] = -1;
                refresh(null);
                break;
            }
        }
    }

    public final byte getBarMode() {
        return this.barMode;
    }

    public final void setBarMode(byte mode) {
        this.barMode = mode;
    }

    public final int getActiveId() {
        return this.activeId;
    }

    public final byte getBarFlags() {
        return this.barFlags;
    }

    public final void setBarFlags(byte flags) {
        this.barFlags = flags;
    }

    public final void clearSlots() {
        // Empties the resolved list only; the stored ids stay, so the next refresh brings the
        // units back.
        this.slotObjects = new Player2[0];
    }

    /** The team id. */
    public final int getBarId() {
        return this.barId;
    }
}
