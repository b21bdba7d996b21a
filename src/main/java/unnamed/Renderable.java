package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An entry of the shortcut bar: a skill, an item or a command, used by its key and drawn in its slot.
 */
public abstract class Renderable {
    /** The entry of a slot with nothing set. */
    public static final Renderable EMPTY = new UnsetItem();

    public abstract void onSelect(GameHost host, int key);

    public abstract void draw(Graphics g, int x, int y);

    /** The record image (icon) id of the entry, -1 for none. */
    public int getId() {
        // Item slots give their own icon index. Other entries fall back to getType, so an entry
        // that does not override it reports -1.
        if (this instanceof ItemSlot) {
            return ((ItemSlot) this).getIconIndex();
        }
        return this.getType();
    }

    /** The entry's icon or kind; -1 for an empty slot. */
    public int getType() {
        // Subclasses override this; the base value marks an empty slot.
        return -1;
    }
}
