/*
 * Shows a player's details in a window that has a tab bar at the top, and showTab rebuilds the
 * content area each time the tab changes. The constructor adds the tab bar and two separator bars
 * as the first three children; showTab keeps them and removes everything added after them. The
 * item grid and the nine equipment slots are built once and then reused. The window passes itself
 * to each list as listener and view, and implements the lookups behind it: getItems supplies rows
 * for the Integer each list carries, getLabel, getIcon, getRank and label format them, and
 * onItemsReady routes the selected row to the info panel, the description box or the details
 * popup. Picking a leaf entry opens an action menu, and the chosen action is sent as a packet
 * through GameControl.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import module.GameControl;

public final class PlayerInfoWindow extends Window2 implements ItemLabeler {

	/**
	 * Index of the shown tab, kept equal to the tab bar's selection by handleEvent and
	 * dispatchKey.
	 */
	private int selectedTab;
	/**
	 * True gives four tabs, with tab 1 a reputation list and tab 3 an effect list; false gives
	 * three tabs, with tab 1 showing the avatar and equipment slots.
	 */
	private boolean hasReputationTab;

	private Player2 player;

	private ImplicitChoice tabBar;

	/**
	 * Built on the first visit to tab 0 and reused afterwards, so its 25 cells stay bound to the
	 * player held at that time.
	 */
	private Box itemGrid;

	/**
	 * Set when tab 2, or tab 1 without the reputation tab, is built; until then the key-35 focus
	 * jump does nothing.
	 */
	private InfoPanel infoLabel;

	/**
	 * Created in the constructor but added as a child only on the reputation tab, where
	 * onItemsReady writes an entry's progress into it.
	 */
	private TextWidget descriptionBox;

	private ItemDetailPanel[] equipSlots;

	/**
	 * Last entry picked in a list; the action menu and the details popup act on it.
	 */
	private GroupEntry selectedItem = null;

	/**
	 * Set by choosing "Xem"; while true, a group entry arriving in onItemsReady is passed to
	 * showItemOptions.
	 */
	private boolean viewing = false;

	private Image updownImage = null;

	public PlayerInfoWindow(Player2 player, boolean hasReputationTab,
			int selectedTab) {
		super("Thông tin nhân dân", -1, 1);

		this.title = "Thông tin nhân dân";
		this.name = "PlayerInfoWindow";

		this.player = player;
		this.hasReputationTab = hasReputationTab;

		String[] tabNames;
		if (hasReputationTab) {
			tabNames = new String[] { "Bất động sản", "Uy tín", "BUFF",
					"Tiêu đề" };
		} else {
			tabNames = new String[] { "Bất động sản", "Thiết bị", "BUFF" };
		}
		tabBar = new ImplicitChoice(1, 0, tabNames);
		tabBar.setListener(this);
		tabBar.confirm(true);
		tabBar.setX(8);
		tabBar.setY(40);
		tabBar.setSelected(selectedTab);
		tabBar.setWidth(this.innerWidth());
		add(tabBar);
		// Order matters: these first three children sit at indices 0 to 2, the range showTab
		// leaves in place.
		add(new TiledImageBar(tabBar.getY() + tabBar.getHeight(),
				this.getWidth()));

		// The description strip takes the bottom titleHeight pixels above an 8-pixel margin; the
		// lower separator sits 8 pixels higher, at the y that showTab computes as bh.
		int contentHeight = this.getHeight() - 8 - Window2.titleHeight;

		add(new TiledImageBar(contentHeight - 8, this.getWidth()));

		descriptionBox = new TextWidget("", 0, contentHeight,
				this.getWidth(), Window2.titleHeight);

		// showTab has to run after the three fixed children are added, because it strips every
		// child past index 2.
		this.selectedTab = selectedTab;
		this.showTab(this.selectedTab);
		this.setFocus(this.tabBar);
	}

	/**
	 * Routes events by source: the tab bar switches tabs, a list selection toggles a group or
	 * opens the action menu, any other ImplicitChoice is that menu's answer, and a button with
	 * action id 53 closes the dialog.
	 */
	public final void handleEvent(Component component) {
		if (component == this.tabBar) {
			this.selectedTab = this.tabBar.getSelected();
			this.showTab(this.selectedTab);
		} else if (component instanceof ListViewer) {
			Vector entries;
			Object first;
			ListViewer list = (ListViewer) component;
			// Only the first entry from getEntries is used, and only when it is a GroupEntry.
			if ((entries = list.getEntries()) != null && !entries.isEmpty()
					&& (first = list.getEntries().firstElement()) instanceof GroupEntry) {
				this.selectedItem = (GroupEntry) first;
				if (this.selectedItem.isGroup()) {
					this.selectedItem.setExpanded(!this.selectedItem
							.isExpanded());
					// Refreshes only when there are children to show or hide; getItems lists the
					// children of expanded groups only.
					if (!this.selectedItem.getChildren().isEmpty()) {
						list.refresh();
					}
				} else {
					// Leaf entries get a three-option menu, and its answer comes back through the
					// ImplicitChoice branch.
					this.openDialog(UiHelper.createListScreen(new String[] {
							"Xem", "Thiết bị", "Tha\u0309 bom" },
							3, this, true));
				}
			}
		} else if (component instanceof ImplicitChoice) {
			ImplicitChoice menu = (ImplicitChoice) component;
			// The menu closes before the selection check, so it also closes when no item is
			// selected.
			this.closeDialog();
			String option = menu.getOption(menu.getSelected());

			if (this.selectedItem == null) {
				return;
			}
			int actionIndex = -1;
			if (option.equals("Thiết bị")) {
				actionIndex = 0;
			} else if (option.equals("Xem")) {
				this.viewing = true;
				this.showItemOptions(this.selectedItem);
				return;
			} else if (option.equals("Tha\u0309 bom")) {
				actionIndex = 1;
			}
			if (actionIndex >= 0) {
				GameControl.instance.setTransition(PacketBuilder
						.buildWidgetAction((byte) actionIndex,
								this.selectedItem.getId()), false);
			}
		} else if (component instanceof ButtonWidget) {
			ButtonWidget btn = (ButtonWidget) component;
			switch (btn.getActionId()) {
			case 53:
				this.closeDialog();
				break;
			}
		}
	}

	/**
	 * Groups and null clear the popup. A leaf without cached text triggers a select packet for its
	 * id; otherwise the cached text is stored in Tooltip.textCache before the popup is switched to
	 * mode 1 with this entry.
	 */
	private void showItemOptions(GroupEntry effect) {
		if (effect == null || effect.isGroup()) {
			this.getPopup().reset();
			return;
		}
		if (effect.getCacheEntry() == null) {
			GameControl.instance.setTransition(
					PacketBuilder.buildSelectIndex(effect.getId()), false);
		} else {
			Tooltip.textCache.put(effect, effect.getCacheEntry());
		}
		this.getPopup().setMode(1);
		this.getPopup().setContent(effect);
	}

	/**
	 * Key 0 is ignored. Key -7 first closes an open popup on tab 3; otherwise it drops App's
	 * cached tiles and effects before going back, so getItems then yields null for type 1 and an
	 * empty array for type 3.
	 */
	protected final void onKeyDown(long key) {
		if ((int) key == 0) {
			return;
		}
		if ((int) key == -7) {
			if (this.selectedTab == 3 && this.getPopup().hasContent()) {
				this.viewing = false;
				this.getPopup().reset();
				return;
			}
			App.getInstance().tiles = null;
			App.getInstance().effects = null;
			this.back();
		}
	}

	/**
	 * Key 35 moves focus to the info panel if one exists. Other keys become game actions: only
	 * actions 1, 2, 5 and 6 that are not handled here reach the superclass, and every other action
	 * is dropped.
	 */
	protected final void dispatchKey(long key) {
		if ((int) key == 35) {
			if (this.infoLabel != null) {
				this.setFocus(this.infoLabel);
			}
			return;
		}
		int keyState = this.toGameAction((int) key);
		switch (keyState) {
		case 1:
			if (this.selectedTab == 0) {
				// Scrolls by one page rounded down to whole cells; with height 100 and cellSize 16
				// the step is 100/16*16 = 96, and the target y is -scrollY minus that step.
				this.itemGrid
						.ensureVisible(new Rect(0, -this.itemGrid.scrollY - this.itemGrid.getHeight() / Fonts.cellSize
								* Fonts.cellSize, 1, 1));
				return;
			}
			break;
		case 5:
			// Works only while the tab bar has focus; with 3 tabs the bound keeps index 2 from
			// moving past the last tab.
			if (this.getFocus() == this.tabBar
					&& this.selectedTab + 1 < this.tabBar.getOptionCount()) {
				this.tabBar.setSelected(++this.selectedTab);
				this.showTab(this.selectedTab);
				return;
			}
			break;
		case 6:
			if (this.selectedTab == 0) {
				// Same page step downward: the target is height - scrollY - 1 plus the step.
				this.itemGrid
						.ensureVisible(new Rect(0, this.itemGrid.getHeight() - this.itemGrid.scrollY - 1 + this.itemGrid.getHeight() / Fonts.cellSize
								* Fonts.cellSize, 1, 1));
				return;
			}
			break;
		case 2:
			if (this.getFocus() == this.tabBar && this.selectedTab > 0) {
				this.tabBar.setSelected(--this.selectedTab);
				this.showTab(this.selectedTab);
				return;
			}
			break;
		default:
			return;
		}
		super.dispatchKey(key);
	}

	/**
	 * Carries the current player's frame data over to a replacement that has none; p must not be
	 * null when the current player has frame data.
	 */
	public final void setPlayer(Player2 p) {
		if (this.player != null && this.player.getDataA() != null
				&& p.getDataA() == null) {
			p.setFrames(this.player.getDataA());
		}
		this.player = p;
	}

	/**
	 * Clears the popup and every child past the fixed three, then adds the widgets of the chosen
	 * tab; what tab 1 gets depends on hasReputationTab.
	 */
	private void showTab(int index) {
		this.getPopup().reset();
		// keep the tab bar and its two separator bars, drop the rest
		int count = this.getChildCount();
		for (int i = count - 1; i > 2; --i) {
			this.removeChildAt(i);
		}
		// ty is the tab bar's bottom plus 8, bh equals the lower separator's y from the
		// constructor, and h23 is the height between them.
		int ty = 40 + tabBar.getHeight() + 8;
		int bh = this.getHeight() - 8 - Window2.titleHeight - 8;
		int h23 = bh - ty;
		switch (index) {
		case 1:
		{
			if (hasReputationTab) {
				ListViewer viewer;
				(viewer = new ListViewer(8, ty, this.innerWidth(), h23)).emptyText = "Không có gì";
				// The Integer value matches the type that getItems switches on; 1 selects App's
				// tiles.
				viewer.setValue(new Integer(1));
				viewer.setListener(this);
				viewer.setParent(this);
				viewer.setView(this);
				viewer.refresh();
				this.add(viewer);
				this.add(this.descriptionBox);
			} else if (player != null) {
				// pt keeps the avatar's top; the 64-pixel avatar is followed by a separator, and
				// the info panel fills the rest of the space down to bh.
				int pt = ty;
				ty += 64;
				this.add(new AvatarPanel(player, this.getWidth() - 88 >> 1,
						ty - 64, 88, 64));
				this.add(new TiledImageBar(ty, this.getWidth()));
				ty += 8;

				infoLabel = new InfoPanel(this.innerWidth(), bh - ty);
				infoLabel.setTextColor(0xFFFFFF);
				infoLabel.setX(8);
				infoLabel.setY(ty);
				this.add(infoLabel);

				// Slots are built only once, and later visits reuse the icons chosen here until
				// refreshSlotIcons updates them.
				if (this.equipSlots == null) {
					this.equipSlots = new ItemDetailPanel[9];
					ItemCatalog catalog = player.getPathFinder();
					byte group = player.getGroupId();
					for (byte i = 0; i < 9; ++i) {
						Item slotItem = catalog.getItem(group, i);
						Image icon;
						// An empty slot shows the placeholder face for its index; a filled slot
						// shows the record image for the item's stack count.
						if (slotItem == null) {
							icon = ImageLib.getFaceImage(ImageLib.equipIds[i]);
						} else {
							icon = ImageManager.INSTANCE.getRecordImage(slotItem
									.getStackCount());
						}
						equipSlots[i] = new ItemDetailPanel(this, slotItem, icon);
					}
				}
				// four slots left of the avatar, one above it, four right of it
				int x2 = this.getWidth() / 2 - 44 - 32 / 2;
				for (int i = 0; i < 4; ++i) {
					equipSlots[i].setX(x2);
					equipSlots[i].setY(pt + (i << 4));
				}
				equipSlots[4].setX(this.getWidth() - 16 >> 1);
				equipSlots[4].setY(pt);
				x2 = this.getWidth() / 2 + 44;
				for (int i = 5; i < 9; ++i) {
					equipSlots[i].setX(x2);
					equipSlots[i].setY(pt + (i - 5 << 4));
				}
				for (int i = 0; i < 9; ++i) {
					this.add(equipSlots[i]);
				}
			}

			break;
		}
		case 2:
			// The 8 pixels taken off make room for the middle separator: with bh - ty = 108, h2 is
			// 100, the renderer gets 50 pixels from ty, the bar sits at ty+50, and the info panel
			// spans ty+58 to ty+108 = bh.
			int h2 = bh - ty - 8;
			LevelledItemRenderer renderer;
			(renderer = new LevelledItemRenderer(8, ty,
					this.innerWidth(), h2 >> 1)).setValue(new Integer(2));
			renderer.setListener(this);
			renderer.setView(this);
			infoLabel = new InfoPanel(this.innerWidth(), h2 >> 1);
			infoLabel.setTextColor(0xFFFFFF);
			infoLabel.setX(8);
			infoLabel.setY(ty + (h2 >> 1) + 8);
			this.add(renderer);
			this.add(new TiledImageBar(ty + (h2 >> 1), this.getWidth()));
			this.add(this.infoLabel);
			renderer.refresh();
			break;
		case 0:
			// 25 cells, each 4 pixels narrower than the grid and one cellSize tall, each given the
			// player and this window.
			if (itemGrid == null) {
				itemGrid = new Box(8, 0, this.innerWidth(), 0);
				itemGrid.setLayout(new GridLayout(25, 1));
				int iw = itemGrid.getWidth() - 4;

				for (int i = 0; i < 25; ++i) {
					SpriteWidget cell;
					(cell = new SpriteWidget(i, false, player, this))
							.setWidth(iw);
					cell.setHeight(Fonts.cellSize);
					itemGrid.add(cell);
				}

				h23 = bh - ty;
				itemGrid.setY(ty);
				itemGrid.setHeight(h23);
			}
			this.add(itemGrid);
			break;
		case 3:
			ListViewer viewer;
			(viewer = new ListViewer(8, ty, this.innerWidth(), h23, this)).showIcons = false;
			viewer.emptyText = "Không có gì";
			viewer.setValue(new Integer(3));
			viewer.setListener(this);
			viewer.setParent(this);
			viewer.setView(this);
			viewer.refresh();
			this.add(viewer);
		}
	}

	/**
	 * Group entries report their cost; anything else gets the style's text color, using variant 0
	 * when this window is visible in the tree and 1 otherwise.
	 */
	public final int getValue(final Object item) {
		if (item instanceof GroupEntry) {
			return ((GroupEntry) item).getCost();
		}
		return ResourceManager
				.getInstance()
				.getTextColor(this.getWindow().getStyle(), 0, this.isVisibleInTree() ? 0 : 1)
				.getColor();
	}

	/**
	 * Only group headers get an icon: the updown image, loaded once and then cached.
	 */
	public final Image getIcon(final Object item) {
		if (item instanceof GroupEntry) {
			GroupEntry effect = (GroupEntry) item;
			if (effect.isGroup()) {
				if (this.updownImage == null) {
					this.updownImage = ImageManager.loadImage("/ui/updown.png");
				}
				return this.updownImage;
			}
		}
		return null;
	}

	/**
	 * Expanded groups give 7, collapsed groups 1, and everything else 0.
	 */
	public final int getRank(final Object item) {
		if (item instanceof GroupEntry) {
			GroupEntry effect = (GroupEntry) item;
			if (effect.isGroup()) {
				if (effect.isExpanded()) {
					return 7;
				}
				return 1;
			}
		}
		return 0;
	}

	/**
	 * Item entries read as name, two spaces, description. Group entries use their name, with
	 * "(Thiết bị)" appended when it equals the player's suffix. Any other object gives an empty
	 * string.
	 */
	public final String getLabel(final Object item) {
		if (item instanceof ItemEntry) {
			ItemEntry entry = (ItemEntry) item;
			StringBuffer buffer = new StringBuffer(entry.getName());
			entry.getName().length();
			for (int i = 0; i < 2; ++i) {
				buffer.append(' ');
			}
			buffer.append(entry.getDescription());
			return buffer.toString();
		}
		if (item instanceof GroupEntry) {
			GroupEntry effect;
			String label = (effect = (GroupEntry) item).getName();
			if (player != null && label.equals(player.getSuffix())) {
				label = new StringBuffer().append(label).append("(").append("Thiết bị")
						.append(")").toString();
			}
			return label;
		}
		return "";
	}

	/**
	 * item only has to be a Player2; every line is built from this window's player, not from item.
	 * mode 0 to 24 picks the stat, and any other mode returns the unknown label followed by the
	 * number.
	 */
	public final String label(final Object item, final int mode) {
		if (item instanceof Player2) {
			Player2 current = this.player;
			switch (mode) {
			case 0:
				return current.getName();
			case 1:
				return new StringBuffer().append(Fonts.raceNames[current.getRace()])
						.append("Gửi").append(current.getLevel()).append("Cấp")
						.toString();
			case 2: {
				byte trait = current.getTrait();
				String stance;
				// Trait 0 has its own neutral text; any other trait n indexes stanceNames[n - 1],
				// so trait 2 reads stanceNames[1].
				if (trait == 0) {
					stance = "Thái độ trung lập";
				} else {
					stance = Fonts.stanceNames[trait - 1];
				}
				return new StringBuffer().append("Trại:").append(stance).toString();
			}
			case 3:
				return new StringBuffer().append("Sinh lực:").append(current.getHp())
						.append('/').append(current.getMaxHp()).toString();
			case 4:
				return new StringBuffer().append("Nội lực:").append(current.getMp())
						.append('/').append(current.getMaxMp()).toString();
			case 5:
				return new StringBuffer().append("Kinh nghiệm:").append(current.getExp())
						.append('/').append(current.getMaxExp()).toString();
			case 6:
				return new StringBuffer().append("Strength:")
						.append(current.getStrength()).toString();
			case 7:
				return new StringBuffer().append("Agility:")
						.append(current.getAgility()).toString();
			case 8:
				return new StringBuffer().append("Số lượng:").append(current.getCount())
						.toString();
			case 9:
				return new StringBuffer().append("Intelligence:")
						.append(current.getIntelligence()).toString();
			case 10:
				return new StringBuffer().append("Chấn thương:")
						.append(current.getMinDamage()).append('-')
						.append(current.getMaxDamage()).toString();
			case 11:
				return new StringBuffer().append("Ngoài công việc:")
						.append(current.getSideJob()).toString();
			case 12:
				return new StringBuffer().append("Sức mạnh :")
						.append(current.getPower()).toString();
			case 13:
				return new StringBuffer().append("Exterior:")
						.append(current.getExterior()).toString();
			case 14:
				return new StringBuffer().append("Trong phòng:")
						.append(current.getInRoom()).toString();
			case 15:
				return new StringBuffer().append("Số lần xem:")
						.append(current.getViewCount()).toString();
			case 16:
				return new StringBuffer().append("Dodge:").append(current.getDodge())
						.toString();
			case 17:
				return new StringBuffer().append("Tốc độ chạy:")
						.append(current.getSpeed()).toString();
			case 18:
				return new StringBuffer().append("Crit:")
						.append(current.getCrit()).append("%").toString();
			case 19:
				return new StringBuffer().append("Lượt tỷ lệ:")
						.append(current.getHitRate()).append("%").toString();
			case 20:
				return new StringBuffer().append("Dodge Đánh giá:")
						.append(current.getDodgeRate()).append("%").toString();
			case 21:
				return new StringBuffer().append("Giảm tỷ lệ thương tích:")
						.append(current.getReduction()).append("%").toString();
			case 22:
				return new StringBuffer()
						.append("Nội bộ sức mạnh bởi tỷ lệ thương tật:")
						.append(current.getInternalPower()).append("%")
						.toString();
			case 23:
				return new StringBuffer().append("Nhanh nhen:")
						.append(current.getQuickness()).toString();
			case 24:
				return new StringBuffer().append("Người phối ngẫu:")
						.append(current.getPartner()).toString();
			default:
				return new StringBuffer().append("Không xác định：").append(mode)
						.toString();
			}
		} else {
			return "";
		}
	}

	/**
	 * Only the first selected element is used, and an empty selection is ignored.
	 */
	public final void onItemsReady(final SelectList source,
			final Vector selection) {
		if (!selection.isEmpty()) {
			Object object;
			if ((object = selection.firstElement()) instanceof CountdownInfo) {
				CountdownInfo info = (CountdownInfo) selection.firstElement();
				infoLabel.setText(info.getDescription());
			} else if (object instanceof ItemEntry) {
				ItemEntry entry;
				// A negative count shows "Top"; otherwise level 3 with count 10 gives "3/10".
				String progress = (entry = (ItemEntry) object).getCount() < 0 ? "Top"
						: new StringBuffer().append(entry.getLevel())
								.append("/")
								.append(entry.getCount()).toString();
				this.descriptionBox.setText(progress);
			} else if (object instanceof GroupEntry && this.viewing) {
				this.showItemOptions((GroupEntry) object);
			}
		}
	}

	/**
	 * item must be an Integer: 1 returns App's tiles as they stand, possibly null; 2 returns the
	 * player's owned items, or an empty array with no player; any other value flattens App's
	 * effects.
	 */
	public final Object[] getItems(final Object item) {
		Object[] array;
		Vector list = new Vector();
		int type;
		if ((type = ((Integer) item).intValue()) == 1) {
			return App.getInstance().tiles;
		}
		if (type == 2) {
			if (this.player != null) {
				return this.player.getOwnedItems();
			}
			return new CountdownInfo[0];
		}
		GroupEntry[] effects;
		if ((effects = App.getInstance().effects) != null) {
			// Each effect is followed by its children when it is expanded: A expanded with a1 and
			// a2, then B collapsed, gives A, a1, a2, B. Children must be GroupEntry instances, or
			// copyInto throws ArrayStoreException.
			for (int i = 0; i < effects.length; ++i) {
				list.addElement(effects[i]);
				if (effects[i].isExpanded()) {
					Vector children = effects[i].getChildren();
					for (int j = 0; j < children.size(); ++j) {
						list.addElement(children.elementAt(j));
					}
				}
			}
		}
		// An empty list still returns a zero-length GroupEntry array, never null.
		if ((array = new GroupEntry[list.size()]).length > 0) {
			list.copyInto(array);
		}
		return array;
	}

	public final void refreshItems(final int entityId) {
		// Only updates for the shown player's id refresh the lists shown in the window.
		if (this.player.getId() == entityId) {
			// Refreshes every SelectList child; this.player must be set.
			int count = this.getChildCount();
			for (int i = 0; i < count; ++i) {
				Component component;
				if ((component = this.getChild(i)) instanceof SelectList) {
					((SelectList) component).refresh();
				}
			}
		}
	}

	/**
	 * Does nothing until the equipment tab has built the slots. After that, each empty slot gets
	 * its placeholder icon and each filled slot is given its current item.
	 */
	public final void refreshSlotIcons() {
		if (this.equipSlots != null) {
			ItemCatalog catalog = this.player.getPathFinder();
			byte group = this.player.getGroupId();
			for (byte i = 0; i < 9; ++i) {
				StageCondition item;
				if ((item = catalog.getItem(group, i)) == null) {
					this.equipSlots[i].setIcon(ImageLib
							.getFaceImage(ImageLib.equipIds[i]));
				} else {
					this.equipSlots[i].setItem(item);
				}
			}
		}
	}

	public final Player2 getPlayer() {
		return this.player;
	}

	/**
	 * Package-level access to the private info panel, which is null until tab 2, or tab 1 without
	 * the reputation tab, has been shown.
	 */
	static InfoPanel getInfoLabel(
			final PlayerInfoWindow playerInfoWindow) {
		return playerInfoWindow.infoLabel;
	}
}
