package unnamed;

public final class SyncedCharacter extends Player2
{
    /**
     * Only the local player's changes are pushed to the server. Other characters just store the
     * data.
     */
    public final void setDataA(final byte[] dataA) {
        super.setDataA(dataA);
        if (this == App.getInstance().getPlayer()) {
            SlotBar.INSTANCE.syncItemsToServer(this);
        }
    }
    
    public final void setDataB(final byte[] dataB) {
        super.setDataB(dataB);
        if (this == App.getInstance().getPlayer()) {
            SlotBar.INSTANCE.syncItemsToServer(this);
        }
    }
}
