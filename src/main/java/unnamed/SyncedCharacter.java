/*
 * Overrides both Player2 byte-array setters so that, for the app's own player, the superclass
 * stores the array first and then the player is passed to SlotBar.INSTANCE.syncItemsToServer.
 */
package unnamed;

public final class SyncedCharacter extends Player2
{
    public final void setFrames(final byte[] dataA) {
        super.setFrames(dataA);
        if (this == App.getInstance().getPlayer()) {
            SlotBar.INSTANCE.syncItemsToServer(this);
        }
    }
    
    public final void setPalette(final byte[] dataB) {
        super.setPalette(dataB);
        if (this == App.getInstance().getPlayer()) {
            SlotBar.INSTANCE.syncItemsToServer(this);
        }
    }
}
