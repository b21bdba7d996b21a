package unnamed;

/**
 * The revive prompt shown when the player dies: return to town for free (action 0) or revive on
 * the spot for the given money (action 1). It never closes on its own.
 */
public final class HealDialog extends AlertDialog {
    public HealDialog(ClickListener listener, int cost) {
        super("Bạn đã chết. Hồi sinh tại chỗ cần " + cost + " tiền.", 2);
        // The listener receives action 0 for returning to town and action 1 for reviving on the
        // spot.
        addButton(new ButtonWidget("Về thành", listener, 0));
        addButton(new ButtonWidget("Tại chỗ", listener, 1));
    }
}
