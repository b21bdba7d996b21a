/*
 * Builds an inventory window with nine equipment slots around an avatar panel, an item grid, a
 * resource bar and a stats panel. The mode passed to the constructor decides which option labels
 * each list offers and whether the slots can be clicked. Slot clicks, button actions and list
 * choices arrive in handleEvent, and actions picked in the item grid arrive in onEvent. Most
 * actions send a packet through inventory.setTransition, change SlotBar or Tooltip.textCache, or
 * pass a ButtonWidget with an action id to listener. listener and slotSelector must be set from
 * outside before any action that uses them runs.
 */
package unnamed;

public final class KnapsackWindow extends Window2 implements ItemEventHandler {

	/**
	 * Receives every outgoing packet through setTransition and is also handed to the slots and to
	 * the dialogs this window opens.
	 */
	private GameHost inventory;
	/**
	 * Item grid whose selected index is what the drop confirmation (action 8) sends, so it must
	 * not change while that dialog is open.
	 */
	private ItemGrid actionMenu = null;
	/**
	 * Slot position in this array equals the slot's byte id, and ImplicitChoice.variant is used as
	 * an index into it, so variants must stay in 0..8.
	 */
	private ArticleSlot[] slots;
	private Player2 player;
	/**
	 * 0 to 5 select the option sets; 1, 3 and 5 also make the slots unclickable.
	 */
	private int mode = 0;
	/**
	 * Set in onEvent when the shortcut action is picked and read by bindQuickSlot once a numbered
	 * label is chosen from the follow-up list.
	 */
	private Item shortcutItem;
	/**
	 * Supplies the SlotBar index that the mode 1 setting action writes into.
	 */
	SlotMenu slotSelector;
	/**
	 * Receives forwarded actions 53, 401, 501 and 4.
	 */
	ClickListener listener;

