/*
 * Sends typed text for a fixed index when action 0 is pressed, then clears the owner's overlay on
 * any action. The text comes from the owner's choice field when one exists, otherwise from its
 * input field.
 */
package module;

import unnamed.ButtonWidget;
import unnamed.ClickListener;
import unnamed.Component;
import unnamed.PacketBuilder;

/**
 * 选择处理类
 * 负责处理输入确认按钮的点击事件
 * 
 */
final class SelectionHandler implements ClickListener {
    /** 索引 */
    private final int index;
    /** 游戏状态引用 */
    private final PlayingModule owner;
    
    /**
     * 创建选择处理
     * 
     * @param owner 游戏状态引用
     * @param index 索引
     */
    SelectionHandler(PlayingModule owner, int index) {
        super();
        this.owner = owner;
        this.index = index;
    }
    
    /**
     * 处理点击事件
     * 确认时把输入的文本发送给服务器
     * 
     * @param comp 被点击的组件
     */
    public final void handleEvent(Component comp) {
        ButtonWidget btn = (ButtonWidget)comp;
        if (btn.getActionId() == 0) {
            // 优先使用选择框的文本，否则使用输入框的文本
            String txt = null;
            // The choice field wins whenever it is non-null; the input field is read only when
            // there is no choice field, and its text may be null.
            if (PlayingModule.getChoiceField(owner) != null) {
                txt = PlayingModule.getChoiceField(owner).getText();
            } else {
                txt = PlayingModule.getInputField(owner).getText();
            }
            PlayingModule.getCanvas(owner).setTransition(PacketBuilder.buildIntStringPacket(this.index, txt), false);
        }
        owner.clearOverlay();
    }
}
