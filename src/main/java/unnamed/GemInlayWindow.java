/*
 * Shows a piece of equipment, one cell per gem hole, a description panel and a grid of the
 * player's bag items, and turns the player's choices into inlay and removal requests sent through
 * host.setTransition. showInlay must run before an inlay or removal can be sent: it stores the
 * equipment id, rebuilds the hole cells and marks the equipment's bag item dirty, a mark the back
 * key clears again on close. Choosing 镶嵌 on a gem in the grid fills the lowest empty hole, and
 * firing a filled hole asks to take its gem out.
 */
package unnamed;

/**
 * Window for inlaying gems into a piece of equipment, opened from the bag after the inlay query
 * is sent. The server's answer lists the equipment's holes with the gem in each; firing a filled
 * hole takes its gem out, and choosing a gem in the bag puts it into the first empty hole.
 */
public final class GemInlayWindow extends Window2 implements ItemEventHandler {

    /** The bag slot of the equipment, set by the bag. */
    public int slotIndex = -1;

    private GameHost host;
    private Player2 player;
    private ArticleSlot equipSlot;
    /**
     * Starts empty so showInlay can remove the previous cells even on its first call.
     */
    private ArticleSlot[] holes = new ArticleSlot[0];
    private InfoPanel descPanel;
    private ItemGrid menu;
    /**
     * Stays -1 until showInlay runs, and the inlay and removal paths send nothing while it is -1.
     */
    private long equipId = -1L;
    /**
     * The hole row sits 2 pixels under the equipment cell, and the panel below leaves one slot
     * height plus 2 for it.
     */
    private int holesTop;

    public GemInlayWindow(Player2 player, String title, GameHost host) {
        super(title);
        this.player = player;
        this.host = host;
        this.name = "MosaicWindow";

        this.equipSlot = new ArticleSlot(-1L, 0, this, 0, host);
        this.equipSlot.setX(10);
        this.equipSlot.setY(40);
        this.equipSlot.focusable = false;
        add(this.equipSlot);

        this.holesTop = 40 + this.equipSlot.getHeight() + 2;
        int row = this.holesTop + this.equipSlot.getHeight() + 2;
        this.descPanel = new InfoPanel(innerWidth() - 16, 3 * (Fonts.lineHeight + 1) + 4);
        this.descPanel.setX(8);
        this.descPanel.setY(row);
        add(this.descPanel);

        row += this.descPanel.getHeight();
        add(new TiledImageBar(row, innerWidth()));
        row += 8;

        SearchBar bar = new SearchBar(player, true, false, false);
        bar.setX(8);
        // The search bar is pinned to the bottom of the host screen, and the grid takes all the
        // height between the divider and the bar.
        bar.setY(host.getHeight() - 8 - bar.getHeight());

        this.menu = new ItemGrid(player.getStatsMain(), new String[] { "镶嵌", "查看" }, new String[] { "查看" }, null, this);
        this.menu.setX(15);
        this.menu.setY(row);
        this.menu.setWidth(innerWidth() - 30);
        this.menu.setHeight(bar.getY() - row);
        add(this.menu);
        add(bar);

        setLeftKey(-1);
        setRightKey(-1);
        bindKey(-7, new ButtonWidget("", this, 55));
        resetFocus();
    }

    public final void handleEvent(Component component) {
        if (component instanceof ArticleSlot) {
            ArticleSlot hole = (ArticleSlot) component;
            if (hole.itemId != -1L && this.equipId != -1L) {
                this.host.setTransition(PacketBuilder.buildGemRemove(this.equipId, (byte) hole.getIndex()), false);
            }
        } else if (component instanceof ButtonWidget && ((ButtonWidget) component).getActionId() == 55) {
            // The back key first leaves tooltip mode 1 and refreshes the grid selection; it only
            // closes the window when that mode is not active.
            if (this.tooltip.getMode() == 1) {
                this.tooltip.setMode(0);
                this.menu.updateSelection();
            } else {
                TimerState[] items = this.player.getStatsMain().getItems();
                if (this.slotIndex >= 0 && this.slotIndex < items.length) {
                    items[this.slotIndex].dirty = false;
                }
                back();
            }
        }
    }

