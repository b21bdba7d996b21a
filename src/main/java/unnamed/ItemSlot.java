/*
 * Holds one inventory slot: an object id, an icon index and a name that keys the cooldown lookups.
 * onSelect resolves the id through the registry and, for a MenuEntry, asks the camera whether the
 * item can be used now. A refusal is shown as floating text; otherwise a raw notification with the
 * slot index may be sent. draw paints the frame, the icon, a stack count and any running cooldown.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemSlot extends Renderable {
	
	public final void onSelect(GameHost engine, int id) {
		Player2 player = App.getInstance().getPlayer();
		Item item = Registry.instance.find(objectId);
		if (player != null && item != null && item instanceof MenuEntry) {
			MenuEntry entry = (MenuEntry) item;
			String text;
			// a non-null result is the reason the item cannot be used now
			if ( (text = App.getInstance().camera.tryUseItem(player, entry)) != null) {
				player.getStats().add(new BounceAnimator(text, 0xffffff));
			} else {
				NamedValue2 item2;
				// The notification goes out only when the camera has no entry under this title, or
				// that entry's type or count is zero or below.
				if ( (item2 = App.getInstance().camera.findEntry(entry.getTitle())) == null || item2.getType() <= 0 || item2.getCount() <= 0) {
					player.notifyRaw((byte) 0, (short) player.getStatsMain().findSlot(entry.getItemId(), entry.getName()), player.getFlags());
				}
			}
		}
	}
	public ItemSlot(MenuEntry invItem) {
		// Passes the entry's stack count as the icon index and its title as the name.
		this(invItem.getItemId(), invItem.getStackCount(), invItem.getTitle());
	}
	public ItemSlot(long objectId, int iconIndex, String name) {
		this.objectId = objectId;
		this.iconIndex = iconIndex;
		this.spriteName = name;
	}
	
	public final int getIconIndex() {
		return iconIndex;
	}
	
	public final void draw(Graphics g, int x, int y) {
		UiHelper.drawLogo(g, x, y);
		Image image;
		if ((image = ImageManager.INSTANCE.getRecordImage(iconIndex)) != null) {
			g.drawImage(image, x, y, 3);
		}
		Item item;
		if ( (item = Registry.instance.find(objectId)) != null && item.isStackable()) {
			int count = App.getInstance().getPlayer().getStatsMain().countItem(item.getName());
			// Stackable items show the player's total count of that item name, not a per-slot
			// amount.
			ResourceManager.getInstance().getColor(3).drawAligned(g, Integer.toString(count), x - 9, y, 18, 9, 40);
		}
		Camera camera;
		long[] data;
		// The countdown is drawn only while the name is cooling down and a range is returned;
		// data[0] and data[1] go straight to drawCountdown.
		if ( (camera = App.getInstance().camera).isCoolingDown(spriteName) && (data = camera.getCooldownRange(spriteName)) != null) {
		    UiHelper.drawCountdown(g, x - 6, y - 6, data[0], data[1]);
		}
	    
	}
	public final long objectId;
	public final int iconIndex;
	public final String spriteName;
	public ValueStream owner;
}
