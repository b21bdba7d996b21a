package unnamed;

/**
 * Single shared game state. The constructor is private, so the static instance returned by
 * getInstance is the only one.
 */
public final class App {
    public final void pause() {
    	isPaused = true;
    	isUpdating = true;
    }
	
    public final void resume() {
    	isPaused = false;
    	isUpdating = false;
    }
    
    public final boolean isPaused() {
    	return isUpdating;
    }
    
    public final boolean isUpdating() {
    	return isPaused;
    }
    
	private App(){}
	
	public final ItemUseManager getMode() {
		return mode;
	}
	
	public final void setMode(ItemUseManager mode) {
		this.mode = mode;
	}
	
	public final static App getInstance() {
		return instance;
	}
	
	public final void setScreen(GameMap view) {
		this.screen = view;
	}
	
	public final GameMap getScreen() {
		return this.screen;
	}
	
	public final UnitList getPlayerUnits(){
		return this.playerUnits;
	}
	
	public final UnitList getEnemyUnits(){
		return this.enemyUnits;
	}
	
	public final UnitList getNeutralUnits() {
		return this.neutralUnits;
	}

	/**
	 * Each unit kind is looked up only in its own list: Soldier in player units, Structure in
	 * enemy units, TypedItem in neutral units. Any other type returns false without a search.
	 */
	public final boolean containsUnit(MapUnit c){
		if(c instanceof Soldier){
			return this.getPlayerUnits().contains(c);
		}else if(c instanceof Structure){
			return this.getEnemyUnits().contains(c);
		}else if(c instanceof TypedItem){
			return this.getNeutralUnits().contains(c);
		}
		return false;
	}

	public final Player2 getPlayer() {
		return player;
	}

	public final void setPlayer(Player2 player) {
		this.player = player;
	}

	public final IndexPair getMap() {
		return map;
	}

	public final void setMap(IndexPair map) {
		this.map = map;
	}

	public final void clearUnits() {
		playerUnits.clear();
		enemyUnits.clear();
		neutralUnits.clear();
	}
	
	public final AutoCombat getSelector() {
		return selector;
	}

	public final void setSelector(AutoCombat selector) {
		this.selector = selector;
	}
	
	public final CombatRules getCombatRules() {
		return this.combatRules;
	}
	
	public final void setCombatRules(CombatRules rules) {
		this.combatRules = rules;
	}
	public final void showMessage(String message) {
		BounceAnimator m = new BounceAnimator(message, 0);
		
		m.offset = 100;
		
		// One alert is popped before a fourth would be offered, so this method never grows the
		// queue past three.
		if(alerts.size() > 2)
			alerts.pop();
		
		alerts.offer(m);
	}
	
	/**
	 * Handles player auto-tracking/following another unit. Finds target in either 
	 * player units or team list, validates it, and either follows or stops tracking.
	 */
	public final void updateTracking() {
		// Tracking is on only while trackedId is non-negative; -1 means off.
		if(this.trackedId >= 0 && this.playerUnits != null && player != null) {
			Player2 target = (Player2)playerUnits.findById(trackedId);
			boolean inPlayerUnits = target != null;
			boolean unitFound = false;
			
			//If not in player units, search team members
			if(target == null && player.getTeam() != null) {
				// unitFound is set as soon as the team lists the id, even if no slot matches. The
				// target then stays null and tracking continues silently.
				if(player.getTeam().containsId(trackedId)) {
					unitFound = true;
					Player2[] teamSprites = player.getTeam().getSlots();
					
					for(int i = 0; i < teamSprites.length; i++) {
						if(teamSprites[i].getId() == trackedId) {
							target = teamSprites[i];
							break;
						}
					}
				}
			}
			
			//Can't track if target=player or player is dead
			if(target == player || player.isDead()) {
				this.stopTracking("Không thể tiếp tục theo dõi!");
				return;
			}
			
			//Target missing: stop unless the team still lists it
			if(target == null) {
				if(!unitFound)
					this.stopTracking("Không thể tiếp tục theo dõi!");//Không thể theo dõi được nữa
				return;
			}
			
			//Cooldown: 1s if found in player units, 20s otherwise
			long cooldown = inPlayerUnits ? 1000 : 20000;
			// When the target is on another map its coordinates are not comparable, so the
			// nearness check below is skipped.
			boolean mapChanged = !instance.screen.getName().equals(target.getName2());
			
			//Check if player is already near target (within 10)
			if(!mapChanged) {
				if(AutoCombat.distance(target.getX(), target.getY(), player.getX(), player.getY()) < 10) {
					return;
				}
			}
			
			//Reset cooldown if player has no active task
			if(player.getCurrentTask() == null) {
				// Backdating by 10000 plus the cooldown makes the check below pass at once. With
				// cooldown 1000 and now 50000, lastTrackTime becomes 39000, and 39000 + 1000 <
				// 50000.
				this.lastTrackTime = Clock.now() - 10000 - cooldown;
			}
			
			//Execute follow if cooldown has elapsed
			if(lastTrackTime + cooldown < Clock.now()) {
				player.follow(target.getX(), target.getY(), target.getName2());
				this.lastTrackTime = Clock.now();
				
				// If follow left the player without a task, the target could not be reached and
				// tracking ends.
				if(player.getCurrentTask() == null)
					this.stopTracking("Không thể tiếp tục theo dõi!");
			}
		}
	}
	
