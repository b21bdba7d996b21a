package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * One of the player's own exchange orders: type 0 sells and 1 buys phôi, count is the amount
 * already traded, status 1 cancelled / 2 partly traded / 3 fully traded, lastEdit the time text.
 * The row shows type, unit price and amount under the table headers.
 */
public final class OfferEntry implements Renderable2 {
	public long id;
	public int price;
	public int amount;
	public int count;
	public byte status;
	public byte type;
	public String lastEdit;

	public OfferEntry(long id, int price, int amount, int count, byte status, byte type, String lastEdit) {
		this.id = id;
		this.price = price;
		this.amount = amount;
		this.count = count;
		this.status = status;
		this.type = type;
		this.lastEdit = lastEdit;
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
		// Centres the text vertically: with height 20 and a 14-pixel font, textY is y + 3.
		int textY = y + (height - font.getHeight()) / 2;
		// Same columns as the headers: each value is centred at a quarter of the list's width, which
		// is the row's width plus its margin x on both sides.
		int column = (width + 2 * x) / 4;
		// Cancelled orders (status 1) are drawn grey; every other status is drawn white.
		graphics.setColor(status == 1 ? 8421504 : 16777215);
		// Anchor 17 is HCENTER | TOP, so each column position is the text's centre. 卖 marks type 0
		// (sell), and 买 marks every other type.
		graphics.drawString(type == 0 ? "卖" : "买", column, textY, 17);
		graphics.drawString(Integer.toString(price), column * 2, textY, 17);
		graphics.drawString(Integer.toString(amount), column * 3, textY, 17);
	}
}
