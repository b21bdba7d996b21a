/*
 * Turns a button press into a one-byte choice sent with a fixed index, then closes the button's
 * window. The choice is the button's action id; the index is set when the handler is built.
 */
package module;

import unnamed.ButtonWidget;
import unnamed.ClickListener;
import unnamed.Component;
import unnamed.Packet;
import unnamed.PacketBuilder;

/**
 * 字节处理类
 * 负责处理字节选择界面的按钮点击事件
 * 
 */
final class ByteHandler implements ClickListener {
    /** 索引 */
    private final int index;
    /** 游戏状态引用 */
    private final PlayingModule owner;
    
    /**
     * 创建字节处理
     * 
     * @param owner 游戏状态引用
     * @param index 索引
     */
    ByteHandler(PlayingModule owner, int index) {
        super();
        this.owner = owner;
        this.index = index;
    }
    
    /**
     * 处理点击事件
     * 发送选择结果给服务器
     * 
     * @param c 被点击的组件
     */
    public final void handleEvent(Component c) {
        ButtonWidget b = (ButtonWidget)c;
        // The cast keeps the low 8 bits, so an action id of 200 goes out as -56.
        byte t = (byte)b.getActionId();
        // 发送选择结果给服务器
        Packet pak = PacketBuilder.buildByteIntChoicePacket(t, this.index);
        PlayingModule.getCanvas(owner).setTransition(pak, false);
        c.getWindow().back();
    }
}