	public KnapsackWindow(final Player2 player, final String title, final int mode, final GameHost inventory) {
		super(title, true);
		this.name = "KnapsackWindow";
		this.player = player;
		this.mode = mode;
		this.inventory = inventory;
		// With no title or the default label, the title gets a used/total suffix, e.g. 12 used of
		// 40 entries gives the label followed by "(12/40)".
		if (title == null || title.equals("\u80cc\u5305")) {
			setTitle(new StringBuffer().append("\u80cc\u5305(").append(player.getStatsMain().countUsed()).append("/").append(player.getStatsMain().getItems().length).append(")").toString());
		} else {
			setTitle(title);
		}
		this.slots = new ArticleSlot[9];
		int index = 0;
		// Nine equipment slots on a 4x4 grid, leaving out the cells behind the avatar panel
		for (int i = 0; i < 4; ++i) {
			for (int j = 0; j < 4; ++j) {
				// Seven of the sixteen cells are skipped, leaving exactly nine, so index never
				// runs past the end of slots.
				if ((i != 0 || j != 2) && (i != 1 || j != 1) && (i != 1 || j != 2) && (i != 2 || j != 1) && (i != 2 || j != 2) && (i != 3 || j != 1) && (i != 3 || j != 2)) {
					// Each slot's id is index plus 100, so slot 0 gets 100 and slot 8 gets 108.
					this.slots[index] = new ArticleSlot((byte) index, mode, this, index + 100, inventory);
					// Cells are 17 px apart, e.g. cell (3,3) lands at x = 8 + 51 = 59, y = 40 + 51
					// = 91.
					this.slots[index].setX(8 + j * 17);
					this.slots[index].setY(40 + i * 17);
					// Cell (0,1) would sit at x = 25; it moves to 33, roughly midway between
					// columns 1 and 2 because (0,2) is skipped.
					if (i == 0 && j == 1) {
						this.slots[index].setX(33);
					}
					if (mode == 1 || mode == 3 || mode == 5) {
						this.slots[index].clickable = false;
					}
					this.add(this.slots[index]);
					++index;
				}
			}
		}
		// The bar starts at y = 113, just below the last slot row (91 + 17 = 108), and y marks
		// where the item grid begins.
		final TiledImageBar tiledImageBar = new TiledImageBar(113, this.getContentWidth());
		final int y = 113 + tiledImageBar.getHeight();
		this.add(tiledImageBar);
		this.add(new AvatarPanel(player, 25, 40, 34, 68));
		String[] defaultOptions = null;
		String[] equipOptions = null;
		String[] consumableOptions = null;
		// Each mode fills three label lists, handed in order as default, equipment and consumable
		// options; a mode outside 0 to 5 leaves all three null.
		if (mode == 0) {
			defaultOptions = new String[] { "\u67e5\u770b", "\u4e22\u5f03", "\u6574\u7406" };
			equipOptions = new String[] { "\u88c5\u5907", "\u67e5\u770b", "\u4e22\u5f03", "\u9576\u5d4c", "\u6574\u7406", "\u53c2\u4e0e\u6392\u884c" };
			consumableOptions = new String[] { "\u4f7f\u7528", "\u5feb\u6377\u952e", "\u67e5\u770b", "\u4e22\u5f03", "\u6574\u7406" };
		} else if (mode == 1) {
			final String[] viewOnly = new String[] { "\u67e5\u770b" };
			defaultOptions = viewOnly;
			equipOptions = viewOnly;
			consumableOptions = new String[] { "\u8bbe\u7f6e", "\u67e5\u770b" };
		} else if (mode == 2) {
			// Chained assignment makes all three lists share one array.
			defaultOptions = (equipOptions = (consumableOptions = new String[] { "\u63d2\u5165", "\u67e5\u770b" }));
		} else if (mode == 5) {
			defaultOptions = (equipOptions = (consumableOptions = new String[] { "\u6dfb\u52a0", "\u67e5\u770b" }));
		} else if (mode == 3) {
			defaultOptions = (equipOptions = (consumableOptions = new String[] { "\u62cd\u5356", "\u67e5\u770b", "\u6574\u7406" }));
		} else if (mode == 4) {
			final String[] viewOnly = new String[] { "\u67e5\u770b" };
			defaultOptions = viewOnly;
			consumableOptions = viewOnly;
			equipOptions = new String[] { "\u4fee\u7406", "\u67e5\u770b" };
		}
		final SearchBar resourceBar = new SearchBar(player, true, true, true);
		resourceBar.setX(8);
		// Anchors the bar 8 px above the bottom, less the title height; this must happen before
		// the grid height is derived from it.
		resourceBar.setY(this.getHeight() - resourceBar.getHeight() - 8 - titleHeight);
		this.actionMenu = new ItemGrid(player.getStatsMain(), defaultOptions, equipOptions, consumableOptions, this);
		if (mode == 0) {
			this.actionMenu.showRenewOption = true;
		}
		this.actionMenu.setX(8);
		this.actionMenu.setY(y);
		// Width is set from the content width.
		this.actionMenu.setWidth(this.getContentWidth() - 15);
		// Height runs down to the resource bar.
		this.actionMenu.setHeight(resourceBar.getY() - this.actionMenu.getY());
		this.add(this.actionMenu);
		this.add(resourceBar);
		final StatsPanel statsPanel = new StatsPanel(player);
		statsPanel.setX(81);
		statsPanel.setY(45);
		this.add(statsPanel);
		// Key -7 is bound to action 55, which handleEvent turns into leaving the detail view,
		// forwarding 53 in mode 2, or going back.
		this.setLeftKey(2);
		this.bindKey(-7, new ButtonWidget("", this, 55));
		// Focus moves to the grid only when it has entries; otherwise the default focus is used.
		this.reset();
		if (this.actionMenu.hasItems()) {
			this.setFocus(this.actionMenu);
		} else {
			this.resetFocus();
		}
	}

