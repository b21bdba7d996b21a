package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * One auction of the result list: the item on sale, its count, current bid and buy-out price (0
 * when there is none), and the seller. The row shows the name in its quality colour and the
 * current bid right-aligned.
 */
public final class AuctionItem implements Renderable2 {
	public long auctionId;
	public long itemId;
	public int quantity;
	public int currentPrice;
	public int buyItNowPrice;
	public String name;
	public int color;
	public String auctioneer;

	public AuctionItem(long auctionId, long itemId, int quantity, int currentPrice, int buyItNowPrice,
			String name, int level, int color, int type, int remainTime, long sellerId, String auctioneer) {
		this.auctionId = auctionId;
		this.itemId = itemId;
		this.quantity = quantity;
		this.currentPrice = currentPrice;
		this.buyItNowPrice = buyItNowPrice;
		this.name = name;
		this.color = color;
		this.auctioneer = auctioneer;
	}

	/**
	 * The summary shown beside the selected row.
	 */
	public final String describe() {
		StringBuffer text = new StringBuffer().append(name);
		// The count is shown only above 1, as in the row.
		if (quantity > 1) {
			text.append("x").append(quantity);
		}
		text.append("\nGiá hiện tại:").append(currentPrice);
		// The buy-out line appears only when a price is set.
		if (buyItNowPrice > 0) {
			text.append("\nBuy It Now:").append(buyItNowPrice);
		}
		return text.append("\nNgười bán:").append(auctioneer).toString();
	}

	public final void onSelect(Window window) {
	}

	public final void paintRegion(Graphics graphics, int x, int y, int width, int height, boolean selected) {
		graphics.setClip(x, y, width, height);
		if (selected) {
			graphics.setColor(10522509);
			graphics.fillRect(x - 5, y, width, height);
		}
		Font font = graphics.getFont();
		// The price is drawn first, right-aligned (anchor 24). The clip is then narrowed so the
		// name ends 10 px before it: a 120 px row with a 30 px price leaves 80 px for the name.
		String price = Integer.toString(currentPrice);
		int textY = y + (height - font.getHeight()) / 2;
		graphics.setColor(16777215);
		graphics.drawString(price, x + width - 5, textY, 24);
		graphics.setClip(x, y, width - 10 - font.stringWidth(price), height);
		graphics.setColor(UiHelper.colorAt(color));
		graphics.drawString(quantity > 1 ? name + "x" + quantity : name, x, textY, 20);
	}
}
