/*
 * Loads the world map off the UI thread. It reads the stored tile block into the world map, clears
 * the received counters for land and buildings, and sets the expected counts from the id lists it
 * collects. When the counts already match, it loads the current map by name; otherwise it requests
 * the missing images and leaves. Failures are reported with the stage reached, and the player
 * returns to the login screen.
 */
package module;

import unnamed.ImageManager;
import unnamed.PacketBuilder;
import unnamed.ResourcePack;
import unnamed.RmsStore;
import unnamed.UiHelper;

/**
 * 世界地图创建线程
 * 负责异步创建世界地图并加载相关资源
 * 
 */
final class CreateWorldMapThread extends Thread {
    /** 游戏状态对象 */
    private final PlayingModule owner;
    
    /**
     * 创建世界地图创建线程
     * 
     * @param owner 游戏状态对象
     */
    CreateWorldMapThread(PlayingModule owner) {
        super();
        this.owner = owner;
    }
    
    /**
     * 线程执行方法
     * 执行世界地图创建和资源加载逻辑
     */
    public final void run() {
        int n = 0;
        try {
            short[] ids;
            // 加载世界地图块数据
            PlayingModule.getWorldMap(owner).loadTiles(ResourcePack.instance, RmsStore.loadBlock(PatchScreen.mapPatchId((byte)5)), true);
            n = 1;
            PlayingModule.getStatusPanelOf(owner).incrementProgress();
            // 重置世界地图建筑计数器和陆地计数器
            PlayingModule.resetWorldBuildingCount(owner, 0);
            PlayingModule.resetWorldLandCount(owner, 0);
            // 获取世界地图块ID列表
            ids = ImageManager.INSTANCE.excludeLocked(PlayingModule.getWorldMap(owner));
            n = 2;
            // 获取世界地图建筑ID列表
            short[] iids = ImageManager.INSTANCE.getVisibleIdsFiltered(PlayingModule.getWorldMap(owner), true, PlayingModule.getStatusPanelOf(owner));
            n = 3;
            PlayingModule.setWorldLandExpected(owner, ids.length);
            PlayingModule.setWorldBuildingExpected(owner, iids.length);
            // The map loads directly only when both received counts match their expected counts.
            if (PlayingModule.getWorldLandReceived(owner) == PlayingModule.getWorldLandExpected(owner)
                    && PlayingModule.getWorldBuildingReceived(owner) == PlayingModule.getWorldBuildingExpected(owner)) {
                n = 4;
                PlayingModule.loadMapByName(owner, PlayingModule.getCurrentMapName(owner));
                n = 41;
                return;
            }
            n = 5;
            PlayingModule.getStatusPanelOf(owner).setText("B\u1ea3n \u0111\u1ed3 th\u1ebf gi\u1edbi h\u00ecnh \u1ea3nh \u0111ang \u0111\u01b0\u1ee3c c\u1eadp nh\u1eadt");
            PlayingModule.getStatusPanelOf(owner).setStep(1);
            // The shift binds after the addition, giving twice the total: 4 land and 1 building id
            // give 10.
            PlayingModule.getStatusPanelOf(owner).setMaxProgress(PlayingModule.getWorldLandExpected(owner) + PlayingModule.getWorldBuildingExpected(owner) << 1);
            n = 6;
            // World requests use types 107 and 108 and are each sent only for a non-empty list.
            if (PlayingModule.getWorldLandExpected(owner) > 0) {
                // 请求世界地图块
                PlayingModule.getCanvas(owner).setTransition(PacketBuilder.encodeByteShortArray((byte)107, ids), false);
            }
            if (PlayingModule.getWorldBuildingExpected(owner) > 0) {
                // 请求世界地图建筑
                PlayingModule.getCanvas(owner).setTransition(PacketBuilder.encodeByteShortArray((byte)108, iids), false);
            }
            return;
        } catch (Throwable t) {
            t.printStackTrace();
            // Tagged "createWorldMap" plus the stage number, in the same "@@"-joined format as the
            // game-map thread.
            UiHelper.reportBug(t.getClass().getName() + "@@" + t.getMessage() + "@@" + "createWorldMap" + n, GameControl.platform, "WDD176x208", "1.33");
            PlayingModule.showLoginScreenFrom(owner, true);
            return;
        }
    }
}