	/**
	 * Dispatches on the component's type: a filled slot opens a per-slot list, a ButtonWidget acts
	 * on its action id, and an ImplicitChoice acts on the label it selected.
	 */
	@Override
	public final void handleEvent(final Component component) {
		if (component instanceof ArticleSlot) {
			// Clicks on empty slots are ignored.
			if (((ArticleSlot) component).getItem() != null) {
				if (this.mode == 4) {
					final String[] listStringArray = new String[] { "\u4fee\u7406", "\u67e5\u770b" };
					// Mode 4 and mode 2 build their own slot menus; every other mode gets the
					// default three-label menu.
					this.openDialog(UiHelper.createListScreen(listStringArray, ((ArticleSlot) component).iconIndex, this, true));
				} else if (this.mode == 2) {
					this.openDialog(UiHelper.createListScreen(new String[] { "\u63d2\u5165", "\u67e5\u770b", "\u53c2\u4e0e\u6392\u884c" }, ((ArticleSlot) component).iconIndex, this, true));
				} else {
					this.openDialog(UiHelper.createListScreen(new String[] { "\u5378\u4e0b", "\u67e5\u770b", "\u53c2\u4e0e\u6392\u884c" }, ((ArticleSlot) component).iconIndex, this, true));
				}
			}
		} else if (component instanceof ButtonWidget) {
			switch (((ButtonWidget) component).getActionId()) {
				default: {
					return;
				}
				case 8: {
					// There is no break here, so after going back control falls into case 53 and
					// also closes the dialog.
					this.inventory.setTransition(PacketBuilder.encodeByteShortByte((byte) 2, (short) this.actionMenu.getSelectedIndex(), (byte) 0), false);
					this.back();
				}
				case 53: {
					this.closeDialog();
					return;
				}
				case 51: {
					this.closeDialog();
					return;
				}
				case 55: {
					// Tooltip mode 1 is the detail view that refreshMenu resets to 0.
					if (this.tooltip.getMode() == 1) {
						this.refreshMenu();
					} else if (this.mode == 2) {
						this.listener.handleEvent(new ButtonWidget("", this, 53));
					} else {
						this.back();
					}
				}
			}
		} else if (component instanceof ImplicitChoice) {
			// The item comes from the slot at variant and may be null; only some branches below
			// check for that.
			final String option = ((ImplicitChoice) component).getOption(((ImplicitChoice) component).getSelected());
			final Item item = this.slots[((ImplicitChoice) component).variant].getItem();
			// The labels compared here are the ones built in the slot menus above and in the
			// shortcut lists of onEvent.
			if (option.equals("\u5378\u4e0b")) {
				if (item != null) {
					this.back();
					// Tooltip.textCache is cleared so cached item text is rebuilt after the
					// change.
					this.inventory.setTransition(PacketBuilder.encodeZeroAndByte((byte) 0, (byte) ((ImplicitChoice) component).variant), false);
					Tooltip.textCache.clear();
				}
				this.closeDialog();
			} else if (option.equals("\u67e5\u770b")) {
				// Toggles the grid's view mode, then refreshes the slot so both show the same
				// state.
				this.actionMenu.toggleMode();
				this.slots[((ImplicitChoice) component).variant].refreshState();
				this.closeDialog();
			} else if (option.equals("\u9576\u5d4c")) {
				this.inventory.setTransition(PacketBuilder.encodeInt222(item.getItemId()), false);
				this.replaceDialog(new GemInlayWindow(App.getInstance().getPlayer(), "Đá mosaic", this.inventory));
			} else if (option.equals("\u4fee\u7406")) {
				// The item id is stored in NpcWindow.lastTargetId before action 401 is forwarded,
				// so the receiver can read it.
				NpcWindow.lastTargetId = item.getItemId();
				this.listener.handleEvent(new ButtonWidget("", this, 401));
				this.closeDialog();
			} else if (option.equals("\u63d2\u5165")) {
				if (item != null) {
					// Copies id, display name and quality into the current chat record's buffer
					// before action 501 is forwarded.
					ChatManager.getInstance().getCurrentRecord().getBuffer().setTimestamp(item.getItemId());
					ChatManager.getInstance().getCurrentRecord().getBuffer().setName(item.getDisplayName());
					ChatManager.getInstance().getCurrentRecord().getBuffer().setLevel(item.getQuality());
				}
				this.listener.handleEvent(new ButtonWidget("", this, 501));
			} else if (option.equals("\u5feb\u63771")) {
				this.bindQuickSlot(0);
			} else if (option.equals("\u5feb\u63772")) {
				this.bindQuickSlot(1);
			} else if (option.equals("\u5feb\u63773")) {
				this.bindQuickSlot(2);
			} else if (option.equals("\u5feb\u63774")) {
				this.bindQuickSlot(3);
			} else if (option.equals("\u5feb\u63775")) {
				this.bindQuickSlot(4);
			} else if (option.equals("\u5feb\u63776")) {
				this.bindQuickSlot(5);
			} else if (option.equals("\u5feb\u63777")) {
				this.bindQuickSlot(6);
			} else if (option.equals("\u5feb\u63778")) {
				this.bindQuickSlot(7);
			} else if (option.equals("\u53c2\u4e0e\u6392\u884c")) {
				this.inventory.setTransition(PacketBuilder.buildRankingJoin(item.getItemId()), false);
				this.closeDialog();
			}
		}
	}

