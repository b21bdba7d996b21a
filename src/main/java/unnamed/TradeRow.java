/*
 * Draws one trade row: a sell or buy label, then price and stock right-aligned in two equal
 * columns. When either number is too wide for its column, both are drawn as one joined string,
 * which scrolls while the row is selected; the scroll position is kept in scrollOffset between
 * paints.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TradeRow implements Renderable2 {
   long price;
   long stock;
   private byte tradeType;
   boolean highlighted = false;
   private int scrollOffset = 30;

   public TradeRow(long price, long stock, byte tradeType) {
      this.price = price;
      this.stock = stock;
      this.tradeType = tradeType;
   }

   public final void onSelect(Window window) {
   }

   public final void paintRegion(Graphics graphics, int x, int y, int width, int height, boolean selected) {
      graphics.setClip(6, y, width, height);
      if (selected) {
         graphics.setColor(10522509);
         graphics.fillRect(1, y, width, height);
      }

      graphics.setColor(this.highlighted ? '\uff00' : 16777215);
      int textY = y + ((height - Fonts.lineHeight) / 2);
      // tradeType 0 shows the sell label, and any other value shows the buy label.
      String label = tradeType == 0 ? "卖" : "买";
      graphics.drawString(label, 6, textY, 20);
      String priceText = Long.toString(this.price);
      String stockText = Long.toString(this.stock);
      Font font = graphics.getFont();
      int textX = 6 + (font.stringWidth(label) + 5);
      // Example: width 200 and a label 12 pixels wide give textX 23 and columns (200 - 23 - 5) / 2
      // = 86 wide.
      int columnWidth = (width - textX - 5) / 2;
      graphics.setClip(textX, y, width - textX, height);
      if (font.stringWidth(priceText) < columnWidth && font.stringWidth(stockText) < columnWidth) {
         // Anchor 24 is TOP|RIGHT, so each number ends at its column's right edge.
         graphics.drawString(priceText, textX + columnWidth, textY, 24);
         graphics.drawString(stockText, textX + columnWidth + columnWidth, textY, 24);
      } else {
         label = priceText + "  " + stockText;
         if (selected) {
            // The helper returns the next scroll offset, which is kept so scrolling continues on
            // the next paint.
            this.scrollOffset = TextLayout.drawScrollingCached(graphics, label, textX, textY, columnWidth + columnWidth, Fonts.lineHeight, 20, this.scrollOffset);
         } else {
            graphics.drawString(label, textX, textY, 20);
         }
      }
   }
}
