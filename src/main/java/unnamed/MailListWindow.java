/*
 * Shows the mail list kept in the shared SelectionHolder singleton in a full-screen ListViewer,
 * and turns the player's picks into mail requests sent through the GameHost or into editor
 * windows. Picking a row opens an action menu. Each chosen action either sends a packet, opens a
 * MailEditWindow, or opens an AlertDialog whose buttons come back to handleEvent as ButtonWidget
 * action ids 1 to 4. SelectionHolder.width serves as the current page number, asked for in pages
 * of 20, and pageIndex caps paging forward. Deletions are sent to the server and applied to the
 * local list at once, with no reload in between.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * 邮件列表控件
 */
public final class MailListWindow extends Window2
{
    /** 游戏显示画布 */
    private GameHost gameCanvas;
    /** 主列表窗口控件 */
    public ListViewer mailList;
    /** 已读邮件图标 */
    private Image iconMailNew;
    /** 未读邮件图标 */
    private Image iconMailRead;
    /** 未读的带附件邮件图标 */
    private Image iconMailAttach;
    /** 已读的带附件邮件图标 */
    private Image iconMailDeleted;

    public MailListWindow(GameHost host)
    {
        super(0, 0, host.getWidth(), host.getHeight());
        gameCanvas = host;
        setTitle("S\u00f4\u0341 th\u01b0\u0341 t\u01b0\u0323 \u0111\u01b0a th\u01b0");
        title = "S\u00f4\u0341 th\u01b0\u0341 t\u01b0\u0323 \u0111\u01b0a th\u01b0";
        name = "EmailListWindow";
        setLeftKey(2);
        // The list viewer gets this window as its value object, parent and listener, so its row
        // picks reach handleEvent as a SelectList and its rows are the MailItem objects that
        // getItems returns.
        mailList = new ListViewer(8, 40, innerWidth(), innerHeight(), this);
        mailList.setValue(this);
        mailList.setParent(this);
        mailList.setListener(this);
        mailList.emptyText = "Không có gì";
        mailList.refresh();
        add(mailList);
        add(createHint("", titleHeight));
        resetFocus();
        // Key -7 is bound to action 55, which handleEvent answers with back().
        bindKey(-7, new ButtonWidget("", this, 55));
        // All four icons are loaded once here, and getIcon chooses among them by MailItem.kind.
        iconMailNew = ImageManager.loadImage("/ui/M0.png");
        iconMailRead = ImageManager.loadImage("/ui/M1.png");
        iconMailAttach = ImageManager.loadImage("/ui/M2.png");
        iconMailDeleted = ImageManager.loadImage("/ui/M3.png");
    }

