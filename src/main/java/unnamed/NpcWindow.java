/*
 * Builds a dialog for an NPC interaction described by a Settings object. The constructor sizes the
 * window and description box from that object, clamps both to the screen, and lays out an optional
 * avatar, the description, a page-down arrow and an option list. It then centres the window
 * vertically. The list mixes the object's own option records with task ids looked up by the NPC's
 * name, and getItems, getIcon, getLabel and getValue render both kinds. Selecting an entry either
 * sends a request packet, opens another window chosen by the option's count, or opens a task
 * window chosen by the player's status for that task.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class NpcWindow extends Window2 {
	private Settings taskInfo;
	/**
	 * Looked up by taskInfo.getScore(). When it is null, no avatar is added and no task ids are
	 * counted in the constructor.
	 */
	private Structure npc = null;
	private GameHost parentCanvas;
	private InfoPanel descriptionBox;
	private ListViewer optionList;

	/**
	 * Static, so it is shared by all instances. Action 401 sends it in a packet.
	 */
	public static long lastTargetId = 0L;

	public NpcWindow(Settings taskInfo, GameHost canvas) {
		super(0, 0, 10, 10);
		this.taskInfo = taskInfo;
		System.out.println("W = " + taskInfo.getOffset());
		this.npc = (Structure) App.getInstance().getEnemyUnits().findById(taskInfo.getScore());
		this.parentCanvas = canvas;
		setTitle(taskInfo.getNickname());
		setLeftKey(3);
		name = "NpcWindow";
		int width;
		// An offset of 0 means canvas width minus 20. Otherwise the offset is capped at the canvas
		// width, and the result is clamped to 156..300. For example, an offset of 0 on a 240 px
		// canvas gives 220, and on a 128 px canvas gives 108, which becomes 156.
		if (taskInfo.getOffset() == 0) {
			width = canvas.getWidth() - 20;
		} else {
			width = taskInfo.getOffset();
			if (width > canvas.getWidth())
				width = canvas.getWidth();
		}
		if (width < 156)
			width = 156;
		else if (width > 300)
			width = 300;
		// Centres horizontally on the screen. For example, (240 - 220) >> 1 gives x = 10.
		setBounds(screen.getWidth() - width >> 1, 0, width, canvas.getHeight());
		int desiredDescHeight;
		// A page value of 0 selects a default height of 150 on screens at least 360 px tall, else
		// 90.
		if (taskInfo.getPage() == 0)
			desiredDescHeight = screen.getHeight() >= 360 ? 150 : 90;
		else
			desiredDescHeight = taskInfo.getPage();
		// Task ids count only with a known NPC and an enabled taskInfo. At most 3 option rows are
		// reserved, plus 100 px. For example, with rowHeight 20 and 3 options, 160 px is reserved.
		// On a 240 px screen a 90 px description would total 250, so it shrinks to 80.
		int totalOptions = 0;
		if (taskInfo.getItems() != null && taskInfo.getItems().length > 0)
			totalOptions += taskInfo.getItems().length;
		if (npc != null && taskInfo.isEnabled()) {
			int[] names = TargetLookup.findTargetIds(npc.getName());
			if (names != null)
				totalOptions += names.length;
		}
		int visibleOptions = totalOptions > 3 ? 3 : totalOptions;
		int minOptionHeight = 100 + visibleOptions * Fonts.rowHeight;
		if (desiredDescHeight + minOptionHeight > screen.getHeight())
			desiredDescHeight = screen.getHeight() - minOptionHeight;
		int descLeft = 8;
		int headerHeight = 0;
		if (npc != null) {
			AvatarPanel avatar = new AvatarPanel(8, 40);
			avatar.setItem(npc);
			add(avatar);
			descLeft += avatar.getWidth();
		}
		// With an avatar, the box is 45 px narrower.
		int descWidth = npc == null ? getWidth() - 16 : getWidth() - 45 - 16;
		descriptionBox = new InfoPanel(descWidth, desiredDescHeight, "", 14337974);
		descriptionBox.setX(descLeft);
		descriptionBox.setY(40);
		// The email text fills the description. Without it, the box only has its scroll reset.
		if (taskInfo.getEmail() != null && taskInfo.getEmail().length() > 0) {
			String fmt = taskInfo.getEmail();
			descriptionBox.setText(fmt);
		} else {
			descriptionBox.resetScroll();
		}
		// With more than one page, an arrow goes under the box and key 35 scrolls it. headerHeight
		// reserves the arrow's height plus 2 px below the box.
		if (descriptionBox.getPageCount() > 1) {
			TextWidget arrow = new TextWidget(ImageLib.pageDownImage);
			arrow.setX(descLeft + (descriptionBox.getWidth() - arrow.getWidth()) / 2);
			arrow.setY(descriptionBox.getHeight() + 40);
			add(arrow);
			headerHeight = arrow.getHeight() + 2;
		}
		// List rows are whatever fits below the box, at least 2 and at most totalOptions. For
		// example, on a 320 px screen with a 150 px box, used height is 40+150+8+0+8 = 206. That
		// leaves (114 - 8) / 20 = 5 rows, then capped to 3 options.
		if (totalOptions > 0) {
			int usedHeight = 40 + descriptionBox.getHeight() + 8 + headerHeight + 8;
			int remainingHeight = screen.getHeight() - usedHeight;
			int listRows = (remainingHeight - 8) / Fonts.rowHeight;
			if (listRows < 2)
				listRows = 2;
			else if (listRows > totalOptions)
				listRows = totalOptions;
			// A non-empty description gets a divider, and the list moves down 8 px.
			if (descriptionBox.getHeight() > 0) {
				TiledImageBar divider = new TiledImageBar(descriptionBox.getHeight() + 40 + headerHeight, getWidth());
				add(divider);
				optionList = new ListViewer(8, descriptionBox.getHeight() + 40 + 8 + headerHeight,
						getWidth() - 8 - 8, Fonts.rowHeight * listRows + 8, this);
				setContentHeight(descriptionBox.getHeight() + optionList.getHeight() + 40 + 8 + 8 + headerHeight);
			} else {
				optionList = new ListViewer(8, descriptionBox.getHeight() + 40 + headerHeight,
						getWidth() - 8 - 8, Fonts.rowHeight * listRows + 8, this);
				setContentHeight(descriptionBox.getHeight() + optionList.getHeight() + 40 + 8 + headerHeight);
			}
			optionList.setValue(this);
			optionList.setListener(this);
			optionList.setParent(this);
			optionList.refresh();
			add(optionList);
		} else {
			setContentHeight(descriptionBox.getHeight() + 40 + 8 + headerHeight);
		}
		// Vertical centring has to wait until the content height is set.
		int centeredY = (canvas.getHeight() - getHeight()) / 2;
		setY(centeredY);
		if (descriptionBox.getPageCount() > 1)
			bindKey(35, new ButtonWidget("", this, 20011));
		add(descriptionBox);
		reset();
		// Clears the soft keys set during construction. Key -7 becomes action 51, which goes back.
		setLeftKey(-1);
		setRightKey(-1);
		bindKey(-7, new ButtonWidget("", this, 51));
	}

	public final void handleEvent(Component sender) {
		if (sender instanceof ButtonWidget) {
			int btnId = ((ButtonWidget) sender).getActionId();
			switch (btnId) {
			case 51:
				back();
				return;
			case 401:
				// Sends the shared lastTargetId and leaves the window open.
				parentCanvas.setTransition(PacketBuilder.buildByteLongPacket((byte) 0, lastTargetId), false);
				break;
			case 20011:
				descriptionBox.scrollDown(true);
				return;
			}
		} else if (sender instanceof ListViewer) {
			// The first entry is the current selection.
			Vector entries = ((SelectList) sender).getEntries();
			if (!entries.isEmpty()) {
				Object selected = entries.firstElement();
				if (selected instanceof ItemRecord2) {
					int oType = ((ItemRecord2) selected).type;
					new StringBuffer().append("((Option)selection).oType = ").append(oType).toString();
					if (((ItemRecord2) selected).type == 1) {
						// Types 1 and 2 both close the window when taskInfo.isVisible() is true.
						// They then send score, rank and the selected index, and differ only in
						// the flag passed to setTransition.
						if (taskInfo.isVisible()) {
							back();
						}
						parentCanvas.setTransition(PacketBuilder.buildIntIntIntPacket(
								taskInfo.getScore(), taskInfo.getRank(),
								((ListViewer) sender).getSelectedIndex()), false);
						return;
					}
					if (((ItemRecord2) selected).type == 2) {
						if (taskInfo.isVisible())
							back();
						parentCanvas.setTransition(PacketBuilder.buildIntIntIntPacket(
								taskInfo.getScore(), taskInfo.getRank(),
								((ListViewer) sender).getSelectedIndex()), true);
						return;
					}
					// Type 3 picks a function by count. Count 0 closes the window, and counts with
					// no case do nothing. Counts 16 and 18 do nothing while PlayingModule.instance
					// is null.
					if (((ItemRecord2) selected).type == 3) {
						Window2 popup;
						switch (((ItemRecord2) selected).count) {
						case 0:
							back();
							return;
						case 1:
							// Sends the request before opening the repair knapsack, and registers
							// this window as the popup's listener.
							parentCanvas.setTransition(PacketBuilder.encodeEmpty228(), false);
							popup = new KnapsackWindow(App.getInstance().getPlayer(), "Thiết bị sửa chữa",
									4, parentCanvas);
							((KnapsackWindow) popup).listener = this;
							openWindow(popup);
							return;
						case 2:
							openWindow(new StrengthenWindow(App.getInstance().getPlayer(),
									"Tăng cường năng lực thiết bị", parentCanvas));
							return;
						case 3:
							popup = new AuctionWindow(parentCanvas);
							((AuctionWindow) popup).reset();
							openWindow(popup);
							return;
						case 4:
							parentCanvas.setTransition(PacketBuilder.buildIntPairPacket(0, 20), false);
							openWindow(new MailListWindow(parentCanvas));
							return;
						case 5:
							openWindow(new DrillWindow(App.getInstance().getPlayer(), "Thiết bị khoan",
									parentCanvas));
							return;
						case 6:
							parentCanvas.setTransition(PacketBuilder.buildRefresh(), false);
							return;
						case 7:
							parentCanvas.setTransition(PacketBuilder.buildPing(), false);
							return;
						case 8:
							popup = new RechargeWindow("Nạp tiền lịch sử", parentCanvas, (byte) 1);
							((RechargeWindow) popup).buildLayout();
							((RechargeWindow) popup).show();
							openWindow(popup);
							return;
						case 9:
							parentCanvas.setTransition(PacketBuilder.buildQueryPacket2(), false);
							popup = new ExchangeScreen(parentCanvas);
							((ExchangeScreen) popup).reset();
							openWindow(popup);
							return;
						case 10:
							// Sends the info request and then the menu-close packet, in that
							// order, before opening player info.
							parentCanvas.setTransition(PacketBuilder.buildInfoRequest(), false);
							parentCanvas.setTransition(PacketBuilder.buildMenuClose(), false);
							openWindow(new PlayerInfoWindow(App.getInstance().getPlayer(),
									true, 0));
							return;
						case 11:
							openWindow(new SkillWindow(0, App.getInstance().getPlayer(),
									App.getInstance().getMap()));
							return;
						case 12:
							openWindow(new TaskListWindow("Nhận nhiệm vụ", App.getInstance()
									.getPlayer(), 0, parentCanvas));
							return;
						case 13:
							openWindow(new AutoPathScreen(0, parentCanvas));
							return;
						case 14:
							openWindow(new CraftingWindow(App.getInstance().getPlayer(), "Tổng hợp cửa sổ", parentCanvas));
							return;
						case 15:
							openWindow(new TeamWindow(App.getInstance().getPlayer().getTeam(),
									App.getInstance().getPlayer(), parentCanvas));
							return;
						case 16:
							if (module.PlayingModule.instance != null) {
								openWindow(module.PlayingModule.instance.createMenu("Chọn Face",
										Fonts.faceOptions, this));
								return;
							}
							break;
						case 17:
							openWindow(new ChatScreen(App.getInstance().getPlayer(), parentCanvas));
							return;
						case 18:
							if (module.PlayingModule.instance != null) {
								openWindow(module.PlayingModule.instance.createShortcutScreen());
								return;
							}
							break;
						case 19:
							openWindow(new SettingsWindow(parentCanvas));
							return;
						case 20:
							openWindow(new KnapsackWindow(App.getInstance().getPlayer(), "Ba lô",
									0, parentCanvas));
							return;
						}
						return;
					}
				} else if (selected instanceof Integer) {
					// Integer entries are task ids. Status 0 opens an accept window (mode 1) from
					// the loaded definition. Status 1 and 2 open the player's task state in modes
					// 5 and 2. Any other status does nothing.
					int status = App.getInstance().getPlayer().getStatusOf(((Integer) selected).intValue());
					TaskWindow taskWin;
					if (status == 0) {
						ItemData itemDef = ItemUseManager.getInstance().load(((Integer) selected).intValue());
						if (itemDef == null) {
							// still on its way: the accept window opens when it arrives
							module.PlayingModule.instance.onOpenAcceptTaskWindowReq(((Integer) selected).intValue());
							return;
						}
						taskWin = new TaskWindow(itemDef, 1, parentCanvas);
						taskWin.reset();
						openWindow(taskWin);
						return;
					}
					if (status == 1) {
						TaskState task = App.getInstance().getPlayer().findGroupItem(((Integer) selected).intValue());
						taskWin = new TaskWindow(task, 5, parentCanvas);
						taskWin.reset();
						openWindow(taskWin);
						return;
					}
					if (status == 2) {
						TaskState task = App.getInstance().getPlayer().findGroupItem(((Integer) selected).intValue());
						taskWin = new TaskWindow(task, 2, parentCanvas);
						taskWin.reset();
						openWindow(taskWin);
						return;
					}
				}
			}
		}
	}

	/**
	 * Forwards to openDialog.
	 */
	private void openWindow(Window window) {
		openDialog(window);
	}

	/**
	 * If taskInfo has options or is disabled, the options alone are returned when no task ids
	 * apply. That result is taskInfo.getItems() itself and may be null. Otherwise options come
	 * first and boxed ids follow. For example, 2 options and 3 ids give length 5, with ids at
	 * 2..4. With no options and taskInfo enabled, only the ids are returned.
	 */
	public final Object[] getItems(Object source) {
		if ((taskInfo.getItems() != null && taskInfo.getItems().length != 0) || !taskInfo.isEnabled()) {
			Object[] sub;
			if (npc == null || TargetLookup.findTargetIds(npc.getName()) == null || TargetLookup.findTargetIds(npc.getName()).length == 0
					|| !taskInfo.isEnabled())
				return taskInfo.getItems();
			sub = new Object[TargetLookup.findTargetIds(npc.getName()).length + taskInfo.getItems().length];
			for (int i = 0; i < taskInfo.getItems().length; ++i) {
				sub[i] = taskInfo.getItems()[i];
			}
			for (int i = 0; i < TargetLookup.findTargetIds(npc.getName()).length; ++i) {
				sub[taskInfo.getItems().length + i] = new Integer(TargetLookup.findTargetIds(npc.getName())[i]);
			}
			return sub;
		}
		Integer[] ids = new Integer[TargetLookup.findTargetIds(npc.getName()).length];
		for (int i = 0; i < TargetLookup.findTargetIds(npc.getName()).length; ++i) {
			ids[i] = new Integer(TargetLookup.findTargetIds(npc.getName())[i]);
		}
		return ids;
	}

	/**
	 * Options return their damage field, and every other entry returns a fixed 16777215.
	 */
	public final int getValue(Object obj) {
		if (obj instanceof ItemRecord2)
			return ((ItemRecord2) obj).damage;
		return 16777215;
	}

	/**
	 * Options use the image for their level. Tasks use status and flag: status 0 gives [0][2], or
	 * [0][4] when the flag is nonzero. Status 1 gives [0][1], and status 2 gives [0][3] or [0][5].
	 * There is no icon until the definition loads.
	 */
	public final Image getIcon(Object obj) {
		if (obj instanceof ItemRecord2)
			return ImageManager.INSTANCE.getRecordImage(((ItemRecord2) obj).level);
		if (obj instanceof Integer) {
			int status = App.getInstance().getPlayer().getStatusOf(((Integer) obj).intValue());
			ItemData item = ItemUseManager.getInstance().load(((Integer) obj).intValue());
			if (item == null)
				return null;
			if (status == 0) {
				if (item.getFlag() == 0)
					return ImageLib.itemIcons[0][2];
				return ImageLib.itemIcons[0][4];
			}
			if (status == 1)
				return ImageLib.itemIcons[0][1];
			if (status == 2) {
				if (item.getFlag() == 0)
					return ImageLib.itemIcons[0][3];
				return ImageLib.itemIcons[0][5];
			}
		}
		return null;
	}

	public final String getLabel(Object obj) {
		if (obj instanceof ItemRecord2) {
			ItemRecord2 option = (ItemRecord2) obj;
			return option.name;
		}
		if (obj instanceof Integer) {
			// "Task Loading" stands in until the task definition is loaded.
			ItemData item = ItemUseManager.getInstance().load(((Integer) obj).intValue());
			if (item == null)
				return "Task Loading";
			return item.getCaption();
		}
		return null;
	}
}
