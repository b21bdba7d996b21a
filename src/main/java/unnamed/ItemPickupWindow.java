/*
 * Lists ground loot, with an optional gold amount followed by items, and picks it up by sending
 * packets through GameControl.instance.setTransition. A pickup puts items into the pendingItems
 * queue, and processNextItem walks that queue from currentIndex. The walk pauses whenever it opens
 * a dialog, and the dialog's button actions move the index on and resume it. The window also
 * serves as the lists' data source and label renderer: getItems puts gold first as an Integer
 * entry. pendingConfirm gates the detail tooltip, and the window closes itself after any event
 * once no gold and no items remain.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import module.GameControl;

// Item pickup window.
// Shows ground items with gold/item selection.
public final class ItemPickupWindow extends Window2 {
    /**
     * Zero means there is no gold entry; getItems then returns the items alone.
     */
    private int goldAmount;
    /**
     * removeItems keeps this array free of nulls by rebuilding it after each removal.
     */
    private Item[] items;
    private Player2 owner;
    /**
     * Sent as the first value of every pickup packet.
     */
    private int itemKind;
    private SelectList itemList;
    /**
     * Set only by the pick-all action; makes processNextItem leave the window once its walk
     * finishes.
     */
    private boolean closeAfter;
    private int currentIndex;
    private Item[] pendingItems;
    /**
     * 1 while the detail tooltip view is active. onItemsReady does nothing unless it is 1, and
     * action 55 clears it before the window can be left.
     */
    private int pendingConfirm = 0;

    public ItemPickupWindow(Player2 player, int goldAmount, Item[] newItems, int itemType) {
        super("Đón", -1, -1);

        this.name = "PickUpWindow";
        this.owner = player;
        this.goldAmount = goldAmount;
        this.items = newItems;
        this.itemKind = itemType;

        this.setStyle(3);
        // Centres a 176×208 window, e.g. a 240×320 screen gives x 32 and y 56.
        this.setBounds((screen.getWidth() - 176) >> 1, (screen.getHeight() - 208) >> 1, 176, 208);

        ButtonWidget pickupButton = new ButtonWidget("Nhận", this, 0);
        pickupButton.setX((176 - pickupButton.getWidth()) >> 1);
        pickupButton.setY(40);

        // Bound to a key below but never added to the window; it only supplies action 3.
        ButtonWidget sequentialButton = new ButtonWidget("Hình thức tiết (*)", this, 3);

        // The list starts under the button and fills the height left after 40 px, the title and
        // the button.
        this.itemList = new ListViewer(8, pickupButton.getY() + pickupButton.getHeight(),
                this.innerWidth(), this.getHeight() - 40 - titleHeight - pickupButton.getHeight(), this);
        // getItems has a branch for source == this, which matches the value set on the list here.
        this.itemList.setListener((ItemDataSource) this);
        this.itemList.setParent((ItemSource2) this);
        this.itemList.setValue(this);
        this.itemList.setView((KeyListener) this);
        this.itemList.refresh();

        this.add(pickupButton);
        this.add(this.itemList);
        this.bindKey(-7, new ButtonWidget("", this, 55));

        this.bindKey(42, sequentialButton);
        this.reset();
        this.tooltip.setMode(1);
    }

    public final void handleEvent(Component sender) {
        SelectList list;
        Vector selected;
        if (sender instanceof SelectList) {
            if (!(selected = (list = (SelectList) sender).getEntries()).isEmpty()) {
                Object selectedValue;
                if ((selectedValue = selected.firstElement()) instanceof Item) {
                    // A selection made with that key value asks whether to pick up or view; any
                    // other selection picks the item up at once.
                    if (((ListViewer) list).selectedValue == -6) {
                        String[] options = new String[] { "Đón", "Xem" };
                        this.openDialog(UiHelper.createListScreen(options, 0, this, true));
                    } else {
                        this.pendingItems = new Item[] { (Item) selectedValue };
                        this.currentIndex = 0;
                        this.processNextItem();
                    }
                } else if (selectedValue instanceof Integer) {
                    GameControl.instance.setTransition(PacketBuilder.encodeInt221(this.itemKind), false);
                    this.goldAmount = 0;
                    this.itemList.refresh();
                } else if (selectedValue instanceof Player2) {
                    long guid = this.pendingItems[this.currentIndex].getItemId();
                    GameControl.instance.setTransition(PacketBuilder.encodeIntLongInt(this.itemKind, guid, ((Player2) selectedValue).getId()), false);
                    this.removeItems(new long[] { guid });
                    this.pendingItems[this.currentIndex] = null;
                    this.currentIndex++;
                    this.closeDialog();
                    this.processNextItem();
                }
            }
        } else if (sender instanceof ButtonWidget) {
            switch (((ButtonWidget) sender).getActionId()) {
                case 3:
                    // Opens the detail view only while the list has focus and the view is not
                    // already open.
                    if (this.focusedComponent == this.itemList && this.pendingConfirm == 0) {
                        this.pendingConfirm = 1;
                        this.onItemsReady(this.itemList, this.itemList.getEntries());
                    }
                    break;
                case 0:
                    this.closeAfter = true;
                    if (this.goldAmount > 0) {
                        this.goldAmount = 0;
                        this.itemList.refresh();
                        GameControl.instance.setTransition(PacketBuilder.encodeInt221(this.itemKind), false);
                    }
                    // The queue is a copy because removeItems nulls entries of this.items in
                    // place; a shared array would lose queued items before the final batch.
                    this.pendingItems = new Item[this.items.length];
                    System.arraycopy(this.items, 0, this.pendingItems, 0, this.items.length);
                    this.currentIndex = 0;
                    this.processNextItem();
                    break;
                case 1:
                    // Keeps the item in the queue and moves past it, so it joins the final batch.
                    this.currentIndex++;
                    this.closeDialog();
                    this.processNextItem();
                    break;
                case 2:
                    // Drops the item from the queue and moves on, so it is never picked up.
                    this.pendingItems[this.currentIndex] = null;
                    this.currentIndex++;
                    this.closeDialog();
                    this.processNextItem();
                    break;
                case 55:
                    if (this.pendingConfirm == 1) {
                        this.tooltip.reset();
                        this.pendingConfirm = 0;
                    } else {
                        this.back();
                    }
                    break;
                case 53:
                    // Closes the team dialog without resuming the walk.
                    this.closeDialog();
            }
        } else if (sender instanceof ImplicitChoice) {
            this.closeDialog();
            // Choice 0 picks up the list's first selected entry; choice 1 opens its details.
            switch (((ImplicitChoice) sender).getSelected()) {
                case 0:
                    this.pendingItems = new Item[] { (Item) this.itemList.getEntries().firstElement() };
                    this.currentIndex = 0;
                    this.processNextItem();
                    break;
                case 1:
                    this.pendingConfirm = 1;
                    this.onItemsReady(this.itemList, this.itemList.getEntries());
            }
        }

        // Runs after every event, so the window closes once everything has been taken.
        if (this.goldAmount == 0 && this.items.length == 0) {
            this.back();
        }
    }

    /**
     * Nulls the first match for each id, then compacts to the old length minus ids.length, e.g. 5
     * items and 2 ids give a 3-element array.
     */
    private void removeItems(long[] ids) {
        for (int i = 0; i < ids.length; i++) {
            long guid = ids[i];
            for (int j = 0; j < this.items.length; j++) {
                if (this.items[j] != null && this.items[j].getItemId() == guid) {
                    this.items[j] = null;
                    break;
                }
            }
        }
        this.items = trimItems(this.items, this.items.length - ids.length);
        this.itemList.refresh();
    }

    /**
     * A negative count means count the non-null entries first. Order is kept: [A, null, B] with -1
     * gives [A, B].
     */
    private static Item[] trimItems(Item[] src, int count) {
        if (count < 0) {
            count = 0;
            for (int i = 0; i < src.length; i++) {
                if (src[i] != null) {
                    count++;
                }
            }
        }
        Item[] result = new Item[count];
        int idx = 0;
        for (int i = 0; i < src.length; i++) {
            if (src[i] != null) {
                result[idx++] = src[i];
            }
        }
        return result;
    }

    /**
     * Walks the queue from currentIndex. It stops and returns whenever a dialog needs the user;
     * each dialog action resumes the walk later. Type 1 items are sent one at a time,
     * type 0 items are sent together at the end, and type 2 items need a team leader to assign
     * them.
     */
    private void processNextItem() {
        for (; this.currentIndex < this.pendingItems.length; this.currentIndex++) {
            Item item;
            // Null marks an item already handled or dropped.
            if ((item = this.pendingItems[this.currentIndex]) == null) {
                continue;
            }
            switch (item.getCategory()) {
                case 0:
                    // Bind type 2 needs a confirmation. Button action 1 keeps the item for the
                    // batch and action 2 drops it; either one resumes the walk.
                    if (item.getBindType() == 2) {
                        AlertDialog sender = new AlertDialog("Pickup " + item.getDisplayName() + ">后，物品将绑定", 2);
                        sender.addButton(new ButtonWidget("BS", this, 1));
                        sender.addButton(new ButtonWidget("Sau đó, quên nó", this, 2));
                        this.openDialog(sender);
                        return;
                    }
                    // Left in the pending list for the batch pickup below.
                    break;
                case 1:
                    // Category 1 items are sent one by one and removed at once, so they never
                    // reach the batch.
                    GameControl.instance.setTransition(PacketBuilder.encodeIntLong2(this.itemKind, item.getItemId()), false);
                    this.removeItems(new long[] { item.getItemId() });
                    this.pendingItems[this.currentIndex] = null;
                    break;
                case 2:
                    if (this.owner.getRole() == 2) {
                        if (this.owner.getTeam() != null) {
                            Window2 window = new Window2(this.getX(), this.getY(), this.getWidth(), this.getHeight());
                            window.setTitle("Chọn nhóm thành viên");
                            window.setStyle(3);
                            window.setLeftKey(-1);
                            window.setRightKey(-1);
                            SelectList list;
                            (list = new ListViewer(8, 40, window.innerWidth(), window.innerHeight(), this)).setValue(this.owner.getTeam());
                            list.setListener((ItemDataSource) this);
                            list.setParent((ItemSource2) this);
                            list.refresh();
                            window.add(list);
                            window.setFocus(list);
                            window.bindKey(-7, new ButtonWidget("", this, 53));
                            this.openDialog(window);
                            return;
                        }
                        // Returns without moving currentIndex, so the walk stops here with the
                        // item still queued.
                        App.getInstance().showMessage("Nhóm này không tồn tại");
                        return;
                    }
                    // Only the leader assigns it: the item stays on the ground and the walk goes on.
                    App.getInstance().showMessage(item.getDisplayName() + "Chỉ có thể được phân công của đội trưởng");
                    this.pendingItems[this.currentIndex] = null;
                    break;
                default:
                    // Its button drops the item from the queue and resumes the walk (action 2).
                    AlertDialog refusal = new AlertDialog("Bạn không thể nhận mặt hàng này", 1);
                    refusal.addButton(new ButtonWidget("Xác định", this, 2));
                    this.openDialog(refusal);
                    return;
            }
        }

        Item[] unprocessed;
        // Every entry still left in the queue is sent in one packet with its ids, then removed
        // from the list.
        if ((unprocessed = trimItems(this.pendingItems, -1)).length > 0) {
            long[] ids = new long[unprocessed.length];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = unprocessed[i].getItemId();
            }
            GameControl.instance.setTransition(PacketBuilder.encodeIntLongArray(this.itemKind, ids), false);
            this.removeItems(ids);
        }
        // Single-item pickups leave closeAfter false, so the window stays open after them.
        if (this.closeAfter) {
            this.back();
        }
    }

    public final String getLabel(Object entry) {
        String text = "";
        if (entry instanceof Integer) {
            // Gold is shown as the amount followed directly by the label, e.g. 150 gives
            // "150Vàng".
            text = new StringBuffer().append(this.goldAmount).append("Vàng").toString();
        } else if (entry instanceof Item) {
            text = ((Item) entry).getDisplayName();
        } else if (entry instanceof Player2) {
            text = ((Player2) entry).getName();
        }
        return text;
    }

    public final Image getIcon(Object entry) {
        if (entry instanceof Integer) {
            return ImageLib.moneyImage;
        }
        if (entry instanceof Item) {
            // The icon is chosen by the item's stack count.
            return ImageManager.INSTANCE.getRecordImage(((Item) entry).getStackCount());
        }
        return null;
    }

    public final int getValue(Object entry) {
        if (entry instanceof Item) {
            // Item rows are coloured by quality; every other entry uses the fixed default value.
            return UiHelper.colorAt(((Item) entry).getQuality());
        }
        return 16777215;
    }

    public final void onItemsReady(SelectList list, Vector selectedItems) {
        // Runs only while the detail view is active.
        if (this.pendingConfirm != 1 || selectedItems.isEmpty()) {
            return;
        }
        Object item;
        if ((item = selectedItems.firstElement()) instanceof Item) {
            this.tooltip.setContent(item);
            // The item-id packet is sent only when Tooltip.textCache has no entry for the item. A
            // non-item selection such as the gold entry clears the tooltip instead.
            if (item != null && !Tooltip.textCache.containsKey(item)) {
                GameControl.instance.setTransition(PacketBuilder.encodeLong2(((Item) item).getItemId()), false);
                return;
            }
        } else {
            this.tooltip.reset();
        }

    }

    public final Object[] getItems(Object source) {
        // For this window: the gold entry (if any) followed by the items.
        if (source == this) {
            // With no gold, the items array itself is returned, not a copy.
            if (this.goldAmount == 0) {
                return this.items;
            }
            if (this.items.length == 0) {
                return new Object[] { new Integer(this.goldAmount) };
            }

            // Gold goes first, e.g. 50 gold and items A, B give [50, A, B].
            Object[] all = new Object[this.items.length + 1];
            all[0] = new Integer(this.goldAmount);
            System.arraycopy(this.items, 0, all, 1, this.items.length);
            return all;
        }
        if (source instanceof ShortcutBar) {
            return ((ShortcutBar) source).getSlots();
        }
        // Any source other than this window or a ShortcutBar yields null.
        return null;
    }
}
