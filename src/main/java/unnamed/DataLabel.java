/*
 * Paints a label whose content is pulled from an ItemSource2 on each repaint. If the source gives
 * an icon, the icon is drawn; otherwise the source's text, wrapped in prefix and suffix, is drawn
 * in the window style's text colour. Any failure during painting is caught and logged, so the
 * label draws nothing instead of throwing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DataLabel extends TextWidget {
   private ItemSource2 dataSource;
   private String suffix = null;
   private String prefix = "";

   public DataLabel() {
      super("");
      // The field starts as null, so this line is what lets the null check before drawing pass for
      // labels built here.
      this.suffix = "";
   }

   public final void setDataSource(ItemSource2 dataSource) {
      this.dataSource = dataSource;
   }

   protected final void paint(Graphics graphics, Window owner) {
      // tracks how far painting got, reported if it fails
      int step = 0;

      Image icon;
      try {
         if(this.dataSource == null) {
            return;
         }

         step = 1;
         // An icon takes priority: the text branch runs only when getIcon(null) returns null.
         if((icon = this.dataSource.getIcon(null)) == null) {
            step = 2;
            // The last argument picks colour variant 0 while the label is visible in the tree and
            // 1 otherwise.
            TextLayout tileSet = ResourceManager.getInstance().getTextColor(this.getWindow().getStyle(), 0, this.isVisibleInTree()?0:1);
            step = 3;
            String text = this.dataSource.getLabel(this);
            step = 4;
            // Missing text or no layout for the style means nothing is drawn, not an error.
            if(text != null && tileSet != null && this.prefix != null && this.suffix != null) {
               step = 5;
               tileSet.drawAligned(graphics, (new StringBuffer()).append(this.prefix).append(text).append(this.suffix).toString(), 0, 0, this.getWidth(), this.getHeight(), this.align);
               return;
            }

            return;
         }

         step = 6;
         graphics.drawImage(icon, 0, 0, this.align);
         return;
      } catch (Throwable e) {
         Throwable cause = e;
         // With no owner the path part is empty, e.g. "LabelOfData:3," when getLabel threw.
         Clock.log(e, "LabelOfData:" + step + "," + (owner != null?owner.getPath():""));
         return;
      }
   }
}
