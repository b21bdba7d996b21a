/*
 * Sends the pressed button's action id as a byte, together with a fixed index, through
 * encodeByteInt, then closes that button's window.
 */
package module;

import unnamed.ButtonWidget;
import unnamed.ClickListener;
import unnamed.Component;
import unnamed.PacketBuilder;

/**
 * 字节发送处理类
 * 负责处理字节发送的按钮点击事件
 * 
 */
final class ByteSendHandler implements ClickListener {
    /** 数据索引 */
    private final int index;
    /** 游戏状态引用 */
    private final PlayingModule owner;

    /**
     * 创建字节发送处理
     *
     * @param owner 游戏状态引用
     * @param index 数据索引
     */
    ByteSendHandler(PlayingModule owner, int index) {
        super();
        this.owner = owner;
        this.index = index;
    }

    /**
     * 处理点击事件
     * 发送字节结果给服务器
     * 
     * @param comp 被点击的组件
     */
    public final void handleEvent(Component comp) {
        ButtonWidget btn = (ButtonWidget)comp;
        // Only the low 8 bits of the action id survive the cast, so an id of 256 is sent as 0.
        byte val = (byte)btn.getActionId();
        // 发送字节结果给服务器
        PlayingModule.getCanvas(owner).setTransition(PacketBuilder.encodeByteInt(val, this.index), false);
        comp.getWindow().back();
    }
}
