/*
 * Handles the buttons of a text input panel. Action 0 sends the panel's text when it holds
 * anything besides whitespace and then closes the stored screen. Any other button closes the
 * window that owns the pressed button. Components that are not buttons are ignored.
 */
package module;

import unnamed.ButtonWidget;
import unnamed.ClickListener;
import unnamed.Component;
import unnamed.PacketBuilder;
import unnamed.TextInputPanel;
import unnamed.Window2;

/**
 * 文本提交处理类
 * 负责处理文本输入框的确认和取消事件
 * 
 */
final class TextSubmitHandler implements ClickListener {
    /** 游戏状态引用 */
    private final PlayingModule owner;
    /** 文本输入面板 */
    private final TextInputPanel text;
    /** 窗口引用 */
    private final Window2 screen;
    
    /**
     * 创建文本提交处理
     * 
     * @param owner 游戏状态引用
     * @param text 文本输入面板
     * @param screen 窗口引用
     */
    TextSubmitHandler(PlayingModule owner, TextInputPanel text, Window2 screen) {
        super();
        this.owner = owner;
        this.text = text;
        this.screen = screen;
    }
    
    /**
     * 处理点击事件
     * 根据用户操作发送输入结果给服务器
     * 
     * @param source 被点击的组件
     */
    public final void handleEvent(Component source) {
        if (source instanceof ButtonWidget) {
            ButtonWidget btn = (ButtonWidget)source;
            if (btn.getActionId() == 0) {
                String text = null;
                // 文本非空时发送给服务器
                if (this.text.getText() != null && (text = this.text.getText().trim()).length() > 0) {
                    PlayingModule.getCanvas(owner).setTransition(PacketBuilder.buildStringPacket(this.text.getText()), false);
                }
                // On confirm, the window passed in at construction is closed, not the button's own
                // window as on the cancel path.
                this.screen.back();
            } else {
                source.getWindow().back();
            }
        }
    }
}
