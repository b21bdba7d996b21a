/*
 * Lists battle entries in a scrolling list with an info panel below, and turns a chosen entry into
 * a request sent through the host. setTeams supplies the entries, and the list pulls them back
 * through getItems, getLabel and getValue. onItemsReady and showBattleInfo put the focused entry's
 * title into the panel. Picking an entry opens a menu whose options depend on the entry's level,
 * and picking a menu option builds a trade-offer packet for the remembered entry, with a code tied
 * to that option.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * 战场窗口
 */
public final class BattleEntryWindow extends Window2 {
	
    private ListViewer battleView;   // 挑战列表
    private InfoPanel textBox;  // 显示战场说明
    private GameHost host;
    private EntryInfo[] teams;
    /**
     * Entry picked in the list; the menu branch of handleEvent reads it later, so a menu choice
     * made with no entry picked does nothing.
     */
    private EntryInfo selectedTeam = null;
    public static long lastBattleId = 0;
    
    public BattleEntryWindow(GameHost host, Player2 player) {
        super("Vào chiến trường");
        this.host = host;
        this.title = "Vào chiến trường";
        this.name = "BattleWindow";
        
        System.out.println();
        
        int x = 8, y = 40;
        // Both sizes leave 8 px margins; on a 240 px wide host the list is 224 px wide, and it
        // takes half of h.
        int w = host.getWidth() - 8 - 8, h = host.getHeight() - (Window2.titleHeight + 8 + 8);
        
        battleView = new ListViewer(x, y, w, h/2, this);
        battleView.setListener(this);
        battleView.setValue(this);
        battleView.setParent(this);
        battleView.setView(this);
        battleView.emptyText = "Battlefield không có sẵn";
        // teams is still null here, so this first refresh gets null from getItems; entries arrive
        // later through setTeams.
        battleView.refresh();
        
        add(battleView);
        
        // The separator bar sits directly under the list, and the panel starts 8 px below it.
        y += battleView.getHeight();
        add(new TiledImageBar(y, getWidth()));
        
        y += 8;
        // The panel gets whatever height remains below y, after the same title and margin
        // allowance used for h.
        textBox = new InfoPanel(innerWidth(), host.getHeight() - y - (Window2.titleHeight + 8 + 8));
        textBox.setTextColor(0xFFFFFF);
        textBox.setX(8);
        textBox.setY(y);
        add(textBox);
        
        // right soft key closes the window
        bindKey(-7, new ButtonWidget("", this, 55));
        this.setLeftKey(2);

        this.setRightKey(1);
        
        resetFocus();
    }
    
    public final void handleEvent(Component cmp) {
        if(cmp instanceof ButtonWidget) {
            // Action 55 arrives from the right soft key bound in the constructor, and action 0
            // from the '#' binding made in showBattleInfo; any other id is ignored.
            switch (((ButtonWidget)cmp).getActionId()) {
            case 53:
            	closeDialog();
                return;
            case 55:
            	back();
                return;
            case 0:
                textBox.setVisible(true);
                break;
            default:
                break;
            }

            return;
        }
        
        if(cmp instanceof SelectList) {
        	SelectList sl = (SelectList)cmp;
        	Vector v = sl.getEntries();
        	if (!v.isEmpty()) {
        		// Only the first entry the list reports is used.
        		Object oo = v.firstElement();
        		if (oo instanceof EntryInfo) {
        			EntryInfo ei = (EntryInfo)oo;
        			selectedTeam = ei;
        			String[] texts = null;
        			// An entry at a level other than 0, 1 or 2 still becomes selectedTeam but
        			// opens no menu.
        			if (ei.getLevel() == 0)
        				texts = new String[]{"Trận dòng","Team nhập"};
        			else if (ei.getLevel() == 1)
        				texts = new String[]{"Để lại hàng "};
        			else if (ei.getLevel() == 2)
        				texts = new String[]{"Để lại chiến trường"};
        			
        			if (texts != null) {
        				openDialog(UiHelper.createListScreen(texts, 0, this, true));
        			}
        		}
        	}
        	
        	return;
        }
        if(cmp instanceof ImplicitChoice) {
        	if (selectedTeam == null)
        		return;
        	
        	ImplicitChoice ic = (ImplicitChoice)cmp;
        	// Option texts are matched literally against the arrays built in the SelectList
        	// branch, trailing space included; the codes sent are 0 and 2 for the two level-0
        	// options, 1 for level 1 and 3 for level 2.
        	String text = ic.getOption(ic.getSelected());
        	if (text.equals("Trận dòng"))
        		host.setTransition(PacketBuilder.buildTradeOffer(selectedTeam.getName(), 0),false);                
            else if (text.equals("Team nhập"))
            	host.setTransition(PacketBuilder.buildTradeOffer(selectedTeam.getName(), 2),false);                
            else if (text.equals("Để lại hàng "))
                host.setTransition(PacketBuilder.buildTradeOffer(selectedTeam.getName(), 1),false);                
            else if (text.equals("Để lại chiến trường"))
                host.setTransition(PacketBuilder.buildTradeOffer(selectedTeam.getName(), 3),false);                

        	// Closes the menu even when the text matched none of the options.
        	closeDialog();
        }
    }
    
