/*
 * Keeps a fixed row of inventory slots, each a TimerState whose timestamp field holds an item id
 * (-1 means empty), plus a count and a dirty flag used as a lock. Item details come from
 * Registry.instance.lookup on the stored id. Slot indexes are not range-checked, so callers must
 * pass 0 to length - 1.
 */
package unnamed;

public final class ItemSlots implements ItemSource {

    // items in this slots, it could be empty item
    TimerState[] slots = null;
    
    public ItemSlots() {
    	// Eight slots by default, each marked empty.
    	slots = new TimerState[8];
    	for (int i = 0; i < slots.length; i++) {
    		slots[i] = new TimerState();
    		slots[i].timestamp = -1;
		}
    }
    /**
     * New slots are marked empty with -1 as the constructor does, so countUsed and getItem
     * treat them as empty until set.
     */
    public final void setCapacity(int capacity) {
    	// Replaces the whole array, so every earlier slot's contents and lock are dropped.
    	slots = new TimerState[capacity];
    	for (int i = 0; i < slots.length; i++) {
    		slots[i] = new TimerState();
    		slots[i].timestamp = -1;
		}
    }
    public final void setSlot(int slot, long id, short count) {
    	slots[slot].timestamp = id;
    	slots[slot].count=count;
    }    
    public final void setLocked(int slot, boolean dirty){
    	slots[slot].dirty = true;
    }
    /**
     * clearAll calls this after emptying the slots.
     */
    public final void clearLocks() {
    	for (int i = 0; i < slots.length; i++) {
    		slots[i].dirty = false;
    	}
    }
    public final void setCount(int slot, short count){   
    	slots[slot].count = count;
    }
    public final void clearSlot(int slot){    	
    	// Resets the count too, so countItem and getAmount ignore the slot.
    	slots[slot].timestamp = -1;
    	slots[slot].count = 0;
    }   
    
    public final void clearAll() {
    	for (int i = 0; i < slots.length; i++) {
    		clearSlot(i);
    	}
    	clearLocks();
    }
    public final Item getItem(int slot) {
        // A negative or empty slot gives null; an index past the end throws.
        return (slot < 0 || slots[slot].timestamp < 0L) ? null : Registry.instance.lookup(slots[slot].timestamp);
    }
    public final int getCount(int slot){
    	return slots[slot].count;    	
    }

    public final int countItem(String itemName) {
        int count = 0;
        // Adds the counts of every slot holding that name; slots of 3 and 5 give 8.
        for(int i = 0, len = slots.length; i < len; i++) {
            Item item = getItem(i);
            if(item != null && item.getName().equals(itemName))
                count += slots[i].count;
        }

        return count;
    }
    
    public final short indexOfItem(String itemName) {
        // Returns the first matching slot, or -1 when none matches.
        for(int i = 0, len = slots.length; i < len; i++) {
            Item item = getItem(i);
            if(item != null && item.getName().equals(itemName))
            		return (short)i;
        }

        return -1;
    }
    
    public final TimerState[] getItems() {
    	return slots;
    }
    
    public final int findSlot(long itemId, String itemName) {
        int result = -1;
        for(int i = 0, len = slots.length; i < len; i++) {
            Item item = getItem(i);
            // Matches by id or by name; a bound item returns at once, otherwise the last match
            // wins, so unbound matches at slots 1 and 4 give 4.
            if(item != null && (item.getItemId() == itemId || item.getName().equals(itemName))) {
                if(item.isBound()) return i;
                result = i;
            }
        }

        return result;
    }

    /**
     * How many of the item with this id the slots hold together.
     */
    public final int getAmount(long itemId) {
        int count = 0;
        for (int i = 0; i < slots.length; i++) {
            // Compares the stored id directly, without a registry lookup.
            if (slots[i].timestamp == itemId)
                count += slots[i].count;
        }
        return count;
    }

    public final int countUsed() {
        int count = 0;
        for (int i = 0; i < slots.length; i++) {
			// A slot counts as used whenever its id is not -1.
			if (slots[i].timestamp != -1)
				count++;
		}
        return count;
    }
}
