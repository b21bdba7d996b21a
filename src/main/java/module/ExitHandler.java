/*
 * Sends one of two requests from a button press and then clears the owner's overlay. Action 0
 * sends a packet carrying the stored player's id, and action 1 sends an empty-name packet.
 */
package module;

import unnamed.ButtonWidget;
import unnamed.ClickListener;
import unnamed.Component;
import unnamed.PacketBuilder;
import unnamed.Player2;

/**
 * 玩家操作处理类
 * 根据按钮动作向服务器发送请求，然后重置状态
 * 
 */
final class ExitHandler implements ClickListener {
    /** 游戏状态引用 */
    private final PlayingModule owner;
    /** 玩家信息对象 */
    private final Player2 session;

    /**
     * 创建处理对象
     * 
     * @param owner 游戏状态引用
     * @param session 玩家信息
     */
    ExitHandler(PlayingModule owner, Player2 session) {
        super();
        this.owner = owner;
        this.session = session;
    }

    /**
     * 处理点击事件
     * 
     * @param comp 被点击的组件
     */
    public final void handleEvent(Component comp) {
        ButtonWidget btn = (ButtonWidget)comp;
        // Action ids other than 0 and 1 send nothing, but the overlay is still cleared below.
        switch (btn.getActionId()) {
            case 0:
                // 发送带玩家ID的请求
                PlayingModule.getCanvas(owner).setTransition(PacketBuilder.buildIdPacket(this.session.getId()), false);
                break;
            case 1:
                // 发送空名称请求
                PlayingModule.getCanvas(owner).setTransition(PacketBuilder.buildNamePacket(""), false);
        }
        // Runs for every action id, so the overlay closes whether or not a packet was sent.
        owner.clearOverlay();
    }
}
