/*
 * Tracks six battle slots, each holding an item index or -1 when free, mirrored in an ItemSlots
 * table of the same capacity.
 */
package unnamed;

public final class BattleSlots {
	public String nameA = "";
	public String nameB = "";
	public String nameC = "";
	public String nameD = "";
	public int countA = 0;
	public int countB = 0;
	public int countC = 0;
	public int[] slots = new int[]{-1, -1, -1, -1, -1, -1};
	public ItemSlots slotTable = new ItemSlots();

	public BattleSlots() {
		super();

		for(int i = 0; i < this.slots.length; ++i) {
			this.slots[i] = -1;
		}

		this.slotTable.setCapacity(this.slots.length);
		this.slotTable.clearAll();

	}

	/**
	 * Fills the first free slot, marking the source item dirty and recording its timestamp and
	 * value at that slot index. When all six slots are taken, nothing changes and the item is not
	 * marked.
	 */
	public final void occupySlot(ItemSlots source, int itemIndex, int value) {
		for(int slot = 0; slot < this.slots.length; ++slot) {
			if(this.slots[slot] == -1) {
				source.getItems()[itemIndex].dirty = true;
				this.slots[slot] = itemIndex;
				this.slotTable.setSlot(slot, source.getItems()[itemIndex].timestamp, (short)value);
				return;
			}
		}

	}
}
