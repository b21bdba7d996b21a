/*
 * Builds a scrolling task window whose sections, actions and keys depend on an integer mode from 0
 * to 6. Modes 1 and 4 receive a bare ItemData, while the others receive a TaskState and read its
 * config, so `task` stays null in modes 1 and 4. The constructor stacks sections vertically in one
 * Box, advancing a running y offset by each section's height. The window is also the data source
 * for its objective list and countdown label. Buttons carry numeric action ids that handleEvent
 * dispatches into packets sent through the canvas, purchases, dialog changes or closing the
 * screen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class TaskWindow extends Window2 implements ItemSource2 {
    private GameHost canvas;
    private Player2 sceneManager;
    private int mode = 0;
    private TaskState task = null;
    private ItemData taskData = null;
    /**
     * Holds one slot per reward choice, in the same order as the indexes they report; stays null
     * when the task offers no choices.
     */
    private ArticleSlot[] optionItems = null;
    /**
     * Stays -1 until a reward choice is clicked in mode 2 or a single choice is preselected;
     * action 4 sends it as the packet's last byte.
     */
    private int selectedIndex = -1;
    private ButtonWidget actionButton;
    private Window2 subWindow;
    private ListViewer questList;

    public TaskWindow(Object aObj, int aType, GameHost aCanvas) {
        super(0, 0, aCanvas.getWidth(), aCanvas.getHeight());
        this.name = "TaskContentWindow";
        this.canvas = aCanvas;
        this.mode = aType;
        this.sceneManager = App.getInstance().getPlayer();
        getPopup().setMode(1);
        if (aType == 1 || aType == 4) {
            this.taskData = (ItemData) aObj;
        } else {
            this.task = (TaskState) aObj;
            this.taskData = this.task.getTaskConfig();
        }
        if (aType == 0 || aType == 4) {
            setTitle("Xem nhi\u1ec7m v\u1ee5:" + this.taskData.getCaption());
        } else if (aType == 2) {
            setTitle("Nhi\u1ec7m v\u1ee5:" + this.taskData.getCaption());
        } else if (aType == 6) {
            setTitle("Nhi\u1ec7m v\u1ee5 \u0111\u00e3 \u0111\u01b0\u1ee3c ho\u00e0n th\u00e0nh");
        } else if (aType == 5) {
            setTitle(String.valueOf(this.taskData.getCaption()) + "Ch\u01b0a xong");
        } else if (aType == 3) {
            setTitle("Ch\u00e8n nhi\u1ec7m v\u1ee5:" + this.taskData.getCaption());
        } else if (aType == 1) {
            setTitle("Truy c\u1eadp nhi\u1ec7m v\u1ee5:" + this.taskData.getCaption());
        }
        int barHeight = Window2.titleHeight;
        int my = 0;
        // The box is inset 8 on the left and right and starts at y 40; a 240x320 canvas with a
        // 20-pixel title bar gives a box 224 wide and 320-40-8-20-8 = 244 high.
        Box vb = new Box(8, 40, (aCanvas.getWidth() - 8) - 8, (((aCanvas.getHeight() - 40) - 8) - barHeight) - 8);
        // Modes 2 and 6 leave out the hint section.
        if (aType != 2 && aType != 6) {
            ItemSelector comp = new ItemSelector(vb.getWidth() - 10, vb.getHeight() - 2, "[color=#00ff00]\u7b80\u8981\u63cf\u8ff0:[/color]\n  " + this.taskData.getHint(), 14272695);
            comp.setY(0);
            vb.add(comp);
            my = 0 + comp.getHeight();
        }
        // The countdown label gets its text from getLabel through setDataSource, so it only
        // appears when a TaskState with a nonzero timestamp exists.
        if (this.task != null && this.task.getTimestamp() != 0) {
            DataLabel lb = new DataLabel();
            lb.setDataSource(this);
            lb.setWidth(getWidth());
            lb.setY(my);
            vb.add(lb);
            my += lb.getHeight();
        }
        ShopItem[] entries;
        // The objective list is built only in modes 0, 2 and 5, where `task` is always set. Its
        // height is one line per entry plus 8, so three entries with a 14-pixel line give 50.
        if ((aType == 0 || aType == 2 || aType == 5) && (entries = this.taskData.getEntries()) != null && entries.length > 0) {
            this.questList = new ListViewer(0, 0, vb.getWidth() - 10, (entries.length * Fonts.lineHeight) + 8, this);
            this.questList.setListener((ItemDataSource) this);
            this.questList.setValue(this);
            this.questList.setParent(this);
            this.questList.setY(my);
            this.questList.refresh();
            vb.add(this.questList);
            my += this.questList.getHeight();
        }
        if (aType == 0) {
            // The shown coordinates are rank and cost divided by the tile width and height; action
            // 50100 passes the undivided values to purchase.
            ButtonWidget goButton = new ButtonWidget("\u0110i" + this.taskData.getCode() + "V\u1edbi nhi\u1ec7m v\u1ee5 (" + (this.taskData.getRank() / App.getInstance().getScreen().getTileWidth()) + "," + (this.taskData.getCost() / App.getInstance().getScreen().getTileHeight()) + ")", this, 50100);
            goButton.setWidth(vb.getWidth() - 10);
            goButton.setY(my);
            vb.add(goButton);
            my += goButton.getHeight();
        }
        String text;
        // The detail text comes from extra in mode 2, source in mode 5, tag in mode 6 and detail
        // in every other mode.
        if (aType == 2) {
            text = "[color=#00ff00]\u8be6\u7ec6\u63cf\u8ff0:[/color]\n  " + this.taskData.getExtra();
        } else if (aType == 5) {
            text = "[color=#00ff00]\u8be6\u7ec6\u63cf\u8ff0:[/color]\n  " + this.taskData.getSource();
        } else if (aType == 6) {
            text = "[color=#00ff00]\u8be6\u7ec6\u63cf\u8ff0:[/color]\n  " + this.taskData.getTag();
        } else {
            text = "[color=#00ff00]\u8be6\u7ec6\u63cf\u8ff0:[/color]\n  " + this.taskData.getDetail();
        }
        ItemSelector comp2 = new ItemSelector(vb.getWidth() - 10, vb.getHeight() - 2, text, 14272695);
        comp2.setY(my);
        vb.add(comp2);
        int my2 = my + comp2.getHeight();
        // Mode 6 skips every reward section, so it shows only its detail text and any countdown.
        if (aType != 6) {
            if (this.taskData.getPower() != 0) {
                ItemSelector comp3 = new ItemSelector(vb.getWidth() - 10, vb.getHeight() - 2, "[color=#00ff00]\u5c06\u5f97\u5230\u4efb\u52a1\u7528\u9053\u5177\uff1a[/color]", 14272695);
                comp3.setY(my2);
                vb.add(comp3);
                my2 += comp3.getHeight();
                // This slot reports index -1, so clicking it never changes selectedIndex and
                // instead goes to the action-button branch of handleEvent.
                ArticleSlot slot = new ArticleSlot(this.taskData.getPower(), -1, this, -1, aCanvas);
                slot.showDetail = true;
                slot.setY(my2);
                slot.setWidth(vb.getWidth() - 10);
                vb.add(slot);
                my2 += slot.getHeight();
            }
            // Both arrays must be non-empty, and option i reads getData()[i] as its count label,
            // so data needs at least as many entries as timestamps.
            if (this.taskData.getTimestamps() != null && this.taskData.getTimestamps().length > 0 && this.taskData.getData() != null && this.taskData.getData().length > 0) {
                if (this.taskData.getTimestamps().length == 1) {
                    text = "B\u1ea1n c\u00f3 th\u1ec3 nh\u1eadn \u0111\u01b0\u1ee3c ph\u1ea7n th\u01b0\u1edfng nhi\u1ec7m v\u1ee5:";
                } else {
                    text = "B\u1ea1n c\u00f3 th\u1ec3 ch\u1ecdn m\u1ed9t ch\u1ed7 d\u1ef1a, nh\u01b0 l\u00e0 ph\u1ea7n th\u01b0\u1edfng nhi\u1ec7m v\u1ee5:";
                }
                ItemSelector comp4 = new ItemSelector(vb.getWidth() - 10, vb.getHeight() - 2, text, 14272695);
                comp4.setY(my2);
                vb.add(comp4);
                my2 += comp4.getHeight();
                this.optionItems = new ArticleSlot[this.taskData.getTimestamps().length];
                int i = 0;
                while (i < this.taskData.getTimestamps().length) {
                    // Each slot gets its array position as its index, and handleEvent copies that
                    // index into selectedIndex.
                    this.optionItems[i] = new ArticleSlot(this.taskData.getTimestamps()[i], -1, this, i, aCanvas);
                    this.optionItems[i].setLabel("x" + this.taskData.getData()[i]);
                    this.optionItems[i].showDetail = true;
                    this.optionItems[i].setY(my2);
                    this.optionItems[i].setWidth(vb.getWidth() - 10);
                    vb.add(this.optionItems[i]);
                    my2 += this.optionItems[i].getHeight();
                    i++;
                }
                // a single reward option is preselected when completing the task
                if (aType == 2 && this.taskData.getTimestamps().length == 1) {
                    this.selectedIndex = 0;
                    this.optionItems[0].selected = true;
                }
            }
            // Experience and gold lines are each appended only when positive, under one shared
            // heading.
            if (this.taskData.getSpeed() > 0 || this.taskData.getRange() > 0) {
                text = "[color=#00ff00]\u4efb\u52a1\u5956\u52b1\uff1a[/color]\n";
                if (this.taskData.getSpeed() > 0) {
                    text = String.valueOf(text) + "Kinh nghi\u1ec7m th\u01b0\u1edfng:" + this.taskData.getSpeed() + "\n";
                }
                if (this.taskData.getRange() > 0) {
                    text = String.valueOf(text) + "V\u00e0ng th\u01b0\u1edfng:" + this.taskData.getRange();
                }
                ItemSelector comp5 = new ItemSelector(vb.getWidth() - 10, vb.getHeight() - 2, text, 14272695);
                comp5.setY(my2);
                vb.add(comp5);
                my2 += comp5.getHeight();
            }
            String[] names;
            // Ids are read by the same index as names, so ids must be at least as long as names;
            // names whose id is 0 produce no line.
            if ((names = this.taskData.getNames()) != null && names.length > 0 && this.taskData.getIds() != null && this.taskData.getIds().length > 0) {
                text = "Danh ti\u1ebfng c\u1ee7a b\u1ea1n thay \u0111\u1ed5i:";
                for (int i = 0; i < names.length; i++) {
                    if (this.taskData.getIds()[i] != 0) {
                        text = text + "    " + names[i] + "Uy t\u00edn +" + this.taskData.getIds()[i] + "\n";
                    }
                }
                ItemSelector comp6 = new ItemSelector(vb.getWidth() - 10, vb.getHeight() - 2, text, 14272695);
                comp6.setY(my2);
                vb.add(comp6);
                my2 += comp6.getHeight();
            }
        }
        // The box keeps its visible size, and its layout reports the stacked sections' extent, so
        // the content scrolls over its real length, also after a later reset.
        add(vb);
        // The reference size equals the box's current size, so the first layout pass multiplies
        // and divides by the same value and leaves the stacked positions in place.
        vb.setLayout(new ScaleLayout(vb.getWidth(), vb.getHeight()));
        reset();
        // Mode 2 binds action 4, mode 1 binds action 3 and mode 6 binds action 6 to the action
        // button. Mode 3 sets its left key to -1, and modes 0, 4 and 5 get no action button.
        if (aType == 2) {
            setLeftKey(5);
            this.actionButton = new ButtonWidget("", this, 4);
        } else if (aType == 1) {
            setLeftKey(4);
            this.actionButton = new ButtonWidget("", this, 3);
        } else if (aType == 3) {
            setLeftKey(-1);
        } else if (aType == 6) {
            setLeftKey(5);
            this.actionButton = new ButtonWidget("", this, 6);
        }
        // Key -7 triggers action 6 in mode 6 and action 55, which goes back, in every other mode.
        if (aType == 6) {
            bindKey(-7, new ButtonWidget("", this, 6));
        } else {
            bindKey(-7, new ButtonWidget("", this, 55));
        }
        if (this.actionButton != null) {
            bindKey(-6, this.actionButton);
        }
        resetFocus();
    }

    public final void handleEvent(Component comp) {
        if (comp instanceof ArticleSlot) {
            // Slots with a negative index, and any slot outside mode 2, just fire the action
            // button if there is one; reward selection only happens in mode 2.
            if (((ArticleSlot) comp).getIndex() < 0 || this.mode != 2) {
                if (this.actionButton != null) {
                    this.actionButton.fire();
                    return;
                }
                return;
            }
            // All options are cleared before the clicked one is marked, so at most one stays
            // selected.
            for (int i = 0; i < this.optionItems.length; i++) {
                this.optionItems[i].selected = false;
            }
            this.selectedIndex = ((ArticleSlot) comp).getIndex();
            ((ArticleSlot) comp).selected = true;
        } else if (comp instanceof ButtonWidget) {
            Item item;
            ButtonWidget bw = (ButtonWidget) comp;
            switch (bw.getActionId()) {
                case 3:
                    // Action 3 sends a packet with leading byte 1, the task kind and a 0 byte,
                    // then closes the screen.
                    this.canvas.send(PacketBuilder.buildByteIntBytePacket((byte) 1, this.taskData.getKind(), (byte) 0), false);
                    this.screen.close();
                    return;
                case 4:
                    // With more than one reward choice and none picked, focus moves to the first
                    // option and an alert opens instead of sending. With no choices, the packet
                    // carries -1 as its index.
                    if (this.selectedIndex == -1 && this.taskData.getTimestamps() != null && this.taskData.getTimestamps().length > 1) {
                        setFocus(this.optionItems[0]);
                        openDialog(new AlertDialog("H\u00e3y ch\u1ecdn m\u1ed9t ch\u1ed7 d\u1ef1a, nh\u01b0 l\u00e0 ph\u1ea7n th\u01b0\u1edfng nhi\u1ec7m v\u1ee5.", true));
                        return;
                    }
                    int index = this.selectedIndex;
                    this.canvas.send(PacketBuilder.buildByteIntBytePacket((byte) 2, this.taskData.getKind(), (byte) index), false);
                    // An empty or null tag closes the screen. Otherwise the same TaskState is
                    // reopened in mode 6, which shows the tag as its detail text.
                    if (this.taskData.getTag() == null || this.taskData.getTag().length() <= 0) {
                        this.screen.close();
                        return;
                    } else {
                        getWindow().replaceDialog(new TaskWindow(this.task, 6, this.canvas));
                        return;
                    }
                case 5:
                    this.screen.close();
                    return;
                case 6:
                    // Action 6 queues a message built from entry 7 of resource group 4 before
                    // closing.
                    this.sceneManager.addMessage(new SlotInfo(4, 7, ResourcePack.instance.getAvatar(ResourcePack.instance.getGroup(4).getIdAt(7)), 2, 2000, 0, 0));
                    this.screen.close();
                    return;
                case 53:
                    closeDialog();
                    this.subWindow = null;
                    return;
                case 55:
                    back();
                    return;
                case 50100:
                    this.sceneManager.purchase(this.taskData.getRank(), this.taskData.getCost(), this.taskData.getAlias());
                    App.getInstance().stopTracking("B\u1ecb gi\u00e1n \u0111o\u1ea1n !");
                    this.screen.close();
                    return;
                case 50101:
                    // Action 50101 toggles the sub-window popup and needs subWindow to be set. If
                    // the popup is empty, it shows the focused slot's item, requesting the item's
                    // text by id first when Tooltip.textCache lacks it. Otherwise it clears the
                    // popup.
                    if (this.subWindow.getPopup().contentKey == null) {
                        if (this.subWindow.getFocus() instanceof ArticleSlot) {
                            item = ((ArticleSlot) this.subWindow.getFocus()).getItem();
                            if (item != null) {
                                if (!Tooltip.textCache.containsKey(item)) {
                                    this.canvas.send(PacketBuilder.encodeLong2(item.getItemId()), false);
                                }
                                this.subWindow.getPopup().setContent(item);
                            }
                            return;
                        }
                        return;
                    }
                    this.subWindow.getPopup().setContent((Object) null);
                    return;
                default:
                    return;
            }
        } else if (comp instanceof SelectList) {
            // Outside mode 2, only the list's first entry is used, and it starts a purchase only
            // when its icon path is non-empty. In mode 2 the list just fires the action button.
            if (this.mode != 2) {
                Vector entries = ((SelectList) comp).getEntries();
                if (!entries.isEmpty()) {
                    Object obj = entries.firstElement();
                    if (obj instanceof ShopItem) {
                        ShopItem entry = (ShopItem) obj;
                        if (entry.getIconPath() != null && entry.getIconPath().length() > 0) {
                            this.sceneManager.purchase(entry.getPrice(), entry.getStock(), entry.getIconPath());
                            App.getInstance().stopTracking("B\u1ecb gi\u00e1n \u0111o\u1ea1n !");
                            this.screen.close();
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            } else if (this.actionButton != null) {
                this.actionButton.fire();
            }
        }
    }

    /**
     * Returns the same entries array for every request, whatever object is passed.
     */
    public final Object[] getItems(Object obj) {
        return this.taskData.getEntries();
    }

    public final Image getIcon(Object obj) {
        return null;
    }

    public final String getLabel(Object o) {
        if (o instanceof ShopItem) {
            ShopItem item = (ShopItem) o;
            // The progress count comes from the task's step array at the entry's sortOrder. An
            // entry without a matching step falls through to the fallback text at the end. Types 0
            // and 1, type 2, and other types differ only in how the parts are ordered.
            if (this.task.getSteps().length > item.sortOrder) {
                switch (item.getType()) {
                    case 0:
                    case 1:
                        return "M\u1ee5c ti\u00eau:" + item.getDescription() + "  " + this.task.getSteps()[item.sortOrder] + "/" + item.getWidth() + item.getLabel() + "(" + (item.getPrice() / App.getInstance().getScreen().getTileWidth()) + "," + (item.getStock() / App.getInstance().getScreen().getTileHeight()) + ")";
                    case 2:
                        return "M\u1ee5c ti\u00eau: ^^" + item.getDescription() + item.getLabel() + "Chat" + this.task.getSteps()[item.sortOrder] + "/" + item.getWidth() + "(" + (item.getPrice() / App.getInstance().getScreen().getTileWidth()) + "," + (item.getStock() / App.getInstance().getScreen().getTileHeight()) + ")";
                    default:
                        return "M\u1ee5c ti\u00eau:" + item.getDescription() + item.getLabel() + this.task.getSteps()[item.sortOrder] + "/" + item.getWidth() + "(" + (item.getPrice() / App.getInstance().getScreen().getTileWidth()) + "," + (item.getStock() / App.getInstance().getScreen().getTileHeight()) + ")";
                }
            }
        } else if (o instanceof DataLabel && this.task != null) {
            // The remaining milliseconds become hours mod 24, minutes and seconds without zero
            // padding, so 3,723,000 ms shows as 1:2:3. A zero or negative remainder shows the
            // other message.
            long dt = this.task.getTimestamp() - Clock.getTime();
            if (dt > 0) {
                return "Th\u1eddi gian c\u00f2n l\u1ea1i" + ((dt / 3600000) % 24) + ":" + ((dt / 60000) % 60) + ":" + ((dt / 1000) % 60);
            }
            return "Trong kho\u1ea3ng th\u1eddi gian";
        }
        return "Nhi\u1ec7m v\u1ee5 m\u1ee5c ti\u00eau m\u00f4 t\u1ea3 c\u00e1c l\u1ed7i";
    }

    /**
     * Returns the same value for every object.
     */
    public final int getValue(Object obj) {
        return 14272695;
    }

    protected final void onKeyDown(long keyEvent) {
        // Only events whose upper 32 bits are zero are handled. The lower 32 bits are a key code,
        // and game action 8 fires the action button when one exists.
        if (((int) (keyEvent >> 32)) == 0) {
            if (toGameAction((int) keyEvent) == 8 && this.actionButton != null) {
                this.actionButton.fire();
            }
        }
    }
}
