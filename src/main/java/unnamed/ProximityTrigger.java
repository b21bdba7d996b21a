/*
 * Fires a trigger id when a player enters an inclusive rectangle around the sprite's x and y, once
 * per entry and at most once every three seconds. updateFrom fills six inherited bound fields from
 * the sprite position and the avatar animation looked up by dataId. Between checkPlayer calls, the
 * trigger's state is kept in lastTriggerTime and playerInside.
 */
package unnamed;

public final class ProximityTrigger extends SpriteBase
{
    private final int triggerId;
    private int dataId;
    private String label;
    private int rangeX;
    private int rangeY;
    /**
     * -1 marks a trigger that has never been checked. That value always passes the cooldown test
     * and stops the first check from firing.
     */
    private long lastTriggerTime;
    /**
     * Makes the trigger fire on entry only; staying inside does nothing until a check finds the
     * player outside.
     */
    private boolean playerInside;
    
    public ProximityTrigger(final int triggerId, final int dataId, final int n, final int n2, final int rangeX, final int rangeY, final String label) {
        super(n, n2);
        this.lastTriggerTime = -1L;
        this.playerInside = false;
        this.dataId = dataId;
        this.label = label;
        this.triggerId = triggerId;
        this.rangeX = rangeX;
        this.rangeY = rangeY;
    }
    
    public final int getDataId() {
        return this.dataId;
    }
    
    public final String getLabel() {
        return this.label;
    }
    
    public final void updateFrom(final ResourcePack resourcePack) {
        final Animation avatar = resourcePack.getAvatar(this.dataId);
        this.setAnimation(avatar);
        if (avatar != null) {
            super.selectedOption = super.x + avatar.minX;
            super.offsetX = super.y + avatar.maxY;
            super.stepX = super.x + avatar.minY;
            super.offsetY = super.y + avatar.maxY;
            super.stepY = super.x;
            super.stepCount = super.y + avatar.maxY;
        }
    }
    
    public final void checkPlayer(final Player2 player2) {
        long currentTimeMillis;
        // Checked at most once every three seconds
        if ((currentTimeMillis = System.currentTimeMillis()) - this.lastTriggerTime < 3000L) {
            return;
        }
        final int posY = player2.getPosY();
        final int sizeW = player2.getSizeW();
        // getPosY is tested against the x range and getSizeW against the y range, with both bounds
        // inclusive; with x 100 and rangeX 20, values 80 to 120 pass.
        if (super.x - this.rangeX <= posY && posY <= super.x + this.rangeX && super.y - this.rangeY <= sizeW && sizeW <= super.y + this.rangeY) {
            if (!this.playerInside) {
                // The very first check only records the position without firing
                if (this.lastTriggerTime >= 0L) {
                    // The player is stopped through stopAndNotify(false) before the listener
                    // receives the trigger id.
                    player2.stopAndNotify(false);
                    if (player2.listener != null) {
                        player2.listener.onTrigger(this.triggerId);
                    }
                }
                this.playerInside = true;
                this.lastTriggerTime = currentTimeMillis;
            }
        }
        else {
            this.playerInside = false;
        }
        // After a first check that finds the player outside, the sentinel becomes 0 so that the
        // next entry fires.
        if (this.lastTriggerTime < 0L) {
            this.lastTriggerTime = 0L;
        }
    }
}
