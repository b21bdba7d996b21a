/*
 * Runnable that sends byte 1 with a fixed index and then resets the owner's game data. This is the
 * same packet and reset that ChoiceHandler performs for a non-zero button.
 */
package module;

import unnamed.PacketBuilder;

/**
 * 发送确认数据包并重置游戏数据的任务
 * 
 */
final class GameStartTask implements Runnable {
    /** 索引 */
    private final int index;
    /** 游戏状态引用 */
    private final PlayingModule owner;
    
    /**
     * 创建任务
     * 
     * @param owner 游戏状态引用
     * @param index 索引
     */
    GameStartTask(PlayingModule owner, int index) {
        super();
        this.owner = owner;
        this.index = index;
    }
    
    /**
     * 执行任务
     * 发送数据包后重置游戏数据
     */
    public final void run() {
        // The packet is queued before the reset.
        PlayingModule.getCanvas(owner).setTransition(PacketBuilder.buildByteIntPacket((byte)1, this.index), false);
        PlayingModule.getGameData(owner).reset();
    }
}
