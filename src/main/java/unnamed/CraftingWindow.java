/*
 * Builds a crafting window with a result slot, a row of input slots, a cost label, a confirm
 * button, an item grid and a money bar. The item grid's "Chọn" events call onEvent, which fills
 * the input slots in order. The confirm button sends every slot's source index and item id to the
 * host in one packet. Input slots are rebuilt whenever maxInputs may have changed, and occupied
 * entries are carried over. lastCategory holds the item name of the current batch, and picking an
 * item with a different name starts a new batch.
 */
package unnamed;

/**
 * Cửa sổ tổng hợp vật phẩm
 */

public final class CraftingWindow extends Window2 implements ItemEventHandler {
 
    public CraftingWindow(Player2 statsMain, String title, GameHost connection){    	
    	super(title);
        
        this.owner = statsMain;
        this.host = connection;
        
        this.setTitle(title);
        this.title = title;
        this.name = "StilettoWindow";
        
        //Result slot
        this.resultSlot = new ArticleSlot(-1, 0, this, 0, connection);
        this.resultSlot.setY(40);
        this.resultSlot.setX(10);
        this.resultSlot.setLabel("Để vật liệu tổng hợp");
        this.resultSlot.setWidth(innerWidth());
        this.resultSlot.focusable = false;
        
        this.add(this.resultSlot);
        
        //Compose slots
        int offsetY = 40 + this.resultSlot.getHeight();
 
        // Each layout step adds to offsetY, so every widget sits under the one before it.
        this.add(new TiledImageBar(offsetY, getWidth()));
        offsetY += 10;
        
        this.slotY = offsetY;
        this.rebuildSlots();
        
        // The slot width is used as the height of the slot row.
        offsetY += this.inputSlots[0].getWidth();
        
        //Price label
        this.requirementLabel = new TextWidget("Nhu cầu: 0 vàng");
        
        this.requirementLabel.setY(offsetY);
        this.requirementLabel.setX(8);
        
        this.add(this.requirementLabel);

        //Compose button
        ButtonWidget button = new ButtonWidget("Xác nhận tổng hợp", this, 0);
        
        button.setY(offsetY);
        // This centres the button in the right half. With an innerWidth of 200 and a button 40
        // wide, x is 100 + 50 - 20 = 130.
        button.setX(this.innerWidth()/2 + (this.innerWidth()/2/2 - button.getWidth()/2));
        this.add(button);

        offsetY += button.getHeight() + 2;
        
        this.add(new TiledImageBar(offsetY, getWidth()));
        offsetY += 8;
 
        String[] tab1 = {"Chọn", "Xem"};
        
        String[] tab2 = tab1;		
        String[] tab3 = tab1;
        
        SearchBar searchBar = new SearchBar(statsMain, true, false, false);
        
        searchBar.setX(8);
        // The money bar sits at the bottom of the host screen, and the grid fills the space
        // between offsetY and the bar.
        searchBar.setY(connection.getHeight() - 8 - searchBar.getHeight());
        
        this.setLeftKey(-1);
        this.setRightKey(-1);
        
		this.menu = new ItemGrid(statsMain.getStatsMain(), tab1 , tab2, tab3 , this);
		
		this.menu.setX(15);
		this.menu.setY(offsetY);
		this.menu.setWidth(getWidth() - 30);
		this.menu.setHeight(searchBar.getY() - offsetY);               
		
		this.add(menu);
		this.add(searchBar);
            
		//Cancel
        this.bindKey(-7, new ButtonWidget("", this, 55));
        this.resetFocus();
    }
    
    public final void handleEvent(Component caller) {
    	if(!(caller instanceof ButtonWidget))
    		return;
    	
    	switch(((ButtonWidget)caller).getActionId()) {
    		case 53:
    			this.closeDialog();
    			break;
    		case 55:
    			// While the tooltip is in mode 1, cancel only leaves that mode; a second cancel
    			// clears the inputs and goes back.
    			if(this.tooltip.getMode() == 1) {
    				this.tooltip.setMode(0);
    				this.menu.updateSelection();
    				
    				return;
    			}
    			
    			this.resetInputs();
    			this.back();
    			break;
    		case 0: //Compose
    			// An empty selection shows an alert instead of sending a request.
    			if(this.inputCount == 0) {
    				this.replaceDialog(new AlertDialog("Xin vui lòng đặt" + this.lastCategory, true));
    				return;
    			}
    			
    			//Forge
		    	int[] slots = new int[this.inputSlots.length];
		    	long[] items = new long[this.inputSlots.length];
		    	
		    	for(int i = 0; i < this.inputSlots.length; i++) {
		    		slots[i] = this.inputSlots[i].getSlotIndex();
		    		items[i] = this.inputSlots[i].itemId;
		    	}
		    	
		    	this.host.sendPacket(PacketBuilder.buildBulkData(slots, items), false);
		    	this.resetInputs();
		    	 
    			break;
    	}
    }
    
