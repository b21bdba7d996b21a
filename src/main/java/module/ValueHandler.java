package module;

import unnamed.ButtonWidget;
import unnamed.ClickListener;
import unnamed.Component;
import unnamed.PacketBuilder;

/**
 * 值处理类
 * 负责处理数值选择界面的按钮点击事件
 * 
 */
final class ValueHandler implements ClickListener {
    /** 索引 */
    private final int index;
    /** 游戏状态引用 */
    private final PlayingModule owner;
    
    /**
     * 创建值处理
     * 
     * @param owner 游戏状态引用
     * @param index 索引
     */
    ValueHandler(PlayingModule owner, int index) {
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
        // 发送选择结果给服务器
        PlayingModule.getCanvas(owner).setTransition(PacketBuilder.buildIntIntIntPacket(-1, this.index, b.getActionId()), false);
        // The window closes right after the send, one choice per dialog.
        b.getWindow().back();
    }
}
