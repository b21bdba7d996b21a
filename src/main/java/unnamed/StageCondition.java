/*
 * Holds a stage condition checked against the player's level and the current map's id lists, along
 * with stored kind and value bytes and a public counter.
 */
package unnamed;

public final class StageCondition extends GameEntry {
	private int minValue;
	private byte targetA;
	private byte kind;
	private byte targetB;
	private byte value;
	private byte listMode;
	public int counter = 0;

	public final void setTargetB(byte targetB) {
		this.targetB = targetB;
	}

	public final void setTargetA(byte targetA) {
		this.targetA = targetA;
	}

	/**
	 * Fails when the level is below minValue. In list mode 0, it passes only if targetA appears in
	 * getStarts. Otherwise a targetB of 3 passes outright, and any other targetB must appear in
	 * getCounts. Example: level 10, minValue 5, mode 1 and targetB 2 with counts {1, 2} passes.
	 */
	public final boolean check() {
		App state;
		// The level is narrowed to short before the comparison.
		short level = (short) (state = App.getInstance()).getPlayer().getLevel();
		if(level < this.minValue) {
			return false;
		} else if(this.listMode == 0) {
			int[] ids = state.getMap().getStarts();
			boolean found = false;

			for(int i = 0; i < ids.length; ++i) {
				if(this.targetA == ids[i]) {
					found = true;
					break;
				}
			}

			if(found) {
				return true;
			} else {
				return false;
			}
		} else if(this.targetB == 3) {
			return true;
		} else {
			int[] otherIds = state.getMap().getCounts();
			boolean found = false;

			for(int i = 0; i < otherIds.length; ++i) {
				if(this.targetB == otherIds[i]) {
					found = true;
					break;
				}
			}

			if(found) {
				return true;
			} else {
				return false;
			}
		}
	}

	public final void setMinValue(int minValue) {
		this.minValue = minValue;
	}

	public final byte getValue() {
		return this.value;
	}

	public final void setValue(byte value) {
		this.value = value;
	}

	public final byte getKind() {
		return this.kind;
	}

	public final void setKind(byte kind) {
		this.kind = kind;
	}

	public final byte getListMode() {
		return this.listMode;
	}

	public final void setListMode(byte listMode) {
		this.listMode = listMode;
	}
	public final int getMinValue() {
		return this.minValue;
	}

	/** The record image (icon) id of the equipment. */
	public final int getImageId() {
		return this.getStackCount();
	}

	/**
	 * Returns the same stack count as getImageId.
	 */
	public final int getTargetId() {
		return this.getStackCount();
	}
}
