/*
 * Handles confirming a named request. Action 0 sends a packet made of an empty string, the stored
 * name and true, and any other action sends nothing. The owner's overlay is cleared in both cases.
 */
package module;

import unnamed.ButtonWidget;
import unnamed.ClickListener;
import unnamed.Component;
import unnamed.PacketBuilder;

/**
 * 名称确认处理类
 * 负责处理带名称的确认按钮点击事件
 * 
 */
final class NameInputHandler implements ClickListener {
    /** 名称 */
    private final String name;
    /** 游戏状态引用 */
    private final PlayingModule owner;

    /**
     * 创建名称确认处理
     * 
     * @param owner 游戏状态引用
     * @param name 名称
     */
    NameInputHandler(PlayingModule owner, String name) {
        super();
        this.owner = owner;
        this.name = name;
    }

    /**
     * 处理点击事件
     * 确认时发送名称给服务器
     * 
     * @param comp 被点击的组件
     */
    public final void handleEvent(Component comp) {
        ButtonWidget btn = (ButtonWidget)comp;
        // Only action 0 sends; the stored name is fixed when the handler is created.
        if (btn.getActionId() == 0) {
            // 发送名称给服务器
            PlayingModule.getCanvas(owner).setTransition(PacketBuilder.buildTwoStringBooleanPacket("", this.name, true), false);
        }
        owner.clearOverlay();
    }
}
