/*
 * Shop screen with a grid of the shop's goods above a divider bar and the player's inventory grid
 * below it. Grid button presses reach onEvent by their label and become packets to the GameHost.
 * Buying a stackable item first opens a quantity dialog and saves the row in pendingIndex; the
 * dialog's OK button (action 0) comes back through handleEvent, which checks the number and sends
 * the purchase. getLabel, getValue and canApply supply each grid row's tooltip text, item object
 * and restriction flag.
 */
package unnamed;

public final class ShopWindow extends Window2 implements ItemEventHandler {
	private GameHost actionHandler;
	public NamedItemList shop = null;
	public ItemGrid buyList = null;
	private ItemGrid sellList = null;
	private int pendingIndex = 0;

	public ShopWindow(Player2 player2, NamedItemList shop, GameHost actionHandler, ClickListener clickListener) {
		super(shop.getName());
		this.shop = shop;
		this.actionHandler = actionHandler;
		this.title = shop.getName();
		this.name = "ShopWindow";
		TextWidget ho1;
		(ho1 = new TextWidget("英雄要买点什么")).setX((this.getWidth() - Fonts.font.stringWidth("英雄要买点什么")) / 2);
		ho1.setY(40);
		this.add(ho1);
		// Layout: the greeting sits at y 40 and the buy grid starts 2 pixels below its line.
		int dividerY = 40 + Fonts.lineHeight;
		int listTop = dividerY;
		// The divider goes halfway down the space left below the greeting. Example: lineHeight 16
		// and innerHeight 256 put it at 56 + 100 = 156, so the buy grid spans 58 to 154, a height
		// of 96.
		dividerY = dividerY + (this.innerHeight() - dividerY) / 2;
		listTop += 2;
		this.buyList = new ItemGrid(shop, new String[]{"买入", "查看"}, this);
		this.buyList.setX(15);
		this.buyList.setY(listTop);
		this.buyList.setWidth(this.getWidth() - 30);
		this.buyList.setHeight(dividerY - listTop - 2);
		this.add(this.buyList);
		this.add(new TiledImageBar(dividerY, this.getWidth()));
		SearchBar bc1;
		(bc1 = new SearchBar(player2, true, true, true)).setX(15);
		bc1.setY(this.getHeight() - bc1.getHeight() - 8 - titleHeight - 2);
		this.sellList = new ItemGrid(player2.getStatsMain(), new String[]{"卖出", "查看", "整理"}, this);
		this.sellList.setX(15);
		this.sellList.setY(dividerY + 10);
		this.sellList.setWidth(this.getWidth() - 30);
		// The sell grid reaches down to the search bar, which is placed first because its y comes
		// from the window height.
		this.sellList.setHeight(bc1.getY() - this.sellList.getY());
		this.add(this.sellList);
		this.add(bc1);
		this.resetFocus();
		// Key -7 acts as the button with action 55 that handleEvent handles.
		this.bindKey(-7, new ButtonWidget("", this, 55));
	}

	public final void handleEvent(Component component) {
		if (component instanceof ButtonWidget) {
			switch(((ButtonWidget)component).getActionId()) {
			// OK of the quantity dialog opened by onEvent; it buys the row saved in pendingIndex.
			case 0:
				this.closeDialog();

				try {
					// Only 1 to 99 is sent. Text that does not parse as a number throws and is
					// caught below, which shows the input-error alert instead.
					if(Integer.parseInt(UiHelper.dialogFrame.getText()) <= 99 && Integer.parseInt(UiHelper.dialogFrame.getText()) > 0) {
						this.actionHandler.send(PacketBuilder.buildNameIntPairPacket(this.shop.getName(), this.pendingIndex, Integer.parseInt(UiHelper.dialogFrame.getText())), false);
					} else {
						this.openDialog(new AlertDialog("数量输入错误", true));
					}
				} catch (Exception e) {
					this.openDialog(new AlertDialog("输入错误", true));
				}
				break;
			// Closes the dialog, then falls through to the break.
			case 51:
				this.closeDialog();
			default:
				break;
			case 55:
				// In tooltip mode 1 the key toggles the focused grid's view mode; otherwise it
				// leaves the window.
				if (this.tooltip.getMode() == 1) {
					if (this.getFocus() == this.sellList) {
						this.sellList.toggleMode();
					} else {
						this.buyList.toggleMode();
					}
				} else {
					this.back();
				}
			}
		}

	}

