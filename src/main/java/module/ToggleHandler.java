/*
 * Answers a yes/no prompt. It sends true for action 0 and false for any other action, each paired
 * with the owner's guildInviter, and then closes the button's window.
 */
package module;

import unnamed.ButtonWidget;
import unnamed.ClickListener;
import unnamed.Component;
import unnamed.PacketBuilder;

/**
 * 切换处理类
 * 负责处理是/否选项的点击事件
 * 
 */
final class ToggleHandler implements ClickListener {
    /** 游戏状态引用 */
    private final PlayingModule owner;
    
    /**
     * 创建切换处理
     * 
     * @param owner 游戏状态引用
     */
    ToggleHandler(PlayingModule owner) {
        super();
        this.owner = owner;
    }
    
    /**
     * 处理点击事件
     * 发送选择结果给服务器
     * 
     * @param comp 被点击的组件
     */
    public final void handleEvent(Component comp) {
        ButtonWidget btn = (ButtonWidget)comp;
        // Every action id other than 0 counts as a refusal.
        if (btn.getActionId() == 0) {
            // 发送确认包
            PlayingModule.getCanvas(owner).setTransition(PacketBuilder.buildBooleanStringPacket(true, owner.guildInviter), false);
        } else {
            // 发送取消包
            PlayingModule.getCanvas(owner).setTransition(PacketBuilder.buildBooleanStringPacket(false, owner.guildInviter), false);
        }
        comp.getWindow().back();
    }
}
