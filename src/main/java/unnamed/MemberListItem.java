/*
 * Draws one row per team member in a list: a focus background tile when focused, the member's
 * avatar, then the display name with an optional bracketed note. The note holds a fixed label for
 * role 2 and, for anyone but the local player, a position in screen-sized units. Text is black on
 * the focused tile and white otherwise. On the focused row, text too wide for the space scrolls
 * left 4 pixels per paint and wraps around, using the inherited textScrollOffset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 队伍成员列表项组件。
 * 显示队伍成员的头像、名称和位置信息。
 */
public final class MemberListItem extends ListViewer {
    /**
     * 构造队伍列表项。
     * @param x 组件X坐标（未使用）
     * @param y 组件Y坐标（未使用）
     * @param width 组件宽度
     * @param height 组件高度
     * @param clickListener 点击事件监听器
     */
    public MemberListItem(int x, int y, int width, int height, ClickListener clickListener) {
        // The x and y arguments are ignored; the list is always placed at 8, 40.
        super(8, 40, width, height, clickListener);
        // Row height is the avatar image height plus 2, so the avatar drawn at y + 1 has one spare
        // pixel above and below.
        itemHeight = ImageLib.puding0Image.getHeight() + 2;
    }

    /**
     * 绘制列表项。
     * @param item 成员数据
     * @param g 图形上下文
     * @param x X坐标
     * @param y Y坐标
     * @param isFocused 是否获得焦点
     * @param widget 所属窗口
     */
    protected final void paintItem(Object item, Graphics g, int x, int y, boolean isFocused, Window widget) {
        Player2 player = (Player2) item;
        if (isFocused) {
            ResourceManager.getInstance().getTile(widget.getStyle(), 1, 0).paintAt(4, y, itemWidth, itemHeight, g);
        }
        UiHelper.drawAvatar(g, 4, y + 1, player);
        int textX = 4 + (ImageLib.puding0Image.getWidth() + 4);
        g.setColor(0);
        String text = "";
        if (player.getRole() == 2) {
            text = new StringBuffer().append(text).append("Đội trưởng").toString();
        }
        // The local player gets no position. Others show their coordinates divided by the screen
        // size, so x = 480 on a 240-wide screen shows 2. The name is left out when name2 matches
        // the local player's.
        if (App.getInstance().getPlayer() != player) {
            if (App.getInstance().getPlayer().getName2().equals(player.getName2())) {
                text = new StringBuffer().append(text).append(player.getX() / App.getInstance().getScreen().getWidth()).append(",").append(player.getY() / App.getInstance().getScreen().getHeight()).toString();
            } else {
                text = new StringBuffer().append(text).append(player.getName2()).append(" ").append(player.getX() / App.getInstance().getScreen().getWidth()).append(",").append(player.getY() / App.getInstance().getScreen().getHeight()).toString();
            }
        }
        String text2;
        // Gives "Name" when the note is empty, otherwise "Name(note)".
        if (text.length() == 0) {
            text2 = player.getDisplayName();
        } else {
            text2 = new StringBuffer().append(player.getDisplayName()).append("(").append(text).append(")").toString();
        }
        g.setColor(isFocused ? 0 : 16777215);
        if (isFocused) {
            // 文本过长时滚动显示
            int width;
            // The offset is reset to 0 once the text fits. Otherwise, after the text's right end
            // passes the left edge (offset + width < 0), it restarts at the right edge of the text
            // area.
            if ((width = Fonts.font.stringWidth(text2)) > getInnerWidth() - textX) {
                textScrollOffset -= 4;
                if (textScrollOffset + width < 0) {
                    textScrollOffset = getInnerWidth() - textX;
                }
            } else {
                textScrollOffset = 0;
            }
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();
            // Text is drawn only when the clip meets the text area; the saved clip is restored
            // afterwards. The vertical offset is (itemHeight - lineHeight) >> 1, with subtraction
            // before the shift, so 26 and 14 give 6.
            if (ImageManager.setClipIntersection(g, textX, y + (itemHeight - Fonts.lineHeight >> 1), getInnerWidth() - textX, Fonts.lineHeight, clipX, clipY, clipWidth, clipHeight)) {
                g.drawString(text2, textX + textScrollOffset, y + (itemHeight - Fonts.lineHeight >> 1), 20);
                g.setClip(clipX, clipY, clipWidth, clipHeight);
            }
            return;
        }
        // Anchor 20 is TOP | LEFT, so the text's top-left corner sits at the given point.
        g.drawString(text2, textX, y + (itemHeight - Fonts.lineHeight >> 1), 20);
    }
}