	/**
	 * Returns null when the row's item is not found or its timestamp is -1.
	 */
	public final String getLabel(TimerState entry) {
		Item item;
		if ((item = Registry.instance.find(entry.timestamp)) != null && entry.timestamp != -1L) {
			String text = null;
			if (entry instanceof PriceInfo) {
				PriceInfo price = (PriceInfo)entry;
				// getPriceCoin chooses which price getter and currency word is used; type 3 shows
				// getIconPath instead of a price.
				if (price.getPriceCoin() == 0) {
					text = item.getDisplayName() + "\n买入价格" + price.getPriceIngot() + "金币";
				} else if (price.getPriceCoin() == 1) {
					text = item.getDisplayName() + "\n买入价格" + price.getPriceBound() + "元宝";
				} else if (price.getPriceCoin() == 2) {
					text = item.getDisplayName() + "\n买入价格" + price.getPriceExchange() + "绑定元宝";
				} else if (price.getPriceCoin() == 3) {
					text = item.getDisplayName() + "\n" + price.getIconPath();
				}

				if (price.isBound()) {
					text = text + "\n" + price.getLabel() + "声望\n达到" + price.getTooltip();
				}

				if (price.getName() != null && price.getName().length() > 0) {
					text = text + "\n" + price.getName();
				}
			} else {
				// Rows that are not PriceInfo come from the inventory grid and show the sell price
				// from getSubLevel.
				text = item.getDisplayName() + "\n卖出价格" + item.getSubLevel() + "金币";
			}

			// The notes added here follow the same tests as canApply.
			if (item instanceof StageCondition) {
				if (!((StageCondition)item).check() || ((StageCondition)item).getValue() == 0) {
					text = text + "\n不可装备";
				}
			} else if (item instanceof MenuEntry && App.getInstance().getPlayer().getLevel() < ((MenuEntry)item).getSortOrder()) {
				text = text + "\n不可使用";
			}

			return text;
		} else {
			return null;
		}
	}

	public final Object getValue(TimerState entry) {
		Item item;
		if ((item = Registry.instance.find(entry.timestamp)) != null && entry.timestamp != -1L) {
			// Each call sends a request with the item id while the tooltip cache has no text for
			// the item, and returns the item either way.
			if (Tooltip.textCache.get(item) == null) {
				this.actionHandler.send(PacketBuilder.encodeLong2(item.getItemId()), false);
			}

			return item;
		} else {
			return null;
		}
	}

	/**
	 * The command is one of the button labels given to the grids in the constructor.
	 */
	public final void onEvent(ItemSource source, int index, String command) {
		Item item;
		if ((item = Registry.instance.find(source.getItems()[index].timestamp)) == null) {
			return;
		}
		if (command.equals("买入")) {
			// Buying needs isVisible to be true; otherwise an alert about unmet purchase
			// conditions opens in the child window.
			if (((PriceInfo)source.getItems()[index]).isVisible()) {
				if (item.isStackable()) {
					this.openDialog(UiHelper.createConfirmDialog(0, this, "请输入个数1~99", this.actionHandler));
					// Saved for action 0 in handleEvent, which sends the purchase once the
					// quantity is confirmed.
					this.pendingIndex = index;
				} else {
					// Items that do not stack are bought one at a time with no dialog.
					this.actionHandler.send(PacketBuilder.buildNameIntPairPacket(this.shop.getName(), index, 1), false);
				}
			} else {
				this.childWindow.openDialog(new AlertDialog("不满足购买条件", true));
			}
		} else if (command.equals("查看")) {
			if (this.getFocus() == this.sellList) {
				this.sellList.toggleMode();
			} else {
				this.buyList.toggleMode();
			}
			this.closeDialog();
		} else if (command.equals("整理")) {
			// Asks the server to sort the inventory, then refreshes the focused grid's selection.
			this.actionHandler.send(PacketBuilder.encodeByte245((byte)1), false);
			((ItemGrid)this.getFocus()).updateSelection();
		} else if (command.equals("卖出") && item != null) {
			this.actionHandler.send(PacketBuilder.buildNameIntPacket(this.shop.getName(), index), false);
			((ItemGrid)this.getFocus()).updateSelection();
		}

	}

	/**
	 * Returns true for restricted rows: priced rows whose isVisible is false, items whose
	 * StageCondition fails or has value 0, and MenuEntry items above the player's level.
	 */
	public final boolean canApply(TimerState entry) {
		if (entry instanceof PriceInfo) {
			if (((PriceInfo)entry).isVisible()) {
				return false;
			} else {
				return true;
			}
		}
		Item item;
		if ((item = Registry.instance.find(entry.timestamp)) instanceof StageCondition) {
			if (((StageCondition)item).check() && ((StageCondition)item).getValue() != 0) {
				return false;
			} else {
				return true;
			}
		} else if (item instanceof MenuEntry) {
			return App.getInstance().getPlayer().getLevel() < ((MenuEntry)item).getSortOrder();
		} else {
			return false;
		}
	}
}