    protected final void onKeyDown(long interval) {
    }
   
    public final Object[] getItems(Object dataType) {
    	return teams;
    }

    public final Image getIcon(Object item) {
        return null;
    }

    public final String getLabel(Object item) {
    	if (item instanceof EntryInfo) {
    		EntryInfo ei = (EntryInfo)item;
    		// Appends a level tag to the description, and for level 1 also a comma and the
    		// comment; description "A" with comment "x" at level 1 gives "A(排队中),x". getComment
    		// must be non-null for level-1 entries.
    		String dd = ei.getDescription();
    		if (ei.getLevel() == 0)
    			dd += "(可以排队)";
    		else if (ei.getLevel() == 1)
    			dd += "(排队中)";
    		else if (ei.getLevel() == 2)
    			dd += "(战斗中)";
    		
    		if (ei.getLevel() == 1 && ei.getComment().length() > 0) {
    			dd += "," + ei.getComment();
    		}
    		return dd;
    	}
    	return null;
    }

    public final int getValue(Object item) {
    	if (item instanceof EntryInfo) {
    		EntryInfo ei = (EntryInfo)item;
    		// Level-2 entries get 0xff0000, and every other item, including non-entries, gets
    		// 0xffffff.
    		if (ei.getLevel() == 2)
    			return 0xff0000;
    	}
        return 0xffffff;
    }
    
    public final void onItemsReady(SelectList list, Vector items) {
        if(!items.isEmpty()) {
            Object item = items.firstElement();
            if(item instanceof EntryInfo) {
                showBattleInfo(((EntryInfo)item).getTitle());
            }
        }
    }
    
    public final void setTeams(EntryInfo[] teams) {
    	// The index is read before teams is replaced; if it falls outside the new array, for
    	// example 3 when the array has 2 entries, the panel keeps its old text. A null array
    	// throws at teams.length.
    	int selectedIdx = battleView.getSelectedIndex();
        this.teams = teams;
        battleView.refresh();
        if (selectedIdx >= 0 && selectedIdx < teams.length)
        	this.showBattleInfo(teams[battleView.getSelectedIndex()].getTitle());
    }
    
    // ****************************************************************
    // private methods
    // ****************************************************************
    private void showBattleInfo(String description) {
        this.textBox.clear();
        this.textBox.setText(description);
        // Reflowing first makes getPageCount reflect the new text.
        this.textBox.reflow();
        
        if(this.textBox.getPageCount() > 1) {
            // Only multi-page text gets the hint and the '#' binding, which handleEvent answers
            // with action 0 by making the panel visible.
            add(createHint("Nhấn [#] chìa khóa để flip", 21));
            // '#' key
            bindKey(35, new ButtonWidget("", this, 0));
        }
    }
}
