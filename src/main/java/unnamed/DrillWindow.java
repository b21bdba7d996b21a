/*
 * Runs a drilling screen: a slot for the equipment, a row of material slots, a cost label, two
 * action buttons and a grid of the player's bag. Picking "打孔" on a bag entry clears the screen and
 * sends a request with action byte 0. openSlot then fills the screen for the chosen item and
 * switches the grid's actions to "选择"/"查看", so later picks that match materialName fill the
 * material slots. The buttons send action 1 with the filled count, or action 2, each tagged with
 * itemId and drillSlot. selectedIndex links the marked bag entry to resetDrill, which unmarks it.
 */
package unnamed;

import java.util.Vector;

public final class DrillWindow extends Window2 implements ItemEventHandler {

    /**
     * Labels shown on the last material slot as slots fill, one per filled slot, indexed from 0 up
     * to slotCount - 1.
     */
    public String[] hints;

    public int goldCost;
    public String materialName;
    public int slotCount;
    /**
     * Ids drawn as small slots beside emptyLabel by openSlot; when null or empty, emptyLabel is
     * shown instead.
     */
    public long[] savedSlotIds;
    /**
     * Shown in the tool slot label by openSlot and checked by the confirm button, which refuses to
     * send while it is 0.
     */
    public int drillCount;

    private GameHost host;
    private Player2 player;

    private ArticleSlot toolSlot;
    private ArticleSlot[] inputSlots;

    private Vector slotList;
    private TextWidget emptyLabel;
    private TextWidget costLabel;

    private ItemGrid menu;
    private int slotsTop;
    /**
     * Number of material slots filled so far, from 0 up to slotCount; it is also the index of the
     * next slot to fill.
     */
    private int filledCount;
    /**
     * Bag index marked dirty by the "打孔" action, or -1 when none; resetDrill does nothing while it
     * is -1.
     */
    private int selectedIndex;
    /**
     * 0 until openSlot succeeds, then 1; canApply filters the bag differently in each.
     */
    private int mode;
    private long itemId;
    /**
     * Sent with every action packet; openSlot takes it from its slotCount argument, while the "打孔"
     * action sends the bag index in that place.
     */
    private int drillSlot;

    public DrillWindow(Player2 player, String title, GameHost host) {
        super(title);
        this.slotList = new Vector();
        this.slotsTop = 0;
        this.menu = null;
        this.goldCost = 0;
        this.materialName = "打孔材料";
        this.slotCount = 1;
        this.filledCount = 0;
        this.selectedIndex = -1;
        this.itemId = 0L;
        this.drillSlot = 0;
        this.mode = 0;
        this.player = player;
        this.host = host;
        setTitle(title);
        this.title = title;
        this.name = "StilettoWindow";

        this.toolSlot = new ArticleSlot(-1L, 0, this, 0, host);
        this.toolSlot.setY(40);
        this.toolSlot.setX(10);
        this.toolSlot.setLabel("要打孔的装备");
        this.toolSlot.focusable = false;
        add(this.toolSlot);

        // Widgets are stacked downwards from y 40, each row starting below the one before.
        int row = 40 + this.toolSlot.getHeight();
        add(new TiledImageBar(row, innerWidth()));

        row += 10;
        this.emptyLabel = new TextWidget("没有插空");
        this.emptyLabel.setY(row);
        this.emptyLabel.setX(40);
        add(this.emptyLabel);

        row += this.toolSlot.getHeight();
        this.slotsTop = row;
        // Must run before the next line, which reads the height of the first material slot;
        // slotCount starts at 1 so that slot exists.
        rebuildSlots();

        row += this.inputSlots[0].getHeight();
        this.costLabel = new TextWidget("需要：0金");
        this.costLabel.setX(8);
        this.costLabel.setY(row);
        add(this.costLabel);

        row += this.costLabel.getHeight();
        ButtonWidget autoBtn = new ButtonWidget("确认打孔", this, 0);

        Box actions = new Box(0, row, innerWidth(), autoBtn.getHeight());
        autoBtn.setY(0);
        // Centres the button on three quarters of the width; with an inner width of 200 its centre
        // is at 150, while the other button's is at 50.
        autoBtn.setX(innerWidth() / 2 + innerWidth() / 2 / 2 - autoBtn.getWidth() / 2);
        actions.add(autoBtn);

        ButtonWidget manualBtn = new ButtonWidget("恢复孔数", this, 1);
        manualBtn.setY(0);
        manualBtn.setX(innerWidth() / 2 / 2 - manualBtn.getWidth() / 2);
        actions.add(manualBtn);

        add(actions);
        row += actions.getHeight();
        add(new TiledImageBar(row, innerWidth()));

        row += 8;
        String[] ops = { "查看" };

        String[] ctxOps = { "打孔", "查看" };

        String[] emptyOps = { "查看" };

        SearchBar rb = new SearchBar(player, true, false, false);
        rb.setX(8);
        rb.setY(host.getHeight() - 8 - rb.getHeight());

        setLeftKey(-1);
        setRightKey(-1);

        this.menu = new ItemGrid(player.getStatsMain(), ops, ctxOps, emptyOps, this);
        this.menu.setX(15);
        this.menu.setY(row);
        this.menu.setWidth(innerWidth() - 30);
        // The grid fills the space from its row down to the search bar pinned 8 pixels above the
        // host's bottom edge.
        this.menu.setHeight(rb.getY() - row);

        add(this.menu);
        add(rb);

        // Its action id 55 is the close branch of handleEvent; it is bound to key -7 rather than
        // placed in the layout.
        ButtonWidget closeBtn = new ButtonWidget("", this, 55);
        bindKey(-7, closeBtn);
        resetFocus();
    }

