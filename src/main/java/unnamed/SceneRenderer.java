package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 场景渲染器接口。
 * 定义场景中各种元素的渲染方法。
 */
public interface SceneRenderer {

    /**
     * 绘制瓦片。
     * @param item 渲染项
     * @param g 图形上下文
     * @param screenX 屏幕X坐标
     * @param screenY 屏幕Y坐标
     * @param bufferWidth 缓冲区宽度
     * @param bufferHeight 缓冲区高度
     */
    void drawTile(Bounded item, Graphics g, int screenX, int screenY, int bufferWidth, int bufferHeight);

    /**
     * 绘制精灵。
     * @param item 渲染项
     * @param g 图形上下文
     * @param screenX 屏幕X坐标
     * @param screenY 屏幕Y坐标
     * @param bufferWidth 缓冲区宽度
     * @param bufferHeight 缓冲区高度
     */
    void drawSprite(Bounded item, Graphics g, int screenX, int screenY, int bufferWidth, int bufferHeight);

    /**
     * 绘制覆盖层。
     * @param item 渲染项
     * @param g 图形上下文
     * @param offsetX 偏移X坐标
     * @param offsetY 偏移Y坐标
     * @param alpha 第五个参数
     * @param clipRect 第六个参数
     */
    void drawOverlay(Bounded item, Graphics g, int offsetX, int offsetY, int alpha, int clipRect);

    /**
     * 绘制整个屏幕。
     * @param canvas 画布对象
     * @param g 图形上下文
     */
    void drawScreen(SpriteBase canvas, Graphics g);

    /**
     * 获取可渲染对象。
     * @param id 对象标识
     * @return 可渲染对象
     */
    Animation getRenderable(int id);
}