    /**
     * 邮件事件处理
     * @param component 邮件控件
     */
    @Override
    public final void handleEvent(Component component)
    {
        // The same singleton holds the mail vector, the selected index and the paging numbers used
        // by every branch below.
        SelectionHolder holder = SelectionHolder.getInstance();
        if ((component instanceof ButtonWidget)) {
            switch (((ButtonWidget)component).getActionId())
            {
                // Action 1 is the confirm button of the delete dialog, which acts on the mail
                // whose index the SelectList branch stored.
                case 1:
                    MailItem mail;
                    if ((mail = holder.getSelectedItem()) != null)
                    {
                        // The delete request goes out before the local removal. If the last row is
                        // deleted, the index steps back: with 3 mails and index 2, size becomes 2
                        // and index 1. If the list becomes empty, the index reaches -1.
                        gameCanvas.setTransition(PacketBuilder.buildMailDelete(mail.id), false);
                        holder.items.removeElementAt(holder.selectedIndex);
                        if (holder.selectedIndex >= holder.items.size()) {
                            holder.selectedIndex -= 1;
                        }
                    }
                    // After the refresh, control falls through to closeDialog, which is also all
                    // that cancel (2), 51 and 53 do.
                    mailList.refresh();
                case 2: // fall through
                case 51: // fall through
                case 53:
                    closeDialog();
                    break;
                case 55:
                    back();
                    break;
                // Action 3 removes only mails of kind 1, sending a delete for each. It walks
                // backward so each removeElementAt leaves the unvisited lower indices in place.
                case 3:
                    for (int i = holder.items.size() - 1; i >= 0; i--) {
                        if (((mail = (MailItem)holder.items.elementAt(i)) != null) && (mail.kind == 1))
                        {
                            gameCanvas.setTransition(PacketBuilder.buildMailDelete(mail.id), false);
                            holder.items.removeElementAt(i);
                        }
                    }
                    // The index is stepped back only once, however many rows were removed.
                    if (holder.selectedIndex >= holder.items.size()) {
                        holder.selectedIndex -= 1;
                    }
                    mailList.refresh();
                    // Requests the current page again (page width, 20 per page) so the server list
                    // replaces the locally trimmed one.
                    gameCanvas.setTransition(PacketBuilder.buildIntPairPacket(holder.width, 20), false);
                    closeDialog();
                    break;
                // Action 4 sends one opcode-214 request per mail whose kind is not 2 and whose
                // attachCount is not above zero. The local list is left unchanged.
                case 4:
                    for (int i = holder.items.size() - 1; i >= 0; i--) {
                        if (((mail = (MailItem)holder.items.elementAt(i)) != null) && (mail.kind != 2) && (mail.attachCount <= 0))
                        {
                            gameCanvas.setTransition(PacketBuilder.encodeIntWithOpcode214(mail.id), false);
                        }
                    }
                    closeDialog();
                default:
            }
        }
        else if ((component instanceof SelectList))
        {
            // A SelectList event carries the picked row as the first entry, and anything that is
            // not a MailItem is ignored.
            Vector entries = ((SelectList)component).getEntries();
            if (entries.isEmpty())
            {
                return;
            }
            Object first;
            if (!((first = entries.firstElement()) instanceof MailItem))
            {
                return;
            }
            String deleteOption = "Thùng rác";
            MailItem mail = (MailItem)first;
            // The mail is matched by id, not by reference, to record its index for later actions.
            // When it has attachments, only the fourth option's label changes; both labels lead to
            // the same confirm branch.
            for (int i = 0; i < SelectionHolder.getInstance().items.size(); i++) {
                if (mail.id == ((MailItem)SelectionHolder.getInstance().items.elementAt(i)).id)
                {
                    SelectionHolder.getInstance().selectedIndex = i;
                    if (mail.attachCount > 0) {
                        deleteOption = "Quay trở lại e-mail";
                    }
                }
            }
            // The ImplicitChoice branch below matches these labels by exact string, so a changed
            // label here needs the same change there.
            openDialog(UiHelper.createListScreen(new String[] {
                    "Xem Mail", "New Message", "Trả lời Mail", deleteOption,
                    "Chiết xuất trang hiện tại e-mail đính kèm", "Xóa các tin nhắn đã đọc",
                    "Làm mới danh sách" }, 0, this, true));
        }
        else if ((component instanceof ImplicitChoice))
        {
            String option;
            // Opening a mail changes its kind: 3 becomes 4, and anything other than 4 becomes 1.
            // getIcon then swaps iconMailRead for iconMailNew, or iconMailAttach for
            // iconMailDeleted. The content request goes out before the read-mode editor (false)
            // opens.
            if ((option = ((ImplicitChoice)component).getOption(((ImplicitChoice)component).getSelected())).equals("Xem Mail"))
            {
                if (holder.getSelectedItem().kind == 3) {
                    holder.getSelectedItem().kind = 4;
                } else if (holder.getSelectedItem().kind != 4) {
                    holder.getSelectedItem().kind = 1;
                }
                gameCanvas.setTransition(PacketBuilder.encodeIntOnlyAlt(holder.getSelectedItem().id), false);

                openDialog(new MailEditWindow(false, null, 0, gameCanvas));
            }
            else if (option.equals("New Message"))
            {
                // A fresh BattleSlots store is set before the compose editor opens, so it starts
                // empty; the reply branch does the same but passes the sender as recipient.
                SelectionHolder.getInstance().dataStore = null;
                SelectionHolder.getInstance().dataStore = new BattleSlots();
                Window2 editor;
                (editor = new MailEditWindow(true, null, 1, gameCanvas)).setTitle("Thông báo nội dung");
                editor.resetFocus();
                openDialog(editor);
            }
            else if (option.equals("Trả lời Mail"))
            {
                SelectionHolder.getInstance().dataStore = null;
                SelectionHolder.getInstance().dataStore = new BattleSlots();
                Window2 editor;
                (editor = new MailEditWindow(true, holder.getSelectedItem().sender, 1, gameCanvas)).setTitle("Thông báo nội dung");
                editor.resetFocus();
                openDialog(editor);
            }
            else if ((option.equals("Thùng rác")) || (option.equals("Quay trở lại e-mail")))
            {
                // The confirm dialog's buttons map to action 2 (cancel) and 1 (delete); an extra
                // warning line is appended when kind is 2 or more.
                AlertDialog confirm;
                (confirm = new AlertDialog("Bạn có chắc chắn để xóa các tin nhắn?" + (holder.getSelectedItem().kind < 2 ? "" : "\n邮件中有附件！！！"), 2))
                        .addButton(new ButtonWidget("Không", this, 2));
                confirm.addButton(new ButtonWidget("Oke", this, 1));
                confirm.setStyle(1);
                openDialog(confirm);
            }
            else if (option.equals("Xóa các tin nhắn đã đọc"))
            {
                // This notice has a single button that triggers action 3, the read-mail sweep.
                AlertDialog confirm;
                (confirm = new AlertDialog("1.未读的邮件不会被删除.\n2.带附件的邮件不会被删除.", 1))
                        .addButton(new ButtonWidget("Xác định", this, 3));
                confirm.setStyle(1);
                openDialog(confirm);
            }
            else if (option.equals("Chiết xuất trang hiện tại e-mail đính kèm"))
            {
                // This notice has a single button that triggers action 4, the attachment request
                // loop.
                AlertDialog confirm;
                (confirm = new AlertDialog("1.如果背包空间不足，将无法提取出所有附件.\n2.不提取付费邮件里的附件。", 1))
                        .addButton(new ButtonWidget("Xác định", this, 4));
                confirm.setStyle(1);
                openDialog(confirm);
            }
            else if (option.equals("Làm mới danh sách"))
            {
                // Refresh re-requests the current page of 20 and closes the menu.
                gameCanvas.setTransition(PacketBuilder.buildIntPairPacket(holder.width, 20), false);
                closeDialog();
            }
        }
    }