    public final void handleEvent(Component btn) {
        if ((btn instanceof ButtonWidget)) {
            switch (((ButtonWidget)btn).getActionId()) {
            case 0:
                // Checks run in order: no material placed, then no drills left, and only then the
                // action-1 packet carrying the number of filled slots.
                if (this.filledCount == 0) {
                    openDialog(new AlertDialog(new StringBuffer().append("请放入").append(this.materialName).toString(), true));
                } else if (this.drillCount == 0) {
                    openDialog(new AlertDialog("没有打孔次数", true));
                } else {
                    this.host.setTransition(PacketBuilder.buildLongByteIntIntPacket(this.itemId, (byte)1, this.filledCount, this.drillSlot), false);
                }
                break;
            case 2:
                this.host.setTransition(PacketBuilder.buildLongByteIntIntPacket(this.itemId, (byte)3, 0, this.drillSlot), false);
                closeDialog();
                break;
            case 1:
                this.host.setTransition(PacketBuilder.buildLongByteIntIntPacket(this.itemId, (byte)2, 0, this.drillSlot), false);
                break;
            case 53:
                closeDialog();
                break;
            case 55:
                // In tooltip mode 1 the close key only leaves that mode; otherwise it clears the
                // screen and goes back.
                if (this.tooltip.getMode() == 1) {
                    this.tooltip.setMode(0);
                    this.menu.updateSelection();
                } else {
                    this.slotList.removeAllElements();
                    resetDrill();
                    back();
                }
                break;
            }

        }
    }

    public final void onEvent(ItemSource source, int idx, String action) {
        TimerState[] items = source.getItems();

        // The bag entry's timestamp is the key for the item lookup; an unknown item ends the
        // handler.
        Item item = Registry.instance.findItem(items[idx].timestamp);
        if (item == null) return;
        if (action.equals("打孔")) {
            // Drops the saved-slot widgets so the next openSlot builds them afresh for the new
            // item.
            for (int i = 0; i < this.slotList.size(); i++) {
                removeChild((ArticleSlot)this.slotList.elementAt(i));
            }

            this.slotList.removeAllElements();
            resetDrill();
            this.filledCount = 0;
            this.costLabel.setText("需要：0金");

            this.selectedIndex = idx;
            // Marks the chosen bag entry; resetDrill clears this flag through selectedIndex.
            items[idx].dirty = true;

            this.host.setTransition(PacketBuilder.buildLongByteIntIntPacket(item.getItemId(), (byte)0, 0, idx), false);
        } else if (action.equals("查看"))
            this.menu.toggleMode();
        else if (action.equals("选择")) {
            if (item.getName().equals(this.materialName)) {
                // With slotCount 2 and both slots full, a third material is refused.
                if (this.filledCount >= this.slotCount) {
                    openDialog(new AlertDialog("放入材料过多", true));
                } else {
                    this.inputSlots[this.filledCount].itemId = item.getItemId();
                    this.filledCount += 1;

                    // After the first material filledCount is 1 and the last slot shows hints[0].
                    if ((this.hints != null) && (this.filledCount - 1 >= 0) && (this.filledCount - 1 < this.slotCount))
                        this.inputSlots[(this.inputSlots.length - 1)].setLabel(this.hints[(this.filledCount - 1)]);
                }
            }
            else openDialog(new AlertDialog("类型错误", true));
        }
    }

    public final String getLabel(TimerState state)
    {
        return null;
    }

    public final Object getValue(TimerState state) {
        Item item = Registry.instance.findItem(state.timestamp);
        if ((item != null) && (state.timestamp != -1)) {
            // Asks the host for the item's text while Tooltip.textCache has no entry for it; the
            // item is returned either way.
            if (Tooltip.textCache.get(item) == null) {
                this.host.setTransition(PacketBuilder.encodeLong2(item.getItemId()), false);
            }
            return item;
        }
        return null;
    }

    public final boolean canApply(TimerState state)
    {
        Item item = Registry.instance.findItem(state.timestamp);
        // Before openSlot every item except a StageCondition is allowed; after it, items named
        // materialName are turned down as well.
        if (this.mode == 0)
        {
            if ((item instanceof StageCondition)) {
                return false;
            }
            return true;
        }
        if ((item instanceof StageCondition)) {
            return false;
        }
        if (!item.getName().equals(this.materialName)) {
            return true;
        }
        return false;
    }

