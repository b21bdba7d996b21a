/*
 * Builds a three-tab window for the friend, blacklist and enemy lists and acts as the data source
 * for its own ListViewer: getItems picks the array for the selected tab, getLabel and getValue
 * format and colour each ItemRecord, and getIcon supplies none. The arrays sit in public fields
 * that this class reads but never fills. The constructor asks the session for list kinds 0, 1 and
 * 2, which match the tab indices. handleEvent routes tab changes, bound-key buttons, row
 * selections and the options dialog, while commandAction drives the separate edit form.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public final class FriendListScreen
    extends Window2
    implements CommandListener {
    private ImplicitChoice tabs;
    public ListViewer friendList;
    private GameHost session;
    /**
     * Captured as this object is built, so it holds whatever the display showed at that moment;
     * both edit-form commands switch back to it.
     */
    private Displayable previousDisplay = getScreen().getDisplay().getCurrent();
    private Form editForm = null;
    private Command okCommand;
    private Command backCommand;
    private TextField nameField;
    /**
     * Filled from outside this class and null until set; getItems hands the array to the viewer as
     * it is.
     */
    public ItemRecord[] friends;
    public ItemRecord[] blacklist;
    public ItemRecord[] enemies;
    private Player2 userInfo;

    public FriendListScreen(GameHost session, Player2 userInfo) {
        super("Danh sách bạn bè");
        this.userInfo = userInfo;
        this.session = session;
        title = "Danh sách bạn bè";
        name = "FriendWindow";
        // Tab order matters: index 0 is friends, 1 is the blacklist and 2 is enemies, and
        // getItems, getLabel, getValue and the list requests all rely on it.
        tabs = new ImplicitChoice(1, 0, new String[]{"Bạn bè", "Danh sách đen", "Enemy"});
        tabs.setX(8);
        tabs.setY(40);
        tabs.setWidth(innerWidth());
        tabs.setListener(this);
        editForm = new Form("Chỉnh sửa Bạn bè");
        okCommand = new Command("Xác nhận", 4, 1);
        backCommand = new Command("Quay trở lại", 2, 1);
        nameField = new TextField("Thủ Tên", "", 12, 0);
        editForm.addCommand(okCommand);
        editForm.addCommand(backCommand);
        editForm.append(nameField);
        editForm.setCommandListener(this);
        // The viewer starts 8 pixels below the tabs and is inset 8 on each side. Its height is
        // whatever remains of the session height after that top edge, the title height and another
        // 16. Example: tabs at y 40 with height 20 put it at y 68.
        friendList = new ListViewer(8, tabs.getY() + tabs.getHeight() + 8, session.getWidth() - 8 - 8,
                session.getHeight() - (tabs.getY() + tabs.getHeight() + 8) - (Window2.titleHeight + 8 + 8), this);
        friendList.setListener(this);
        friendList.setValue(this);
        friendList.setParent(this);
        friendList.setView(this);
        friendList.emptyText = "";
        friendList.refresh();
        add(new TiledImageBar(tabs.getY() + tabs.getHeight(), getWidth()));
        add(new TiledImageBar(friendList.getY() + friendList.getHeight(), getWidth()));
        add(tabs);
        add(friendList);
        bindKey(-6, new ButtonWidget("", this, 0));
        bindKey(-7, new ButtonWidget("", this, 55));
        setLeftKey(2);
        setRightKey(1);
        // request the friend, blacklist and enemy lists
        session.send(PacketBuilder.friendList((byte) 0), false);
        session.send(PacketBuilder.friendList((byte) 1), false);
        session.send(PacketBuilder.friendList((byte) 2), false);
    }

    public final void handleEvent(Component component) {
        // This test must come before the ImplicitChoice branch, because tabs is itself an
        // ImplicitChoice and would otherwise be read as an options-dialog choice.
        if (component == tabs) {
            friendList.refresh();
            return;
        }
        if (component instanceof ButtonWidget) {
            switch (((ButtonWidget) component).getActionId()) {
                case 0:
                    {
                        String[] options;
                        // Only the friends tab offers adding by name; the other tabs can only
                        // re-request their list.
                        if (tabs.getSelected() == 0) {
                            options = new String[]{"Thêm bạn bè", "Làm mới danh sách"};
                        } else {
                            options = new String[]{"Làm mới danh sách"};
                        }
                        openDialog(UiHelper.createListScreen(options, 0, this, true));
                        return;
                    }
                case 53:
                    closeDialog();
                    return;
                case 55:
                    back();
                    break;
                default:
                    break;
            }
            return;
        }
        if (component instanceof SelectList) {
            Vector selection;
            Object selected;
            // Uses only the first selected entry, and only when it is an ItemRecord, so empty
            // selections and other entry types do nothing.
            if (!(selection = ((SelectList) component).getEntries()).isEmpty()
                    && (selected = selection.firstElement()) instanceof ItemRecord) {
                ItemRecord record = (ItemRecord) selected;
                // The team id is passed only on the friends tab; the other tabs pass 0.
                PlayerMenu actions = new PlayerMenu(session, record.id, record.name,
                        tabs.getSelected() == 0 ? userInfo.getTeamId() : 0, userInfo);
                // Option labels are swapped per tab so that the add action becomes the matching
                // remove action. On the friends and enemy tabs, a set flag also replaces one more
                // label.
                if (tabs.getSelected() == 0) {
                    actions.getMenu().replaceOption("Thêm với bạn bè", "Hủy bỏ Bạn bè");
                    if (record.flag) {
                        actions.getMenu().replaceOption("Giao dịch", "Trinidad The Wind");
                    }
                } else if (tabs.getSelected() == 1) {
                    actions.getMenu().replaceOption("Thêm vào danh sách đen", "Xóa danh sách đen");
                } else {
                    actions.getMenu().replaceOption("Thêm vào danh sách đen", "Hủy bỏ kẻ thù");
                    if (record.flag) {
                        actions.getMenu().replaceOption("Giao dịch", "Trinidad The Wind");
                    }
                }
                openDialog(actions);
            }
            return;
        }
        if (component instanceof ImplicitChoice) {
            String choice;
            // The options dialog is matched by the text of its selected option, so these strings
            // must equal the ones built for case 0 above.
            if ((choice = ((ImplicitChoice) component).getOption(((ImplicitChoice) component).getSelected()))
                    .equals("Thêm bạn bè")) {
                editForm.setTitle("Thêm bạn bè");
                getScreen().getDisplay().setCurrent(editForm);
            } else if (choice.equals("Làm mới danh sách")) {
                tabs.getSelected();
                // Re-requests only the current tab's list, because the tab index doubles as the
                // list-kind byte.
                session.send(PacketBuilder.friendList((byte) tabs.getSelected()), false);
            }
            closeDialog();
        }
    }

    protected final void onKeyDown(long keys) {
        // Only key values whose upper 32 bits are zero are handled; the lower half is converted to
        // a game action.
        if (keys >> 32 == 0L) {
            int selected = tabs.getSelected();
            // left/right switch between the tabs
            if (toGameAction((int) keys) == 2) {
                // The index is clamped between 0 and the last option. A press at either end keeps
                // the same tab but still resets the scroll and refreshes.
                if (selected > 0) {
                    selected--;
                }
            } else if (toGameAction((int) keys) == 5 && selected < tabs.getOptions().length - 1) {
                selected++;
            }
            tabs.setSelected(selected);
            friendList.scrollY = 0;
            friendList.refresh();
        }
    }

    public final Object[] getItems(Object source) {
        if(this.tabs.getSelected() == 0) {
            return this.friends;
        } else if(this.tabs.getSelected() == 2) {
            return this.enemies;
        } else {
            return this.blacklist;            
        }
    }

    public final Image getIcon(Object item) {
        return null;
    }

    public final String getLabel(Object item) {
        // Items that are not ItemRecords get null. The friends tab adds a marker chosen by flag
        // and then the time field, the enemy tab adds only the marker, and the blacklist shows
        // just the name.
        if (item instanceof ItemRecord)
        if (this.tabs.getSelected()==0){
        	return (((ItemRecord)item)).name+""+((((ItemRecord)item)).flag?"(在线)":"(离线)")+" 好感度："+(((ItemRecord)item)).time;
        }
        else if (this.tabs.getSelected()==2){
       	return (((ItemRecord)item)).name+""+((((ItemRecord)item)).flag?"(在线)":"(离线)");
        }
         else return  (((ItemRecord)item)).name ;
        return null;
    }

    /**
     * Returns the row colour. On the friends and enemy tabs, flag picks between two colours; the
     * blacklist and non-ItemRecord items always get 16777215.
     */
    public final int getValue(Object item) {
        if (item instanceof ItemRecord)
        if (this.tabs.getSelected()==0){
        	return (((ItemRecord)item)).flag?65280:12303291;
        }
        else if (this.tabs.getSelected()==2){
       	return (((ItemRecord)item)).flag?16711680:12303291;
        }
         else return  16777215 ;
        return 16777215;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == okCommand) {
            // Sends the trimmed text of the name field, then returns to the display captured at
            // construction, even when the name is empty.
            session.send(PacketBuilder.buildByteStringPacket((byte) 0, (byte) 0, -1, nameField.getString().trim()), false);
            getScreen().getDisplay().setCurrent(previousDisplay);
            return;
        }
        if (command == backCommand) {
            getScreen().getDisplay().setCurrent(previousDisplay);
        }
    }
    
    
}
