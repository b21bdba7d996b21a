/*
 * Collects candidate targets near a player into sorted PaintQueues. Range is a box of half-sizes
 * maxdx and maxdy around the player. Each accepted unit gets its squared distance written into
 * targetX and, in scanUnits, a rank written into targetY. The comparators are given this helper
 * and order the queues from these fields.
 */
package unnamed;

public final class SortHelper {
    public SortHelper(int maxdx, int maxdy){
        this.maxdy = maxdy;
        this.maxdx = maxdx;
    }
    
    /**
     * When the character is disabled, enemy structures are skipped but player units are still
     * scanned.
     */
    public final PaintQueue scanUnits(App global, boolean selectEfficent){
        Player2 character = global.getPlayer();
        ListNode iter = null;
        PaintQueue units = null;

        units = new PaintQueue(new TargetOrderComparator(this, character));
        
        //Enemy building
        if(!character.isDisabled()) {
        	ObjectList list = global.getEnemyUnits().getList();
        	
        	for(iter = list.first(); iter != null; iter = list.next(iter)) {
        		Structure targetUnit = (Structure)iter.getValue();
    			
        		// Type-1 units with code 9 are skipped only while selected, and those with code 10
        		// are always skipped.
        		if (targetUnit.getType() == 1 && targetUnit.getCode() == 9) {	
        			if(targetUnit.isSelected())
        				continue;
        		} else if(targetUnit.getType() == 1 && targetUnit.getCode() == 10){
        			continue;
        		}

        		// With selectEfficent, dead units and units that attackWith refuses are left out.
        		if(selectEfficent && (targetUnit.isDead() || character.attackWith(targetUnit) != 0)) 
                			continue;
        		
        		if(inRange(character, targetUnit)) {
        			targetUnit.targetX = distanceSquared(character, targetUnit); //distance
        			// Dead structures get rank 3 and live ones get rank 1.
        			targetUnit.targetY = targetUnit.isDead() ? 3 : 1;
        			
            		units.add(targetUnit);	
        		}
        	}
        }
 
        //Team units
        ObjectList list = global.getPlayerUnits().getList();
        
        for(iter = list.first(); iter != null; iter = list.next(iter)) {
        	Player2 targetUnit = (Player2)iter.getValue();

    		if(selectEfficent && (targetUnit.isDead() || character.attackWith(targetUnit) != 0)) 
    			continue;
    		
    		if(inRange(character, targetUnit)) {
    			targetUnit.targetX = distanceSquared(character, targetUnit);
    			
    			// The rank follows the attackWith result: 2 gives 2, 0 gives 0, and any other
    			// value gives 4.
    			switch(character.attackWith(targetUnit)) {
    				case 2:
    					targetUnit.targetY = 2;
    					break;
    				case 0:
    					targetUnit.targetY = 0;
    					break;
    				default:
    					targetUnit.targetY = 4;
    					break;
    			}

        		units.add(targetUnit);	
    		}
        }

        return units;
    }    
    

    public final PaintQueue scanHostilePlayers(Player2 owner, ObjectList targets){
        ListNode iter = null;
        PaintQueue units = null;
        
        units = new PaintQueue(new FlaggedFirstComparator(this));
        
        for(iter = targets.first(); iter != null; iter = targets.next(iter)) {
            Player2 curent = (Player2)iter.getValue();

            if(curent.isDead() || curent.getSide() == owner.getSide())
                continue;

            // A player marked pendingExit is kept even when out of range.
            if(!(curent.pendingExit || this.inRange(owner, curent))) {
                continue;
            }
            
            curent.targetX = this.distanceSquared(owner, curent);
            units.add(curent);
        }

        return units;
    }
    
    public final PaintQueue scanTargets(Player2 player, ObjectList targets){
    	PaintQueue units = new PaintQueue(new ByCodeComparator(this));
    	ListNode iter = null;
    	
    	for(iter = targets.first(); iter != null; iter = targets.next(iter)) {
    		Object curent = (Object)iter.getValue();
    		
    		// Only structures that are attackable, alive and in range are kept.
    		if(!(curent instanceof Structure) || player.attackWith((Structure)curent) != 0)
    			continue;

    		if(((Structure)curent).isDead())
    			continue;

    		if(inRange(player, (MapUnit)curent) == false)
    			continue;	
            
    		((MapUnit)curent).targetX = distanceSquared(player, (MapUnit)curent);
    		units.add(curent);
    	}
    	
    	return units;
    }

    public final PaintQueue scanLiving(Player2 player, ObjectList targets){
    	PaintQueue units = new PaintQueue(new ByCodeComparator2(this));
    	ListNode iter = null;
    	        
        //Player disabled
        if(player.isDisabled())
        	return units;
        
    	for(iter = targets.first(); iter != null; iter = targets.next(iter)) {
    		Structure obj = (Structure)iter.getValue();

    		// No range test is made here; every live type-1 structure is queued.
    		if(obj.isDead() || obj.getType() != 1)
    			continue;
    		
    		obj.targetX = distanceSquared(player, obj);
    		units.add(obj);
    	}
    	
    	return units;
    }
    
    /**
     * Lọc mục tiêu trong phạm vi MaxDX/MaxDY
     */
    private boolean inRange(Player2 player, MapUnit monster) {
        int dx = player.getX() - monster.getX();
        int dy = player.getY() - monster.getY();

        dx = dx < 0 ? -dx : dx;
        dy = dy < 0 ? -dy : dy;

        // The bounds are exclusive: with maxdx 100, an offset of 99 is in range and 100 is not.
        if(dx < maxdx && dy < maxdy)
        	return true;

        return false;
    }

    /**
     * Tính toán khoản cách bình phương
     */
    private static int distanceSquared(MapUnit player, MapUnit monster){
        int dx = player.getX() - monster.getX();
        int dy = player.getY() - monster.getY();

        // With offsets of 3 and 4 this gives 25. The square root is skipped because ordering does
        // not need it.
        return dx * dx + dy * dy ;
    }

    private int maxdx;
    private int maxdy;

    /**
     * Static compare for internal classes
     */
    static int compareInts(SortHelper helper, int x, int y){
    	int lhs = x;
    	int rhs = y;
    	
        // Compares the values directly rather than subtracting them, so a large difference cannot
        // overflow.
        return lhs < rhs ? -1 : lhs > rhs ? 1 : 0;
    }
}