    public final void openSlot(long itemId, int slotCount) {
        Item item = Registry.instance.findItem(itemId);

        // Only a StageCondition can be drilled; any other id leaves the screen untouched.
        if ((item == null) || (!(item instanceof StageCondition))) {
            return;
        }

        this.mode = 1;
        this.itemId = itemId;
        this.drillSlot = slotCount;
        this.toolSlot.itemId = itemId;
        this.toolSlot.setLabel(new StringBuffer().append(item.getDisplayName()).append(" 还可打孔").append(this.drillCount).append("次").toString());
        // Rebuilding drops any placed material, so filledCount restarts at 0 only when the slot
        // count has changed.
        if (this.inputSlots.length != this.slotCount) {
            rebuildSlots();
            this.filledCount = 0;
        }

        ArticleSlot last = this.inputSlots[(this.inputSlots.length - 1)];
        if (this.inputSlots[0].itemId == -1) {
            last.setLabel(new StringBuffer().append("请放入").append(this.materialName).toString());
        }
        this.costLabel.setText(new StringBuffer().append("需要：").append(this.goldCost).append("金").toString());

        if ((this.savedSlotIds == null) || (this.savedSlotIds.length <= 0))
        {
            this.emptyLabel.setEnabled(true);

            for (int i = 0; i < this.slotList.size(); i++) {
                removeChild((Component)this.slotList.elementAt(i));
            }
            this.slotList.removeAllElements();
        } else {
            this.emptyLabel.setEnabled(false);

            // Existing saved-slot widgets are kept and only ids past their count get new widgets
            // 16 pixels apart. With 2 shown and 4 ids, entries 2 and 3 are added at x 42 and 58.
            if (this.savedSlotIds.length > this.slotList.size()) {
                int n = this.slotList.size();
                int i = n + (this.savedSlotIds.length - n);

                for (; n < i; n++) {
                    ArticleSlot slot = new ArticleSlot(this.savedSlotIds[n], 0, this, 0, this.host);
                    slot.setY(this.emptyLabel.getY());
                    slot.setX(10 + (n << 4));
                    slot.focusable = false;
                    add(slot);
                    this.slotList.addElement(slot);
                }
            }
        }
        // If the bag now holds fewer materials than are placed, the count is cut to the bag's: 3
        // placed with 1 left keeps only the first slot.
        if (this.player.getStatsMain().countItem(this.materialName) < this.filledCount) {
            this.filledCount = this.player.getStatsMain().countItem(this.materialName);

            for (int i = this.filledCount; i < this.inputSlots.length; i++) {
                this.inputSlots[i].itemId = -1L;
            }

            last.setLabel("");
        }

        // From here a grid pick means "选择", which places material instead of starting a new drill.
        this.menu.menuItems = new String[] { "选择", "查看" };
    }

    public final void resetDrill() {
        // Only acts after a "打孔" pick; the bounds and null checks skip the unmark when the index
        // no longer fits the bag.
        if (this.selectedIndex != -1) {
            TimerState[] items = this.player.getStatsMain().getItems();
            if ((this.selectedIndex >= 0) && (this.selectedIndex < items.length) && (items[this.selectedIndex] != null)) {
                items[this.selectedIndex].dirty = false;
            }
            this.selectedIndex = -1;
            this.toolSlot.itemId = -1L;

            for (int i = 0; i < this.inputSlots.length; i++) {
                this.inputSlots[i].itemId = -1L;
            }

            this.inputSlots[(this.inputSlots.length - 1)].setLabel("请放入打孔材料");
            this.toolSlot.setLabel("要打孔的装备");
            // Also recreates the slots, so the labels set just above are replaced by fresh ones.
            rebuildSlots();
        }
    }

    public final void rebuildSlots() {
        // Old slots are detached from the window before the array is replaced.
        if (this.inputSlots != null) {
            for (int i = 0; i < this.inputSlots.length; i++) {
                removeChild(this.inputSlots[i]);
                this.inputSlots[i] = null;
            }
        }

        this.inputSlots = new ArticleSlot[this.slotCount];

        for (int i = 0; i < this.inputSlots.length; i++) {
            this.inputSlots[i] = new ArticleSlot(-1L, 0, this, 0, this.host);
            this.inputSlots[i].setY(this.slotsTop);
            // Slots sit one pixel apart: with width 30 they start at x 10, 41 and 72.
            this.inputSlots[i].setX(10 + i * (this.inputSlots[0].getWidth() + 1));
            this.inputSlots[i].focusable = false;

            if (i == this.inputSlots.length - 1) {
                this.inputSlots[i].setLabel("请放入打孔材料");
            }
            add(this.inputSlots[i]);
        }
    }
}
