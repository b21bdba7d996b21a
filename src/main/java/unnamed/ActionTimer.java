/*
 * Times one delayed player action, either using an inventory item picked from a menu entry or
 * interacting with a structure, and fires it once near the end of its duration. start records the
 * intent, the duration and the start time, and stops any action the player already has. update is
 * called each frame with the frame interval. It cancels the timer when the player starts another
 * action, or when the player is in combat and the entry is blocked in fights. Otherwise it fires
 * the action once, within one interval of the end, and clears running after the full duration.
 */
package unnamed;

public final class ActionTimer
{
	/**
	 * Shared instance, created by the first getInstance call.
	 */
	private static ActionTimer   	   		INSTANCE = null;
   
	private Player2           	   		context;    
	private MenuEntry				   		target;
	private long 					   		startTime = 0;

	/**
	 * Milliseconds, compared with differences of System.currentTimeMillis; zero makes both
	 * progress methods return 0.
	 */
	private short 					   		duration = 0;
    public boolean 					   		running;
	/**
	 * Set once the action has fired, so the updates after firing and before the end do not repeat
	 * it.
	 */
	private boolean 					   	actionDone = false;
	/**
	 * Only mode 1 lets stopIfSingleMode cancel the timer.
	 */
	private int 					   		mode;

	/**
	 * Copied from the menu entry's isVisible at start; when true, update cancels with a chat
	 * message while the player is in combat.
	 */
	private boolean 					   	blockedInFight = false;
	/**
	 * 0 means intent is a MenuEntry whose item gets used; any other value means a Structure to
	 * interact with.
	 */
	private int 					   		kind = 0;
	private Structure 			   			secondTarget;
	
	public static int KIND_TARGET = 0;
	public static int KIND_OTHER = 1;
	
	public static ActionTimer getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new ActionTimer();
		}
		return INSTANCE;
	}

    /**
     * intent must be a MenuEntry when kind is 0 and a Structure otherwise, or the cast throws
     * ClassCastException.
     */
    public final void start(Player2 context, Object intent, int kind, short duration, int mode)
    {
    	this.context = context;
    	this.kind    = kind;
    	
    	if (kind == 0) {
    		target = (MenuEntry)intent;
    		blockedInFight = target.isVisible();
    	} else {
    		secondTarget = (Structure)intent;
    	}
    	this.duration = duration;
    	this.mode = mode;

        this.startTime = System.currentTimeMillis();
        // update cancels the timer whenever the player has a current action, so the player's
        // action is stopped before this timer starts.
        if(context.getCurrentAction() != null)
        	context.stopAndNotifyAll();

		if (kind == 0) {
			// the HUD draws the progress while running is set
		}
		
        running = true;

		// Cleared so this run fires once even if an earlier run already fired.
		actionDone = false;
    }

    public final void stop() {
    	if (running) {
    		if (kind == 0) {
    			// the HUD stops drawing the progress with running
    		}
    		
	    	running = false;
    	}
    }

    public final void stopIfSingleMode() {
    	if (mode == 1 && running) {
    		if (kind == 0) {
    			// the HUD stops drawing the progress with running
    		}
    		running = false;
    	}
    }
    
    /**
     * Elapsed milliseconds as a percentage of duration, e.g. 1500 ms into a 3000 ms run gives 50;
     * it goes past 100 once the duration has passed.
     */
    public final int getProgressPercent() {
		if (duration == 0) return 0;
		return (int) (System.currentTimeMillis() - startTime) * 100 / duration;
    }
    
    /**
     * The same ratio for a millisecond value the caller supplies, e.g. 750 with a duration of 3000
     * gives 25.
     */
    public final int getProgressPercentAt(long timeLeft)
	{
    	if(duration == 0)
    		return 0;
    	
    	return (int)(timeLeft * 100L / duration);
	}
    
    public final void update(App state, long interval)
    {
        if(running)
        {
            if(context.getCurrentAction() != null)
            {
                stop();
                return;
            }

			if (context.isInCombat() && blockedInFight) {
				stop() ;
				ChatManager.getInstance().sendSystemMessage("战斗中你不能那样做") ;
				return;
			}
			
            // Fires one interval early, so the action lands on the last update before the end;
            // with duration 3000 and interval 100 it fires once more than 2900 ms have passed.
            if(System.currentTimeMillis() - startTime > duration - interval)
            {
	    		if (!actionDone) { // 只执行一次
	    			if (kind == 0) {
						ItemSlots items = context.getStatsMain();
						// The entry's item id is matched against slot timestamps in the player's
						// main slots, and the first match's index is used.
						long currentTimestamp = target.getItemId();
	
						int idx = -1;
						ItemSlots tables = items;
						for (int i = 0; i < tables.slots.length; ++i) {
							if (tables.slots[i].timestamp == currentTimestamp) {
								idx = i;
								break;
							}
						}

	                    // When no slot matches, no item is used, but actionDone is still set
	                    // below.
	                    if(idx >= 0)
						{
	                    	context.useItem((byte) 0, (short) idx, context.getCurrentTarget());
	                        state.camera.startCooldown(this.target);
	                    }
	    			} else {
                		context.interact(secondTarget.getId());
	    			}
                    actionDone = true;
                }
                
				// running stays true between firing and the end, so the timer still reports as
				// running until the whole duration has passed.
				if (System.currentTimeMillis() - startTime > duration) {
					running = false;
				}

            }
        }
    }
}