	/**
	 * _index is a position in the source's item array, and the slot's timestamp field is used as
	 * the registry key. Unknown items are ignored.
	 */
	public final void onEvent(ItemSource net, int _index, String type) {	
		TimerState[] slots = ((ItemSource)net).getItems();
		
		Item item = Registry.instance.getItem(slots[_index].timestamp);
	
		if(item == null)
			return;
		
		if(type.equals("Xem")) {
			this.menu.toggleMode();
			return;
		}
		
		if(type.equals("Chọn")) {
			//Check whether item type is accepted
			if(!this.canApply(slots[_index])) {
				this.replaceDialog(new AlertDialog("Loại lỗi", true));
				return;
			}
			
			//Check whether player have same category
			if(this.lastCategory.equals(item.getName()) == false || this.inputCount == 0) {
				this.resetInputs();
				this.lastCategory = item.getName();//Keep default category
				
				Packet args = PacketBuilder.buildCounterUpdate(_index, item.getItemId());
				this.host.sendPacket(args, false);
			}
			
			//Check quantity
			if(this.inputCount >= this.maxInputs) {
				this.replaceDialog(new AlertDialog( "Quá nhiều  nguyên liệu", true ));
				return;
			}
			
			// Inputs fill from position 0 upward, and inputCount is the next free position.
			this.inputSlots[this.inputCount].itemId = item.getItemId();
			this.inputSlots[this.inputCount].setSourceSlot(_index);
			this.inputCount++;
			this.updateHint();
			
			// Items of category 1 are marked dirty as soon as they are placed.
			if(item.getCategory() == 1) {
				slots[_index].dirty = true;
				return;
			}
		
			// Other items stay selectable until inputCount reaches the owner's count at that
			// index. With a count of 3, they are marked dirty after the third placement, because 3
			// > 3 is false.
			if(owner.getStatsMain().getCount(_index) > this.inputCount)
				return;
			
			slots[_index].dirty = true;
		}
	}
	
	//Event handler	
	public final String getLabel(TimerState slot) {
		return null;
	}
	
	/**
	 * Returns the registry item, or null for an empty slot. When the tooltip text cache has no
	 * entry for the item, a text request is sent and the item is still returned.
	 */
	public final Object getValue(TimerState slot) {
		Item item = Registry.instance.getItem(slot.timestamp);
		
		if(item == null || slot.timestamp == -1)
			return null;
		
		if(Tooltip.textCache.get(item) == null) {
			this.host.sendPacket(PacketBuilder.encodeLong2(item.getItemId()), false);
		}
		
		return item;
	}
	
	//Item type filter
	public final boolean canApply(TimerState info) {
		Item item = Registry.instance.getItem(info.timestamp);		
		
		if(this.excludedTypes == null || this.excludedTypes.length == 0 || item == null)
			return true;
		
		//Check item types
		for(int index = 0; index < this.excludedTypes.length; index++) {
			if(item.getCategory() == this.excludedTypes[index])
				return false;
		}
		
		return true;
	}
	
	/**
	 * Slots are rebuilt here because the caller may have changed maxInputs before this call.
	 */
	public final void setResultItem(long itemId) {
		this.resultSlot.itemId = itemId;
		this.resultSlot.showDetail = true;
		this.resultSlot.setDescription("");
		
		this.requirementLabel.setText("Cần:" + this.requiredGold + "Vàng");
		this.rebuildSlots();
	}
 
	/**
	 * maxInputs goes back to 5, and the owner's item locks are cleared so the grid entries can be
	 * picked again.
	 */
	private void resetInputs() {
		this.resultSlot.itemId = -1;
		this.resultSlot.setLabel("Để vật liệu tổng hợp");
		this.resultSlot.setWidth(innerWidth());

		this.inputCount = 0;
		this.maxInputs = 5;

		for(int ctr = 0; ctr < this.inputSlots.length; ctr++)
			this.inputSlots[ctr].itemId = -1;
		
		this.updateHint();
		this.rebuildSlots();
	    this.owner.getStatsMain().clearLocks();
	}
		
	//Dynamic slot spawner
	private void rebuildSlots() {
		// The old slots are removed from the window before new ones are added, so widgets never
		// pile up.
		ArticleSlot[] oldSlots = this.inputSlots;
		
		//Clean old slots
		if(oldSlots != null) {
			for(int index = 0; index < oldSlots.length; index++)
				this.removeChild(oldSlots[index]);
		}
		
		this.inputSlots = new ArticleSlot[this.maxInputs];
		
		for(int index = 0; index < this.inputSlots.length; index++) {
			this.inputSlots[index] = new ArticleSlot(-1, 0, this, 0, host);
			
			// Only occupied old positions that still fit are copied, so shrinking maxInputs drops
			// the entries at the end.
			if(oldSlots != null && index < oldSlots.length && oldSlots[index].itemId != -1) {
				this.inputSlots[index].itemId = oldSlots[index].itemId;
				this.inputSlots[index].setSourceSlot( oldSlots[index].getSlotIndex() );
			}
			
			this.inputSlots[index].setY(this.slotY);
			// Slots are spaced one pixel apart by slot height. With a height of 20, x runs 10, 31,
			// 52 and so on.
			this.inputSlots[index].setX(10 + index*(this.inputSlots[0].getHeight() + 1));
			this.inputSlots[index].focusable = false;

			this.add(this.inputSlots[index]);
		}
		
		this.updateHint();
	}

	//Item info drawer
	private void updateHint() {
		// The last slot shows the hint for the most recent input. With inputCount 2 it shows
		// hints[1]. With no hints, or a count outside 1..maxInputs, it shows the default prompt.
		if(this.hints == null || this.inputCount - 1 < 0 || this.inputCount - 1 >= this.maxInputs) {
			this.inputSlots[this.inputSlots.length - 1].setLabel("Xin vui lòng chèn vật liệu tổng hợp");
			return;
		}

		this.inputSlots[this.inputSlots.length - 1].setLabel(this.hints[this.inputCount - 1]);
	}
	
	//Factors
	private ArticleSlot resultSlot;
	private ArticleSlot[] inputSlots;
	
	public String[] hints;	
	private TextWidget requirementLabel;

	private int slotY = 0;
	public int requiredGold = 0;
	
	private Player2 owner;

	private GameHost host;
	private ItemGrid menu = null;

	/**
	 * The batch name starts as "Composites" and is replaced by the name of the first item picked.
	 */
	private String lastCategory = "Composites";
	
	public int maxInputs = 5;
	private int inputCount = 0;
	
	//Filter
	public byte[] excludedTypes = null;	
}
