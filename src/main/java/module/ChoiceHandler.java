/*
 * Answers a two-way prompt for a fixed index. Action 0 sends byte 0, and any other action id sends
 * byte 1 and then resets the owner's game data; the window closes either way.
 */
package module;

import unnamed.ClickListener;
import unnamed.Component;
import unnamed.ButtonWidget;
import unnamed.PacketBuilder;

/**
 * 选择处理类
 * 负责处理二选一按钮的点击事件
 * 
 */
final class ChoiceHandler implements ClickListener {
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
    ChoiceHandler(PlayingModule owner, int index) {
        super();
        this.owner = owner;
        this.index = index;
    }
    
    /**
     * 处理点击事件
     * 发送选择结果给服务器
     * 
     * @param comp 被点击的组件
     */
    public final void handleEvent(Component comp) {
        ButtonWidget btn = (ButtonWidget)comp;
        if (btn.getActionId() == 0) {
            // 发送选择结果给服务器
            PlayingModule.getCanvas(owner).setTransition(PacketBuilder.buildByteIntPacket((byte)0, this.index), false);
        } else {
            // 发送选择结果给服务器并重置游戏数据
            PlayingModule.getCanvas(owner).setTransition(PacketBuilder.buildByteIntPacket((byte)1, this.index), false);
            // The reset follows the queued packet, the same order GameStartTask uses for this
            // byte-1 packet.
            PlayingModule.getGameData(owner).reset();
        }
        comp.getWindow().back();
    }
}
