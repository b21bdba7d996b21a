/*
 * Strengthens one piece of equipment in three steps. Choosing "强化" on a bag entry in the item grid
 * marks that entry and sends a query to the server. When the answer comes, type, needGoodId,
 * needNum, equipName and explain are set and setEquipment fills the slot, the material line and
 * the explanation. The confirm button then sends the upgrade request. selectedIndex and equipId
 * tie the marked bag entry to the slot, and clearEquipment resets both together.
 */
package unnamed;

/**
 * Window for strengthening a piece of equipment: the player picks it from the bag, the server
 * answers with the material and count it needs and an explanation, and the confirm button sends
 * the upgrade request.
 */
public final class StrengthenWindow extends Window2 implements ItemEventHandler {

    public int type;
    public String equipName;
    public int needGoodId;
    public int needNum;
    public String[] explain;

    private GameHost host;
    private Player2 player;
    private ArticleSlot equipSlot;
    private TextWidget needLabel;
    private InfoPanel explainPanel;
    private ItemGrid menu;
    /**
     * -1 means no equipment is chosen; the confirm button checks for it and clearEquipment
     * restores it.
     */
    private long equipId = -1L;
    /**
     * Index of the marked entry in the player's main bag, or -1 when none is marked.
     */
    private int selectedIndex = -1;

    public StrengthenWindow(Player2 player, String title, GameHost host) {
        super(title);
        this.player = player;
        this.host = host;
        this.name = "StrengthenWindow";

        this.equipSlot = new ArticleSlot(-1L, 0, this, 0, host);
        this.equipSlot.setX(10);
        this.equipSlot.setY(40);
        this.equipSlot.setLabel("要强化的装备");
        this.equipSlot.focusable = false;
        add(this.equipSlot);

        // Widgets stack downward from y = 40, and row is always the top of the next one.
        int row = 40 + this.equipSlot.getHeight();
        this.needLabel = new TextWidget("需要：");
        this.needLabel.setX(8);
        this.needLabel.setY(row);
        add(this.needLabel);

        row += this.needLabel.getHeight();
        // Room for three text lines, each one pixel apart, plus four pixels of padding.
        this.explainPanel = new InfoPanel(innerWidth() - 16, 3 * (Fonts.lineHeight + 1) + 4);
        this.explainPanel.setX(8);
        this.explainPanel.setY(row);
        add(this.explainPanel);

        row += this.explainPanel.getHeight();
        ButtonWidget confirm = new ButtonWidget("确认强化", this, 0);
        confirm.setX((innerWidth() - confirm.getWidth()) / 2);
        confirm.setY(row);
        add(confirm);

        row += confirm.getHeight();
        add(new TiledImageBar(row, innerWidth()));
        row += 8;

        SearchBar bar = new SearchBar(player, true, false, false);
        bar.setX(8);
        // The search bar sits 8 pixels above the bottom of the host screen, and the grid below
        // fills the space from row down to the bar's top.
        bar.setY(host.getHeight() - 8 - bar.getHeight());

        this.menu = new ItemGrid(player.getStatsMain(), new String[] { "查看" }, new String[] { "强化", "查看" }, null, this);
        this.menu.setX(15);
        this.menu.setY(row);
        this.menu.setWidth(innerWidth() - 30);
        this.menu.setHeight(bar.getY() - row);
        add(this.menu);
        add(bar);

        // Both soft-key labels are hidden; the back key still works through the binding to action
        // 55.
        setLeftKey(-1);
        setRightKey(-1);
        bindKey(-7, new ButtonWidget("", this, 55));
        resetFocus();
    }

    public final void handleEvent(Component component) {
        if (!(component instanceof ButtonWidget)) {
            return;
        }
        switch (((ButtonWidget) component).getActionId()) {
        case 0:
            // Without chosen equipment nothing is sent; only an alert is shown.
            if (this.equipId == -1L) {
                openDialog(new AlertDialog("请选择要强化的装备", true));
            } else {
                this.host.setTransition(PacketBuilder.buildEquipmentUpgrade(this.equipId), false);
            }
            break;
        case 55:
            // In tooltip mode 1 the first back press only returns the tooltip to mode 0; a second
            // press clears the slot, unmarking the bag entry, and closes the window.
            if (this.tooltip.getMode() == 1) {
                this.tooltip.setMode(0);
                this.menu.updateSelection();
            } else {
                clearEquipment();
                back();
            }
            break;
        }
    }

    public final void onEvent(ItemSource source, int index, String action) {
        TimerState[] items = source.getItems();
        // An entry whose item the registry doesn't know ignores every action.
        Item item = Registry.instance.lookup(items[index].timestamp);
        if (item == null) {
            return;
        }
        if (action.equals("强化")) {
            // Clearing first unmarks the previously chosen entry, so only one bag entry stays
            // marked.
            clearEquipment();
            this.selectedIndex = index;
            items[index].dirty = true;
            // The slot stays empty until the server's answer leads to setEquipment.
            this.host.setTransition(PacketBuilder.queryEquipmentUpgrade(item.getItemId()), false);
        } else if (action.equals("查看")) {
            this.menu.toggleMode();
        }
    }

    public final String getLabel(TimerState slot) {
        return null;
    }

    public final Object getValue(TimerState slot) {
        Item item = Registry.instance.lookup(slot.timestamp);
        // The server is asked for the item's text only while the tooltip cache has none, so later
        // calls for the same item send nothing.
        if (item != null && Tooltip.textCache.get(item) == null) {
            this.host.setTransition(PacketBuilder.encodeLong2(item.getItemId()), false);
        }
        return item;
    }

    /**
     * Only equipment can be strengthened, so every other item is marked.
     */
    public final boolean canApply(TimerState slot) {
        return !(Registry.instance.lookup(slot.timestamp) instanceof StageCondition);
    }

    /**
     * Shows the equipment the server has answered for, with the material it needs (type,
     * needGoodId, needNum, equipName and explain are set just before).
     */
    public final void setEquipment(long equipId) {
        this.equipId = equipId;
        this.equipSlot.itemId = equipId;
        this.equipSlot.setLabel(this.equipName);
        Item material = Registry.instance.lookup(this.needGoodId);
        // Without a known material the line still shows the count, for example "需要：x3" when
        // needNum is 3.
        this.needLabel.setText(new StringBuffer().append("需要：").append(material == null ? "" : material.getName())
                .append("x").append(this.needNum).toString());
        refresh();
    }

    /**
     * Rewrites the explanation lines; called again after an upgrade, before the new state is
     * queried.
     */
    public final void refresh() {
        StringBuffer text = new StringBuffer();
        // A null explain leaves the panel empty.
        for (int i = 0; this.explain != null && i < this.explain.length; i++) {
            text.append(this.explain[i]).append("\n");
        }
        this.explainPanel.setText(text.toString());
        this.explainPanel.reflow();
    }

    /**
     * Empties the equipment slot and unmarks the bag entry it came from.
     */
    public final void clearEquipment() {
        TimerState[] items = this.player.getStatsMain().getItems();
        // Range check because the bag may have shrunk since the entry was chosen.
        if (this.selectedIndex >= 0 && this.selectedIndex < items.length) {
            items[this.selectedIndex].dirty = false;
        }
        this.selectedIndex = -1;
        this.equipId = -1L;
        this.equipSlot.itemId = -1L;
        this.equipSlot.setLabel("要强化的装备");
        this.needLabel.setText("需要：");
        this.explainPanel.setText("");
    }
}