    public final void onEvent(ItemSource source, int index, String action) {
        // Entries are looked up in the registry by their timestamp field, and an unknown item is
        // ignored.
        Item item = Registry.instance.lookup(source.getItems()[index].timestamp);
        if (item == null) {
            return;
        }
        if (action.equals("查看")) {
            this.menu.toggleMode();
        } else if (action.equals("镶嵌")) {
            int hole = -1;
            // Scanning from the end and overwriting keeps the lowest empty index: holes {gem,
            // empty, empty} give 2, then 1.
            for (int i = this.holes.length - 1; i >= 0; i--) {
                if (this.holes[i].itemId == -1L) {
                    hole = i;
                }
            }
            // The type check runs first, so a non-gem gets the type error even when no hole is
            // free.
            if (this.equipId == -1L || item.getCategory() != 1) {
                openDialog(new AlertDialog("类型错误", true));
            } else if (hole < 0) {
                openDialog(new AlertDialog("没有空的插孔", true));
            } else {
                this.host.setTransition(PacketBuilder.buildGemInlay(this.equipId, (byte) hole, item.getItemId()), false);
            }
        }
    }

    public final String getLabel(TimerState slot) {
        return null;
    }

    public final Object getValue(TimerState slot) {
        Item item = Registry.instance.lookup(slot.timestamp);
        // Asks the server for the item's text whenever it is not cached; the request repeats on
        // each call until the reply fills the cache.
        if (item != null && Tooltip.textCache.get(item) == null) {
            this.host.setTransition(PacketBuilder.encodeLong2(item.getItemId()), false);
        }
        return item;
    }

    /**
     * Only gems (category 1) can be inlaid, so everything else is marked.
     */
    public final boolean canApply(TimerState slot) {
        Item item = Registry.instance.lookup(slot.timestamp);
        // An item missing from the registry is marked as well.
        return item == null || item.getCategory() != 1;
    }

    /**
     * Shows the equipment with one cell per hole; a gem id of 0 or less is an empty hole.
     */
    public final void showInlay(long equipId, byte holeCount, long[] gemIds, String[] descriptions) {
        this.equipId = equipId;
        this.equipSlot.itemId = equipId;
        Item equip = Registry.instance.lookup(equipId);
        this.equipSlot.setLabel(equip == null ? "" : equip.getDisplayName());
        TimerState[] items = this.player.getStatsMain().getItems();
        if (this.slotIndex >= 0 && this.slotIndex < items.length) {
            items[this.slotIndex].dirty = true;
        }

        // Old hole cells are removed before the array is replaced, because the new cells are built
        // from scratch each time.
        for (int i = 0; i < this.holes.length; i++) {
            removeChild(this.holes[i]);
        }
        this.holes = new ArticleSlot[holeCount];
        for (int i = 0; i < holeCount; i++) {
            // Missing or non-positive ids become empty holes: holeCount 3 with gemIds {5, 0} gives
            // cells 5, -1 and -1.
            long gemId = gemIds != null && i < gemIds.length && gemIds[i] > 0L ? gemIds[i] : -1L;
            this.holes[i] = new ArticleSlot(gemId, 0, this, i, this.host);
            this.holes[i].setX(10 + i * (this.holes[i].getWidth() + 1));
            this.holes[i].setY(this.holesTop);
            add(this.holes[i]);
        }
        // When the focused slot has no owner, focus moves to the new hole cell that carries that
        // slot's index.
        if (getFocus() instanceof ArticleSlot && getFocus().getOwner() == null) {
            setFocus(this.holes[((ArticleSlot) getFocus()).getIndex()]);
        }

        StringBuffer text = new StringBuffer();
        // Each description becomes one line, and the last one is followed by a newline as well.
        for (int i = 0; descriptions != null && i < descriptions.length; i++) {
            text.append(descriptions[i]).append("\n");
        }
        this.descPanel.setText(text.toString());
        this.descPanel.reflow();
    }
}
