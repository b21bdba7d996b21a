/*
 * Builds a window with a three-option tab strip above a ListViewer, and serves as that viewer's
 * source of items, icons, labels and colours. The selected tab decides what getItems returns: the
 * screen's entities, its scripts except category 7, or ItemUseManager's items. getIcon, getLabel
 * and getValue then render each entry according to its runtime type. Changing the tab, by menu
 * event or by left/right key, calls view.refresh, which fetches the items again. Picking an entry
 * sends the player toward it and then calls stopTracking.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class AutoPathScreen extends Window2 {
    /**
     * The tab strip; its selected index (0, 1 or 2) is read by getItems on every refresh.
     */
    private ImplicitChoice menu;
    public ListViewer view;
    /**
     * nTabIdx sets the tab shown first; canvas supplies the screen height used to size the list.
     */
    public AutoPathScreen(int nTabIdx,GameHost canvas) {
        super("T\u1ef1 \u0111\u1ed9ng t\u00ecm \u0111\u01b0\u1eddng", 7, 1);
        title = "T\u1ef1 \u0111\u1ed9ng t\u00ecm \u0111\u01b0\u1eddng";
        name = "TransferWindow";
        menu = new ImplicitChoice(1, 0, new String[]{
                    "传送点", "NPC", "可接任务"
                });
        menu.setListener(this);
        menu.setX(8);
        menu.setY(40);
        menu.setWidth(innerWidth());
        menu.setSelected(nTabIdx);
        // The list starts 8 px below the menu and takes the remaining canvas height, less the
        // title height and 16 px of margin. For example, with the menu at y 40 and 20 px tall, the
        // list starts at 68.
        view = new ListViewer(8,  menu.getY() + menu.getHeight() + 8, innerWidth(), canvas.getHeight() -  (menu.getY() + menu.getHeight() + 8) - (Window2.titleHeight + 8 + 8), this);
        // ListViewer.refresh does nothing until both its listener and its value are set, so these
        // calls must come before refresh.
        view.setListener((ItemDataSource) this);
        view.setParent((ItemSource2) this);
        view.setValue(this);
        view.emptyText = "空";
        view.refresh();
        add(new TiledImageBar(menu.getY() + menu.getHeight(), innerWidth()));
        add(new TiledImageBar(view.getY() + view.innerHeight(), innerWidth()));
        add(menu);
        add(view);
        resetFocus();
        // Key -7 is bound to action id 55, which handleEvent turns into back().
        bindKey(-7, new ButtonWidget("", this,55));
        canvas.setTransition(PacketBuilder.encodeNoArgsAlt(), false);
    }


    /**
     * Menu events reload the list, and button events close or go back. For a SelectList, the first
     * entry is the current row, because ListViewer keeps exactly one selected item in its entries.
     */
    public final void handleEvent(Component object) {
        Vector vector;
        Object obj;
        if (object == menu) {
            view.refresh();
            return;
        }
        if (object instanceof ButtonWidget) {
            switch (((ButtonWidget) object).getActionId()) {
                case 53: // '5'
                    closeDialog();
                    break;
                case 55: // '7'
                    back();
                    break;
            }
            return;
        }
        if (object instanceof SelectList && !(vector = ((SelectList) object).getEntries()).isEmpty()) {
            obj = vector.firstElement();
            // The screen state is reset before each move is issued.
            screen.resetState();
            if (obj instanceof ProximityTrigger) {
                // A trigger's getPosY and getSizeW are passed as the first two move arguments,
                // with the player's current move speed.
                App.getInstance().getPlayer().issueMove( ((ProximityTrigger) obj).getPosY(),  ((ProximityTrigger) obj).getSizeW(), App.getInstance().getScreen(), false, App.getInstance().getPlayer().getMoveSpeed());
                App.getInstance().stopTracking("打断跟随！");

                return;
            }

            if(obj instanceof ItemInfo){
                // For script entries, count and price are the first two move arguments.
                App.getInstance().getPlayer().issueMove( ((ItemInfo) obj).count, ((ItemInfo) obj).price, App.getInstance().getScreen(), false, App.getInstance().getPlayer().getMoveSpeed());
                App.getInstance().stopTracking("打断跟随！");
                return;
            }
            if (obj instanceof SaveData) {
                App.getInstance().getPlayer().moveToTarget( ((SaveData) obj).level,  ((SaveData) obj).score,  ((SaveData) obj).title);
                App.getInstance().stopTracking("打断跟随！");
            }
        }
    }

    /**
     * Handles keys only when the upper 32 bits are zero. Game action 2 moves one tab left and
     * action 5 moves one tab right, clamped to 0 and the last option; scrolling is reset before
     * the list reloads.
     */
    protected final void onKeyDown(long l) {
        if (l >> 32 == 0L) {
            int i = menu.getSelected();
            if (toGameAction((int) l) == 2) {
                if (i > 0) {
                    i--;
                }
            } else if (toGameAction((int) l) == 5 && i < menu.getOptions().length - 1) {
                i++;
            }
            menu.setSelected(i);
            (( ListViewer) view).scrollY = 0;
            view.refresh();
        }
    }

    /**
     * The argument is ignored; only the selected tab matters. Tab 1 counts the qualifying scripts
     * first and copies them in a second pass. It returns null when there are no scripts or when
     * every script is category 7, and the viewer then shows its emptyText.
     */
    public final Object[] getItems(Object obj) {
        Object obj1 = null;
        if (menu.getSelected() == 0) {
            obj1 = App.getInstance().getScreen().getEntities();
        } else if (menu.getSelected() == 1) {
            if (App.getInstance().getScreen().scripts == null) {
                return null;
            }
            int i = 0;
            for (int k = 0; k < App.getInstance().getScreen().scripts.length; k++) {
                if (App.getInstance().getScreen().scripts[k].category != 7) {
                    i++;
                }
            }

            if (i > 0) {
                ItemInfo[] infos = new ItemInfo[i];
                int j = 0;
                for (int l = 0; l < App.getInstance().getScreen().scripts.length; l++) {
                    if (App.getInstance().getScreen().scripts[l].category != 7) {
                        infos[j++] = App.getInstance().getScreen().scripts[l];
                    }
                }
                obj1 = infos;
            }
        } else {
            obj1 = ItemUseManager.getInstance().items;
        }
        return (Object[]) obj1;
    }

    /**
     * Returns null when no icon applies, and the viewer then draws the row without one.
     */
    public final Image getIcon(Object obj) {
        if (obj instanceof ItemInfo) {
            ItemInfo itemdata = (ItemInfo) obj;
            int typeId;
            if ((typeId = TargetLookup.findTargetType( itemdata.name)) != 0) {
                return ImageLib.itemIcons[1][typeId - 1];
            }
        }else if (obj instanceof SaveData) {
            if ((((SaveData)obj)).mode == 0){
                return ImageLib.itemIcons[1][2];
            }else{
                return ImageLib.itemIcons[1][4];
            }
        }
        return null;
    }

    public final String getLabel(Object obj) {
      if (obj instanceof ProximityTrigger) {
           return (( ProximityTrigger) obj).getLabel();
        } else if (obj instanceof ItemInfo) {
         // Categories 0 and 7 show the bare name; other categories show "(description)name".
         if ((( ItemInfo) obj).category==0 || (( ItemInfo) obj).category==7) {
             return (( ItemInfo) obj).name;
         }
         return new StringBuffer().append("(").append((( ItemInfo) obj).description).append(")").append((( ItemInfo) obj).name).toString();
        } else if (obj instanceof SaveData) {
             // For example, count 3, name A and title B give "(3)A,B".
             return new StringBuffer().append("(").append((( SaveData) obj).count).append(")").append((( SaveData) obj).name).append(",").append((( SaveData) obj).title).toString();
        }
        return "";
    }

    /**
     * Gives the row text colour. A SaveData entry is coloured by the player level checked against
     * getCoords()[1..4], so coords needs at least five elements. With thresholds 10, 20, 30, 40
     * and level 25, the third test is the first that holds, giving 0xfff111. Every other entry
     * gets one fixed colour.
     */
    public final int getValue(Object obj) {
        if (obj instanceof SaveData) {
            short[] coords = (( SaveData) obj).getCoords();
            int level = App.getInstance().getPlayer().getLevel();
            if (level < coords[1]) {
                return 0xff0000;
            } else if (level < coords[2]) {
                return 0xeb6100;
            } else if (level < coords[3]) {
                return 0xfff111;
            } else if (level < coords[4]) {
                return 0x00ff00;
            } else {
                return 0x959595;
            }
        } else {
            return 0xd9c8b7;
        }
    }
}