	/**
	 * Called with the grid's source, the chosen entry index and the action label;
	 * items[index].timestamp is the Registry key. Every branch except sorting and dropping needs a
	 * registry hit.
	 */
	@Override
	public final void onEvent(final ItemSource itemSource, final int index, final String action) {
		final TimerState[] items = itemSource.getItems();
		final Item lookup = Registry.instance.lookup(items[index].timestamp);
		if (lookup != null && action.equals("\u4f7f\u7528")) {
			final MenuEntry menuEntry = (MenuEntry) lookup;
			// tryUseItem returns null when use is allowed, otherwise a message that is shown in an
			// alert.
			final String checkUse = App.getInstance().camera.tryUseItem(this.player, menuEntry);
			if (checkUse == null) {
				// The window closes only when the entry disappears: a non-stackable item, or a
				// stack whose count is 1.
				if (!menuEntry.isStackable() || items[index].count == 1) {
					this.back();
				}
				final NamedValue2 entry = App.getInstance().camera.findEntry(menuEntry.getTitle());
				// The use packet is sent only when camera has no entry for the title, or its count
				// or value is not positive.
				if (entry == null || entry.getCount() <= 0 || entry.getValue() <= 0L) {
					// The first byte selects the item action: 0 here, 1 for equipping, 2 for the
					// drop confirmation, 3 in a later branch.
					final Packet packet = PacketBuilder.encodeByteShortByte((byte) 0, (short) index, (byte) 0);
					this.inventory.setTransition(packet, false);
				}
			} else {
				this.openDialog(new AlertDialog(checkUse, true));
			}
		} else if (lookup != null && action.equals("\u5feb\u6377\u952e")) {
			this.shortcutItem = lookup;
			// With SlotBar enabled only the labels ending in 1, 3, 5 and 7 are offered; otherwise
			// all eight are.
			if (SlotBar.INSTANCE.enabled) {
				this.replaceDialog(UiHelper.createListScreen(new String[] { "\u5feb\u63771", "\u5feb\u63773", "\u5feb\u63775", "\u5feb\u63777" }, 0, this, false));
			} else {
				this.replaceDialog(UiHelper.createListScreen(new String[] { "\u5feb\u63771", "\u5feb\u63772", "\u5feb\u63773", "\u5feb\u63774", "\u5feb\u63775", "\u5feb\u63776", "\u5feb\u63777", "\u5feb\u63778" }, 0, this, false));
			}
		} else if (lookup != null && action.equals("\u88c5\u5907")) {
			// Uses the same test as canApply, so an item that grid marks cannot be equipped.
			if (!((StageCondition) lookup).check() || ((StageCondition) lookup).getValue() == 0) {
				this.replaceDialog(new AlertDialog("\u65e0\u6cd5\u88c5\u5907", true));
			} else {
				this.back();
				final Packet packet = PacketBuilder.encodeByteShortByte((byte) 1, (short) index, (byte) 0);
				this.inventory.setTransition(packet, false);
				Tooltip.textCache.clear();
			}
		} else if (lookup != null && action.equals("\u9576\u5d4c")) {
			this.inventory.setTransition(PacketBuilder.encodeInt222(lookup.getItemId()), false);
			final GemInlayWindow newWindow = new GemInlayWindow(App.getInstance().getPlayer(), "Đá mosaic", this.inventory);
			// The inlay window gets the grid index so it knows which entry it works on.
			newWindow.slotIndex = index;
			this.replaceDialog(newWindow);
			this.refreshMenu();
			Tooltip.textCache.clear();
		} else if (lookup != null && action.equals("\u8bbe\u7f6e")) {
			// Text is requested from the server only when Tooltip.textCache has none for this
			// item.
			SlotBar.INSTANCE.getSlots()[this.slotSelector.getSlotIndex()] = new ItemSlot((MenuEntry) lookup);
			SlotBar.INSTANCE.save();
			if (!Tooltip.textCache.containsKey(lookup)) {
				this.inventory.setTransition(PacketBuilder.encodeLong2(lookup.getItemId()), false);
			}

			this.slotSelector.refreshInfo();
			this.back();
		} else if (lookup != null && action.equals("\u67e5\u770b")) {
			this.actionMenu.toggleMode();
		} else if (lookup != null && action.equals("\u63d2\u5165")) {
			// A timestamp of -1 is the same empty marker that getValue rejects, so nothing is
			// copied for it.
			if (items[index].timestamp != -1L) {
				ChatManager.getInstance().getCurrentRecord().getBuffer().setTimestamp(items[index].timestamp);
				ChatManager.getInstance().getCurrentRecord().getBuffer().setName(lookup.getDisplayName());
				ChatManager.getInstance().getCurrentRecord().getBuffer().setLevel(lookup.getQuality());
			}
			this.listener.handleEvent(new ButtonWidget("", this, 501));
		} else if (action.equals("\u6574\u7406")) {
			final Packet packet = PacketBuilder.encodeByte245((byte) 1);
			this.inventory.setTransition(packet, false);
			this.back();
		} else if (lookup != null && action.equals("\u6dfb\u52a0")) {
			if (lookup.isBound()) {
				this.openDialog(new AlertDialog("\u8be5\u7269\u54c1\u5df2\u7ed1\u5b9a", true));
			} else {
				// Marks the entry and records its index and count in MailEditWindow before either
				// path runs.
				items[index].dirty = true;
				MailEditWindow.selectedSlot = index;
				MailEditWindow.maxCount = items[index].count;
				// A stack asks for an amount, e.g. count 5 gives a prompt ending in "1~5"; a
				// single item forwards action 4 at once.
				if (items[index].count > 1) {
					this.openDialog(UiHelper.createConfirmDialog(3, this.listener, new StringBuffer().append("\u8bf7\u8f93\u5165\u4e2a\u65701~").append(items[index].count).toString(), this.inventory));
				} else {
					this.listener.handleEvent(new ButtonWidget("", this, 4));
					this.back();
				}
			}
		} else if (action.equals("\u4e22\u5f03")) {
			// Cancel sends action 53 and confirm sends 8; case 8 in handleEvent reads the grid's
			// selected index, not this index.
			final AlertDialog alertDialog = new AlertDialog("\u771f\u7684\u8981\u4e22\u5f03\u7269\u54c1\u5417\uff1f", 2);
			alertDialog.addButton(new ButtonWidget("\u53d6\u6d88", this, 53));
			alertDialog.addButton(new ButtonWidget("\u786e\u5b9a", this, 8));
			this.replaceDialog(alertDialog);
		} else if (lookup != null && action.equals("\u4fee\u7406")) {
			NpcWindow.lastTargetId = lookup.getItemId();
			this.listener.handleEvent(new ButtonWidget("", this, 401));
			this.back();
		} else if (lookup != null && action.equals("\u62cd\u5356")) {
			// AuctionWindow's statics are filled before action 501 is forwarded so the receiver
			// finds them set.
			AuctionWindow.stockInfo = items[index];
			AuctionWindow.selectedItem = lookup;
			AuctionWindow.selectedItemId = index;
			this.listener.handleEvent(new ButtonWidget("", this, 501));
		} else if (lookup != null && action.equals("\u53c2\u4e0e\u6392\u884c")) {
			this.inventory.setTransition(PacketBuilder.buildRankingJoin(lookup.getItemId()), false);
		} else if (lookup != null && action.equals("\u7eed\u8d39")) {
			final Packet packet = PacketBuilder.encodeByteShortByte((byte) 3, (short) index, (byte) 0);
			this.inventory.setTransition(packet, false);
		} else if (lookup != null && action.equals("\u91cd\u94f8")) {
			// Sends the grid index, a zero byte and the item id.
			final Packet packet = PacketBuilder.encodeIntByteLong(index, (byte) 0, lookup.getItemId());
			this.inventory.setTransition(packet, false);
		}
	}

