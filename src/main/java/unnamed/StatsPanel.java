/*
 * Shows four stats of a player as icon-and-value rows in a panel 115 pixels high and as wide as
 * the screen. The row of statLayout chosen by getStatSet() lists stat ids. Each id picks both an
 * icon cell in the property image and the getter whose value is printed. Ids 4, 6 and 9 get a "%"
 * suffix. A negative value stops the painting.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 属性面板。
 * 按属性组显示角色的属性图标和数值。
 */
public final class StatsPanel extends Component {
    /** 玩家对象 */
    private Player2 pet;
    /** 属性图标 */
    private Image propertyIcon = null;
    /** 属性显示布局表 */
    private int[][] statLayout = new int[][]{new int[]{0, 1, 2, 3, 4}, new int[]{0, 5, 4, 6, 7}, new int[]{0, 5, 4, 6, 7}, new int[]{0, 8, 9, 3, 4}, new int[]{0, 5, 1, 3, 4}};

    /**
     * 构造属性面板。
     * @param player 玩家对象
     */
    public StatsPanel(Player2 player) {
        pet = player;
        setHeight(115);
        setWidth(Window.getScreen().getWidth());
        propertyIcon = ImageManager.loadImage("/ui/playproperty.png");
    }

    /**
     * 绘制属性面板。
     * @param g 图形上下文
     * @param widget 所属窗口
     */
    protected final void paint(Graphics g, Window widget) {
        for (int i = 0; i < 4; i++) {
            // Only the first four ids of each five-entry layout row are drawn. getStatSet() must
            // be 0 to 4 to index statLayout. The icon source x is id × 23 in 23×11 cells, so id 5
            // reads from x 115. Rows are 18 pixels apart.
            ImageManager.drawImageClipped(propertyIcon, g, statLayout[pet.getStatSet()][i] * 23, 0, 23, 11, 0, 0 + i * 18);
            String extra = ": ";
            String suffix = null;
            int value = 0;
            switch (statLayout[pet.getStatSet()][i]) {
                case 0:
                    value = pet.getAttack();
                    break;
                case 1:
                    value = pet.getDefense();
                    break;
                case 2:
                    value = pet.getSpeedStat();
                    break;
                case 3:
                    value = pet.getLuck();
                    break;
                case 4:
                    value = pet.getHitChance();
                    suffix = "%";
                    break;
                case 5:
                    value = pet.getMagic();
                    break;
                case 6:
                    value = pet.getDodgeChance();
                    suffix = "%";
                    break;
                case 7:
                    value = pet.getLevelStat();
                    break;
                case 8:
                    value = pet.getWeight();
                    break;
                case 9:
                    value = pet.getCritChance();
                    suffix = "%";
                    break;
            }
            // A negative value returns from paint, so that row and every row below it are left
            // undrawn.
            if (value < 0) {
                return;
            }
            // For example, a hit chance of 37 gives ": 37%", placed at x 24, just past the
            // 23-pixel icon.
            String text = new StringBuffer().append(extra).append(value).toString();
            if (suffix != null) {
                text = new StringBuffer().append(text).append(suffix).toString();
            }
            ResourceManager.getInstance().getColor(1).drawAligned(g, text, 24, 2 + i * 18, 5, 8, 20);
        }
    }


}