    /**
     * 检索物品
     * @param item 未使用
     * @return 物品集合
     */
    public final Object[] getItems(Object item)
    {
        // Copies the shared vector into a new array sized once; size() is read again on each pass.
        Object[] items = new Object[SelectionHolder.getInstance().items.size()];
        for (int i = 0; i < SelectionHolder.getInstance().items.size(); i++) {
            items[i] = SelectionHolder.getInstance().items.elementAt(i);
        }
        return items;
    }

    public final int getValue(Object item)
    {
        // The returned number depends only on the read field: 0 yields 65535, any other value
        // 16777215.
        if (((MailItem)item).read == 0) {
            return 65535;
        }
        return 16777215;
    }

    public final Image getIcon(Object item)
    {
        // Kind 2, or any kind other than 0, 1, 3 or 4, gets no icon.
        if (((MailItem)item).kind == 0)
        {
            return iconMailRead;
        }
        if (((MailItem)item).kind == 1)
        {
            return iconMailNew;
        }
        if (((MailItem)item).kind == 3)
        {
            return iconMailAttach;
        }
        if (((MailItem)item).kind == 4)
        {
            return iconMailDeleted;
        }
        return null;
    }

    public final String getLabel(Object item)
    {
        // Title and body are joined with no separator.
        return ((MailItem)item).title + ((MailItem)item).body;
    }

    protected final void onKeyDown(long keyData)
    {
        // The upper 32 bits of keyData hold a second value; game actions 8 and 9 open the short
        // menu only when it is 0.
        int i = (int)(keyData >> 32);
        if ((toGameAction((int)keyData) == 9) || (toGameAction((int)keyData) == 8))
        {
            if (i == 0) {
                openDialog(UiHelper.createListScreen(new String[] { "New Message",
                        "Làm mới danh sách" }, 0, this, true));
            }
        }
        else if (toGameAction((int)keyData) == 2)
        {
            // Action 2 pages back only above page 0: from page 3 it requests page 2 with 20 rows.
            if (SelectionHolder.getInstance().width > 0) {
                gameCanvas.setTransition(
                        PacketBuilder.buildIntPairPacket(
                                SelectionHolder.getInstance().width - 1, 20
                        ), false);
            }

        }
        else if ((toGameAction((int)keyData) == 5) && (SelectionHolder.getInstance().width + 1 < SelectionHolder.getInstance().pageIndex)) {
            // Action 5 pages forward only while width + 1 is below pageIndex: with pageIndex 5,
            // page 3 requests 4, but page 4 sends nothing.
            gameCanvas.setTransition(
                    PacketBuilder.buildIntPairPacket(
                            SelectionHolder.getInstance().width + 1, 20
                    ), false);
        }
    }
}