	/**
	 * Only mode 4 labels entries: a StageCondition shows its counter between the price prefix and
	 * suffix, e.g. counter 30 gives prefix, "30", suffix; any other item gets the fixed refusal
	 * label. Other modes return null.
	 */
	@Override
	public final String getLabel(final TimerState timerState) {
		if (this.mode == 4) {
			final Item lookup = Registry.instance.lookup(timerState.timestamp);
			if (lookup instanceof StageCondition) {
				return new StringBuffer().append("\u4fee\u7406\u4ef7\u683c").append(((StageCondition) lookup).counter).append("\u5143").toString();
			}
			return "\u65e0\u6cd5\u4fee\u7406";
		} else {
			return null;
		}
	}

	/**
	 * Returns the registry item for an entry, or null for a miss or the -1 marker, and requests
	 * the item's text whenever the cache has none.
	 */
	@Override
	public final Object getValue(final TimerState timerState) {
		final Item lookup = Registry.instance.lookup(timerState.timestamp);
		if (lookup != null && timerState.timestamp != -1L) {
			if (Tooltip.textCache.get(lookup) == null) {
				this.inventory.setTransition(PacketBuilder.encodeLong2(lookup.getItemId()), false);
			}
			return lookup;
		}
		return null;
	}

	/**
	 * Returns true for items the player cannot use now: a StageCondition that fails check() or has
	 * value 0, or a MenuEntry whose sort order exceeds the player's level, e.g. level 10 against
	 * 15.
	 */
	@Override
	public final boolean canApply(final TimerState timerState) {
		final Item lookup = Registry.instance.lookup(timerState.timestamp);
		if (lookup instanceof StageCondition) {
			if (!((StageCondition) lookup).check() || ((StageCondition) lookup).getValue() == 0) {
				return true;
			}
		} else if (lookup instanceof MenuEntry && this.player.getLevel() < ((MenuEntry) lookup).getSortOrder()) {
			return true;
		}
		return false;
	}

	/**
	 * Eight slots per page, so page 2 and offset 3 write slot (2 << 3) + 3 = 19; shortcutItem must
	 * already be set by onEvent.
	 */
	private void bindQuickSlot(final int i) {
		SlotBar.INSTANCE.getSlots()[(SlotBar.INSTANCE.getPage() << 3) + i] = new ItemSlot((MenuEntry) this.shortcutItem);
		SlotBar.INSTANCE.save();
		if (!Tooltip.textCache.containsKey(this.shortcutItem)) {
			this.inventory.setTransition(PacketBuilder.encodeLong2(this.shortcutItem.getItemId()), false);
		}
		this.closeDialog();
	}

	/**
	 * Leaves the detail view by setting tooltip mode 0, then refreshes whichever widget has focus
	 * so its display matches.
	 */
	private void refreshMenu() {
		this.tooltip.setMode(0);
		if (getFocus() instanceof ItemGrid) {
			((ItemGrid) this.getFocus()).updateSelection();
		} else if (getFocus() instanceof ArticleSlot) {
			((ArticleSlot) this.getFocus()).refreshState();
		}
	}
}