	/**
	 * Stops tracking and queues the message.
	 */
	public final void stopTracking(String message) {
		// A message is queued only while tracking was active with a positive id. reset passes null
		// to stop silently, and an id of 0 also stops without a message.
		if(this.trackedId > 0 && player != null && message != null)
			this.messages.push(message);
	
		this.trackedId = -1;
		this.lastTrackTime = 0;
	}	
	
    public PathFinder levelData;
    public ItemEntry[] tiles;
    public GroupEntry[] effects;

    public int trackedId = -1;
    private long lastTrackTime = Clock.now();
    public ObjectQueue messages = new ObjectQueue();
    public ObjectQueue alerts = new ObjectQueue();
    
    private boolean isPaused;
    
    public boolean soundOn = true;
    public boolean musicOn = true;
    public boolean vibrateOn = true;
    
    public boolean showGrid = false;
    public boolean showPaths = false;
    public boolean debugMode = false;
    
    public boolean autoScroll = true;
    public boolean showHealth = false;
    public boolean fastForward = true;
    
    public boolean allowDrag = true;
    public boolean allowSelect = true;
    public boolean showMinimap = true;
    public boolean hardMode = false;
    public boolean playSounds = true;
    public boolean showTips = true;
    public int maxSquads = 3;
    
    public boolean allowBuild = true;
    public int difficulty = 2;
    public boolean showDebugInfo = false;
    public boolean allowAttack = true;
    public boolean allowRetreat = true;
    public boolean allowCapture = true;
    
    public int speed = 1;
    public int zoom = 1;
    
    private ItemUseManager mode;
    
    private static App instance = new App();
    
    private GameMap screen;
    private UnitList playerUnits = new UnitList();
    private UnitList enemyUnits = new UnitList();
    private UnitList neutralUnits = new UnitList();
    
    private Player2 player;
    private IndexPair map;
   
    private AutoCombat selector;
    private CombatRules combatRules;

    public final Camera camera = new Camera();
    
    public int scoreA = 0;
    public int scoreB = 0;
    
    public short[] spawnTable;

    private boolean isUpdating;

    /** Versions of the current map and of the world map, compared with the stored copies. */
    public int mapVersion;
    public int worldMapVersion;

    /**
     * Whether team, trade, guild and duel invitations are accepted; the settings window sets the
     * team and duel ones ("Team lời khuyên", "Chấp nhận lời khuyên của họ").
     */
    public boolean acceptTeamInvites = true;
    public boolean acceptTrades = true;
    public boolean acceptGuildInvites = true;
    public boolean acceptDuels = true;

    /** The skill trees of the player's career. */
    public final IndexPair getSkillTable() {
        return getMap();
    }

    public final void setSkillTable(IndexPair table) {
        setMap(table);
    }

    /** Forgets the game of the last login: units, map, player, tracking and messages. */
    public final void resetSession() {
        clearUnits();
        this.screen = null;
        this.player = null;
        this.map = null;
        this.selector = null;
        this.combatRules = null;
        this.levelData = null;
        this.tiles = null;
        this.effects = null;
        this.trackedId = -1;
        this.messages.clear();
        this.alerts.clear();
        this.mapVersion = 0;
        this.scoreA = 0;
        this.scoreB = 0;
        this.spawnTable = null;
        this.isPaused = false;
        this.isUpdating = false;
    }

    /** Stops the automatic attack and following, after a confirmed server choice. */
    public final void reset() {
        // selector is null until a game sets it.
        if (this.selector != null) {
            this.selector.reset();
        }
        this.stopTracking(null);
    }
}
