/*
 * Shows one mail, either as a received mail (mode 0) or as a draft being composed (mode 1 with
 * attachments and money, mode 2 with text only). All content lives in the shared draft held by
 * SelectionHolder. refreshFields lays out the labels, the attachment grid and the paged body from
 * that draft. A separate form with recipient, subject and body fields is put on the display for
 * editing, and its OK command copies the text into the draft. handleEvent turns button ids and
 * menu choices into dialogs for adding money or items, sending, replying, deleting and extracting
 * attachments. Sending or leaving replaces the draft with an empty one and clears the locks on the
 * player's main item slots.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class MailEditWindow extends Window2
implements ItemEventHandler, CommandListener
{

	private GameHost canvas;
	private int          		mailMode = 0;
	/**
	 * Captured during construction as the screen to restore when the edit form closes with OK or
	 * Back.
	 */
	private Displayable  		previousScreen = getScreen().getDisplay().getCurrent();
	private Form         		editForm = null; 
	
	private Command      		okCommand;
	private Command		 		backCommand;
	private TextField    		contentField;
	private TextField    		recipientField;
	private TextField    		subjectField; 
	
	/**
	 * The same object as SelectionHolder.dataStore; resetDraft replaces both together.
	 */
	private BattleSlots 		draft;
	/**
	 * Read by actions 3 and 4: the slot of the item being attached, and the largest count that
	 * action 3 accepts.
	 */
	public static int           selectedSlot = 0;
	public static int           maxCount = 0;
	
	/**
	 * When true, Back on the edit form also closes this window.
	 */
	private boolean      		replying = false;
	private TextWidget   		loadingLabel;
	private TextWidget   		subjectLabel;
	private TextWidget   		fromLabel;
	private TextWidget   		coinsLabel;
	private TextWidget   		treasureLabel;
	private TextWidget   		payLabel;
	private TextWidget   		attachLabel;
	private TextWidget   		pageHint;
	private ItemGrid 			attachList;
	private InfoPanel contentView;
	

	/**
	 * When fromInbox is set, the edit form is shown at once with param1 as the recipient. In mode
	 * 2, param1 is appended to the form as plain text in place of the recipient field.
	 */
	public MailEditWindow(boolean fromInbox, String param1, int mode, GameHost canvas)
	{
		super(0, 0, canvas.getWidth(), canvas.getHeight());
		
		draft = SelectionHolder.getInstance().dataStore;
		
		this.canvas = canvas;
		this.mailMode = mode;
		
		setTitle("Thông báo nội dung");
		title = "Thông báo nội dung";
		name = "EmailWindow:mailcontent";
		setLeftKey(2);
		
		editForm = new Form("编辑信件");
		okCommand = new Command("确认", 4, 1);
		backCommand = new Command("返回", 2, 1);
		recipientField = new TextField("收件人：", "", 12, 0);
		subjectField = new TextField("标题：", "", 12, 0);
		contentField = new TextField("内容：", "", 150, 0);
		editForm.addCommand(okCommand);
		editForm.addCommand(backCommand);
		
		if (mode == 2)
			editForm.append(param1);
		else
			editForm.append(recipientField);

		editForm.append(subjectField);
		editForm.append(contentField);
		
		editForm.setCommandListener(this);
		
		loadingLabel = new TextWidget("正在读取邮件...");
		loadingLabel.setX(8);
		loadingLabel.setY(40);
		add(loadingLabel);
		
		fromLabel = new TextWidget("");
		fromLabel.setX(8);
		fromLabel.setWidth(innerWidth());
		fromLabel.setEnabled(false);
		add(fromLabel);
		
		subjectLabel = new TextWidget("");
		subjectLabel.setX(8);
		subjectLabel.setWidth(innerWidth());
		subjectLabel.setEnabled(false);
		add(subjectLabel);
		coinsLabel = new TextWidget("");
		coinsLabel.setX(8);
		coinsLabel.setWidth(innerWidth());
		coinsLabel.setEnabled(false);
		add(coinsLabel);
		treasureLabel = new TextWidget("");
		treasureLabel.setX(8);
		treasureLabel.setWidth(innerWidth());
		treasureLabel.setEnabled(false);
		add(treasureLabel);
		payLabel = new TextWidget("");
		payLabel.setX(8);
		payLabel.setWidth(innerWidth());
		payLabel.setEnabled(false);
		add(payLabel);
		
		attachLabel = new TextWidget("附件：");
		attachLabel.setX(8);
		attachLabel.setEnabled(false);
		add(attachLabel);
		
		attachList = new ItemGrid(draft.slotTable, null, this);
		// one row of the six attachment cells
		attachList.setRows(6);
		attachList.setHeight(20);
		attachList.setX(8 + attachLabel.getWidth());
		attachList.setEnabled(false);
		add(attachList);
		
		contentView = new InfoPanel(innerWidth(), 0);
		contentView.setX(8);
		contentView.setEnabled(false);
		add(contentView);
		
		pageHint = createHint("按[#]键翻页", titleHeight);
		pageHint.setEnabled(false);
		add(pageHint);
		
		// Any non-zero mode lays the draft out as the sender's view: it shows the target name, and
		// "取消" is offered on attachments.
		refreshFields(mode != 0);
		
		// Key codes -6 and -5 both map to action 5, the menu; -7 maps to action 55, leaving the
		// window.
		bindKey(-6, new ButtonWidget("", this, 5));
		bindKey(-5, new ButtonWidget("", this, 5));
		bindKey(-7, new ButtonWidget("", this, 55));
		
		reset();
		
		if (fromInbox) {
			replying = true;
			if (param1 != null)
				recipientField.setString(param1);
			
			getScreen().getDisplay().setCurrent(editForm);
		}
		
	}
	
	/**
	 * Mode 2 sends only the subject and body. Other modes send the recipient, the text, the slot
	 * ids, the per-slot counts and both money amounts in one packet. On either path the draft is
	 * replaced afterwards.
	 */
	private void sendMail()
	{
		if (mailMode == 2) {
			canvas.send(PacketBuilder.plainMail((byte) -1, draft.nameA, draft.nameB), false);
		} else {
			TimerState[] slot = draft.slotTable.getItems();
			int[] sendItems = new int[slot.length];
			// Counts are taken from the slot table in the same order as draft.slots, so both
			// arrays line up by index.
			for(int i = 0; i < sendItems.length; i++)
				sendItems[i] = slot[i].count;
			
			canvas.send(PacketBuilder.buildArrayPacket(draft.nameD, draft.nameA, draft.nameB, draft.slots, sendItems, draft.countA, draft.countC), false);
		}
		resetDraft();
	}
	
	/**
	 * Action ids: 0 pages the body, 1 to 3 read numbers typed into the shared dialog frame, 4
	 * attaches one item, 5 opens the menu, 6 deletes, 7 cancels a confirmation, 8 sends and 55
	 * leaves. ImplicitChoice events come from the list that action 5 opens.
	 */
	public final void handleEvent(Component buttonId)
	{
		if (buttonId instanceof ButtonWidget) {
			switch (((ButtonWidget) buttonId).getActionId())
			{
			case 0:
				contentView.scrollDown(true);
				return;
			case 1:
				try {
					// Non-numeric text makes parseInt throw, so an error alert is opened;
					// closeDialog runs after both outcomes.
					draft.countA = Integer.parseInt(UiHelper.dialogFrame.getText());
					refreshFields(true);
				} catch (Exception ef) {
					openDialog(new AlertDialog("输入错误", true));
				}
				
				closeDialog();
				return;
				
			case 2:
				try {
					draft.countC = Integer.parseInt(UiHelper.dialogFrame.getText());
					refreshFields(true);
				} catch (Exception ef) {
					openDialog(new AlertDialog("输入错误", true));
				}
				closeDialog();
				return;
			case 3:
				try {
					// A count above maxCount leaves the input dialog open with an alert. Otherwise
					// that many of the selected slot's item go into the draft.
					if (Integer.parseInt(UiHelper.dialogFrame.getText()) > maxCount ) {
						openDialog(new AlertDialog("数量输入错误", true));
						return;
					} else {
						draft.occupySlot(App.getInstance().getPlayer().getStatsMain(), selectedSlot, Integer.parseInt(UiHelper.dialogFrame.getText()));
					}
					refreshFields(true);
					closeDialog();
				} catch (Exception ef) {
					openDialog(new AlertDialog("输入错误", true));
					return;
				}
				return;
				
			case 4:
				// Attaches a single item without asking for a count.
				draft.occupySlot(App.getInstance().getPlayer().getStatsMain(), selectedSlot, 1);
				refreshFields(true);
				return;

			case 5:
			{
				String[] items = null;
				if (mailMode == 2)
					items = new String[] { "发送邮件", "编辑内容"};
				else if (mailMode == 1)
					items = new String[] { "发送邮件", "编辑内容", "附加道具", "附加金钱", "对方付费" };
				else {
					SelectionHolder holder = SelectionHolder.getInstance();
					MailItem selected = holder.getSelectedItem();
					String secondItem;
					// A mail with attachments is offered for return ("退回") instead of deletion;
					// both choices use the same confirmation.
					if (selected != null && selected.attachCount > 0)
						secondItem = "退回邮件";
					else
						secondItem = "删除邮件";

					items = new String[] { "查看", "提取附件", "回复邮件", secondItem };
					
				}
				openDialog(UiHelper.createListScreen(items, 51, this, true));
				return;
			}
				
			case 6:
			{
				SelectionHolder holder = SelectionHolder.getInstance();
				MailItem mail = holder.getSelectedItem();
				if (mail != null) {
					canvas.send(PacketBuilder.buildMailDelete(mail.id), false);
					// selectedIndex moves back when it pointed past the new end, e.g. removing
					// index 4 of 5 items leaves index 3; removing the only item leaves -1.
					holder.items.removeElementAt(holder.selectedIndex);
					if (holder.selectedIndex >= holder.items.size())
						holder.selectedIndex --;
				}
				// The list window is found by its name, starting from the top of the window chain,
				// and is refreshed if it is open.
				MailListWindow mailList = (MailListWindow) UiHelper.findComponent(getRoot(), "S\u00f4\u0341 th\u01b0\u0341 t\u01b0\u0323 \u0111\u01b0a th\u01b0");
				if (mailList != null)
					mailList.mailList.refresh();
				back();
				return;
			}
				
			case 7:
				closeDialog();
				return;
				
			case 8:
				sendMail();
				back();
				return;
				
			case 51:
			case 53:
				closeDialog();
				return;
				
			case 55:
				// In attachment-view mode (1), the first exit only leaves that mode; otherwise the
				// draft is dropped and the window closes.
				if (tooltip.getMode() == 1) {
					tooltip.setMode(0);
					attachList.updateSelection();
					return;
				} else {
					resetDraft();
					back();
				}
				
			default:
				return;
			}
		} else if (buttonId instanceof ImplicitChoice) {
			String selectedMenuItem = ((ImplicitChoice) buttonId).getOption(((ImplicitChoice) buttonId).getSelected());
			if (selectedMenuItem.equals("发送邮件")) {
				// Mail carrying money asks for confirmation first: "是" triggers action 8 and "否"
				// triggers action 7, with "是" preselected.
				if (draft.countA > 0) {
					AlertDialog dialog = new AlertDialog("此邮件为赠送金币邮件，您确定发送" + 
							draft.countA + "金币给" + draft.nameD + "吗?", 2);
					dialog.addButton(new ButtonWidget("否", this, 7));
					dialog.addButton(new ButtonWidget("是", this, 8));
					dialog.setSelectedButton(1);
					openDialog(dialog);
					return;
				} else {
					sendMail();
					back();
					return;
				}
			} else if (selectedMenuItem.equals("编辑内容")) {
				getScreen().getDisplay().setCurrent(editForm);
				
				closeDialog();
				return;
				
			} else if (selectedMenuItem.equals("附加道具")) {
				closeDialog();
				KnapsackWindow knapsack = new KnapsackWindow(
						App.getInstance().getPlayer(), "插入物品", 5, canvas);
				knapsack.listener = this;
				openDialog(knapsack);
				return;
				
			} else if (selectedMenuItem.equals("附加金钱")) {
				openDialog(UiHelper.createConfirmDialog(1, this, "附加的金钱", canvas));
				return;
				
			} else if (selectedMenuItem.equals("对方付费")) {
				openDialog(UiHelper.createConfirmDialog(2, this, "对方应付的金钱", canvas));
				return;
				
			} else if (selectedMenuItem.equals("回复邮件")) {
				// The sender's name is saved before resetDraft empties the draft, then becomes the
				// recipient of a fresh mode-1 draft.
				String s = draft.nameC;
				resetDraft();
				recipientField.setString(s);
				mailMode = 1;
				replying = true;
				getScreen().getDisplay().setCurrent(editForm);
				closeDialog();
				return;
				
			} else if (selectedMenuItem.equals("删除邮件") || selectedMenuItem.equals("退回邮件")) {
				AlertDialog dialog = new AlertDialog("您是否确定删除该邮件？" +
						((draft.slotTable.countUsed() != 0 || draft.countA != 0) ? "\n邮件中有附件！！！" : ""), 2);
				dialog.addButton(new ButtonWidget("否", this, 7));
				dialog.addButton(new ButtonWidget("是", this, 6));
				dialog.setSelectedButton(1);
				openDialog(dialog);
				return;
				
			} else if (selectedMenuItem.equals("查看")) {
				attachList.toggleMode();
				attachList.updateSelection();
				closeDialog();
				return;
				
			} else if (selectedMenuItem.equals("提取附件")) {
				MailItem mail = SelectionHolder.getInstance().getSelectedItem();
				// Sends only an extraction request for the selected mail id; the draft is left
				// unchanged here.
				canvas.send(PacketBuilder.encodeIntWithOpcode214(mail.id), false);
				closeDialog();
				
			}
		
		}
	}

	/**
	 * OK saves only when subject and body, and outside mode 2 the recipient, are all non-empty;
	 * otherwise a modal alert returns to the form.
	 */
	public final void commandAction(Command command, Displayable displayable)
	{
		if (command == okCommand) {
			if ((mailMode == 2 || recipientField.getString().length() > 0)
					&& contentField.getString().length() > 0
  					&& subjectField.getString().length() > 0) {
				// Field-to-draft mapping used everywhere else: nameD is the recipient, nameB the
				// body and nameA the subject.
				draft.nameD = recipientField.getString();
				draft.nameB = contentField.getString();
				draft.nameA = subjectField.getString();
				getScreen().getDisplay().setCurrent(previousScreen);
				refreshFields(true);
				
			} else {
				Alert alert = new Alert("输入错误");
				alert.setString("请输入邮件内容");
				alert.setTimeout(-2);
				// A timeout of -2 is Alert.FOREVER, so the alert stays until dismissed and then
				// returns to the form.
				getScreen().getDisplay().setCurrent(alert, getScreen().getDisplay().getCurrent());
			}
			
		} else if (command == backCommand) {
			getScreen().getDisplay().setCurrent(previousScreen);
			// When the form was opened directly or for a reply, Back closes this window too.
			if (replying)
				back();
			
		}
	}

	public final String getLabel(TimerState slot) {
		return null;
	}

	/**
	 * Returns the registry item for a slot, or null for an empty slot (timestamp -1) or an unknown
	 * id. Each call made while the item has no cached tooltip text sends a details request to the
	 * server.
	 */
	public final Object getValue(TimerState slot) {
		Item item = Registry.instance.find(slot.timestamp);
		if (item == null || slot.timestamp == -1L )
			return null;
		
		if (Tooltip.textCache.get(item) == null)
			canvas.send(PacketBuilder.encodeLong2(item.getItemId()), false);
		
		return item;
	}

	/**
	 * Here count is a slot index. "取消" clears the dirty flag on that item in the player's main
	 * slots, empties the draft slot and sets its id to -1.
	 */
	public final void onEvent(ItemSource object, int count, String itemName) {
		if (itemName.equals("查看")) {
			attachList.toggleMode();
			
		} else if (itemName.equals("取消")){
			ItemSlots stats = App.getInstance().getPlayer().getStatsMain();
			stats.getItems()[count].dirty = false;
			draft.slotTable.clearSlot(count);
			draft.slots[count] = -1;
			attachList.updateSelection();
			
		}
	}

	public final boolean canApply(TimerState slot) {
		return false;
	}

	/**
	 * Stacks the visible parts top-down from y 40, adding each shown part's height, so hidden
	 * parts take no space. The body then fills what is left of the canvas, minus an 8-pixel margin
	 * and the title height.
	 */
	public final void refreshFields(boolean isSender) {
		if (draft != null) {
			int height = 0;
			if (isSender) {
				fromLabel.setText("目标：" + draft.nameD);
			} else {
				if (draft.nameC == null)
					fromLabel.setText("空");
				else
					fromLabel.setText("来自：" + draft.nameC);
			}
			fromLabel.setEnabled(true);
			fromLabel.setY(40);
			height = 40 + subjectLabel.getHeight();
			
			if (draft.nameA == null)
				subjectLabel.setText("空");
			else
				subjectLabel.setText("标题：" + draft.nameA);
			subjectLabel.setEnabled(true);
			subjectLabel.setY(height);
			height += subjectLabel.getHeight();
			
			if (draft.slotTable.countUsed() > 0) {
				attachLabel.setY(height);
				
				if (isSender) {
					attachList.menuItems = new String[] {"查看", "取消"};
				} else {
					attachList.menuItems = new String[] { "查看" };
				}
				attachList.setItems(draft.slotTable);
				attachList.setY(height);
				// The shorter of the label and the grid is centred against the taller, e.g. a
				// 16-pixel label beside a 20-pixel grid sits at height + 2, and height then grows
				// by 20.
				if (attachLabel.getHeight() > attachList.getHeight()) {
					attachList.setY(height + (attachLabel.getHeight() - attachList.getHeight())/2);
					height += attachLabel.getHeight();
				} else {
					attachLabel.setY(height + (attachList.getHeight() - attachLabel.getHeight())/2);
					height += attachList.getHeight();
				}
				attachLabel.setEnabled(true);
				attachList.setEnabled(true);
			} else {
				attachLabel.setEnabled(false);
				attachList.setEnabled(false);
			}
			
			if (draft.countA > 0) {
				coinsLabel.setText("附加金钱：" + draft.countA);
				coinsLabel.setEnabled(true);
				coinsLabel.setY(height);
				height += coinsLabel.getHeight();
			} else {
				coinsLabel.setEnabled(false);
			}
			
			if (draft.countB > 0) {
				treasureLabel.setText("附加元宝：" + draft.countB);
				treasureLabel.setEnabled(true);
				treasureLabel.setY(height);
				height += treasureLabel.getHeight();
			} else {
				treasureLabel.setEnabled(false);
			}
			
			if (draft.countC > 0) {
				String s = null;
				if (isSender) {
					s = "对方付费：" + draft.countC;
				} else {
					s = "应付金额：" + draft.countC;
				}
				payLabel.setText(s);
				payLabel.setEnabled(true);
				payLabel.setY(height);
				height += coinsLabel.getHeight();
			} else {
				payLabel.setEnabled(false);
			}
			
			contentView.setY(height);
			contentView.setHeight(canvas.getHeight() - height - 8 * 1 - titleHeight);
			

			if (draft.nameB == null) {
				contentView.setText("无内容");
			} else {
				contentView.setText(draft.nameB);
			}
			
			contentView.reflow();
			contentView.setTextColor(0xdac7b6);
			
			String pageInfo = "getTotalPage() = " + contentView.getPageCount();
			int page = contentView.getPageCount();

			// The '#' key (35) is bound to paging only when the body spans more than one page.
			if (page > 1) {
				pageHint.setEnabled(true);
				bindKey(35, new ButtonWidget("", this, 0));
			} else {
				pageHint.setEnabled(false);
				clearBinding(35);
			}
			
			contentView.setEnabled(true);
			loadingLabel.setEnabled(false);
			reset();
			// Focus moves to the attachment grid when it can take focus, so its item menu is
			// reachable.
			if (attachList.canFocus())
				setFocus(attachList);
		} else {
			loadingLabel.setEnabled(true);
		}
	}
	
	/**
	 * The top window of the chain this one is open in.
	 */
	private Window getRoot() {
		Window root = this;
		while (root.getParent() != null)
			root = root.getParent();
		return root;
	}

	/**
	 * Starts an empty draft and clears the locks on the player's main item slots.
	 */
	private void resetDraft() {
		SelectionHolder.getInstance().dataStore = new BattleSlots();
		draft = SelectionHolder.getInstance().dataStore;
		App.getInstance().getPlayer().getStatsMain().clearLocks();
	}
	
}
