package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A 16-pixel equipment cell of the character window: the worn item's icon, or the placeholder
 * image of an empty slot. While it has the focus the window's tooltip names the item.
 */
public final class ItemDetailPanel extends Component {
    private final ItemLabeler labeler;
    private Item item;
    private Image icon;

    public ItemDetailPanel(ItemLabeler labeler, Item item, Image icon) {
        // Always a 16x16 cell. paint centres the icon in this square and outlines it when focused.
        super(0, 0, 16, 16);
        this.labeler = labeler;
        this.item = item;
        this.icon = icon;
    }

    /**
     * Shows an image without an item (an empty slot).
     */
    public final void setIcon(Image icon) {
        this.icon = icon;
        // Clearing the item means a focused empty slot shows no tooltip, because onFocusGained
        // resets it.
        this.item = null;
    }

    public final void setItem(Item item) {
        this.item = item;
        // The icon is looked up by the item's stack count. A null item leaves the cell blank, not
        // the empty-slot placeholder.
        this.icon = item == null ? null : ImageManager.INSTANCE.getRecordImage(item.getStackCount());
    }

    public boolean canFocus() {
        return true;
    }

    /**
     * The label comes from the window when it has one, otherwise it is the item's name.
     */
    protected void onFocusGained() {
        Window window = getWindow();
        // Only a Window2 owns the tooltip, so in any other window focus shows nothing.
        if (!(window instanceof Window2)) {
            return;
        }
        Tooltip popup = ((Window2) window).getPopup();
        if (this.item == null) {
            popup.reset();
            return;
        }
        String text = this.labeler == null ? null : this.labeler.label(this.item, 0);
        // The tooltip anchor is a 7x16 area starting 12 to the right of the cell. A cell at
        // (40,20) gives (52,20,7,16).
        popup.setText(new Rect(getX() + 12, getY(), 7, 16), text == null ? this.item.getDisplayName() : text,
                UiHelper.colorAt(this.item.getQuality()));
    }

    protected void onFocusLost() {
        Window window = getWindow();
        if (window instanceof Window2) {
            ((Window2) window).getPopup().reset();
        }
    }

    protected void paint(Graphics graphics, Window drawingWindow) {
        if (this.icon != null) {
            graphics.drawImage(this.icon, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
        if (drawingWindow.getFocus() == this) {
            // A white outline one pixel inside the bounds marks the focused cell.
            graphics.setColor(16777215);
            graphics.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
        }
    }
}
