/*
 * Loads a game map off the UI thread, reporting progress on the owner's status panel. It reads the
 * stored tile block into the map, loads extra images, and collects the land and building image ids
 * the map needs, storing their expected counts on the owner. If none are needed it enters the game
 * at once; otherwise it requests both id lists from the server and leaves. Any failure is reported
 * with the last stage reached, and the player is sent back to the login screen.
 */
package module;

import unnamed.GameMap;
import unnamed.ImageManager;
import unnamed.PacketBuilder;
import unnamed.ResourcePack;
import unnamed.RmsStore;
import unnamed.UiHelper;

/**
 * 游戏地图创建线程
 * 负责异步创建游戏地图并加载相关资源
 * 
 */
final class CreateGameMapThread extends Thread {
    /** 游戏状态对象 */
    private final PlayingModule owner;
    
    /**
     * 创建游戏地图创建线程
     * 
     * @param owner 游戏状态对象
     */
    CreateGameMapThread(PlayingModule owner) {
        super();
        this.owner = owner;
    }
    
    /**
     * 线程执行方法
     * 执行地图创建和资源加载逻辑
     */
    public final void run() {
        // n records the last stage reached and is appended to "createGameMap" in the bug report,
        // so a report ending in 5 means the failure came after the land ids were collected.
        int n = 0;
        try {
            GameMap gmap = PlayingModule.getGameData(owner).getScreen();
            n = 2;
            PlayingModule.getStatusPanelOf(owner).setText("B\u1ea3n \u0111\u1ed3 d\u1eef li\u1ec7u kh\u1edfi t\u1ea1o");
            short[] ids;
            // The tile block is read from the store under the id that PatchScreen.mapPatchId gives
            // for 5.
            byte[] data = RmsStore.loadBlock(PatchScreen.mapPatchId((byte)5));
            PlayingModule.getStatusPanelOf(owner).incrementProgress();
            // 加载原图块数据
            gmap.loadTiles(ResourcePack.instance, data, false);
            PlayingModule.getStatusPanelOf(owner).incrementProgress();
            n = 4;
            // 加载额外图像
            ImageManager.INSTANCE.loadExtraImages(PlayingModule.getStatusPanelOf(owner));
            n = 41;
            PlayingModule.getStatusPanelOf(owner).setText("Ki\u1ec3m tra h\u00ecnh \u1ea3nh b\u1ec1 m\u1eb7t");
            // 获取可见的图像ID列表
            ids = ImageManager.INSTANCE.getVisibleIds(gmap, PlayingModule.getStatusPanelOf(owner));
            n = 5;
            // 重置地图图像计数器
            PlayingModule.resetLandImageCount(owner, 0);
            // 设置地图图像预期数量
            PlayingModule.setExpectedLandImages(owner, ids.length);
            PlayingModule.getStatusPanelOf(owner).setText("Ki\u1ec3m tra c\u00e1c t\u00ednh n\u0103ng b\u1ec1 m\u1eb7t h\u00ecnh \u1ea3nh");
            // 获取过滤后的建筑图像ID列表
            short[] iids = ImageManager.INSTANCE.getVisibleIdsFiltered(gmap, false, PlayingModule.getStatusPanelOf(owner));
            n = 7;
            // 重置建筑图像计数器
            PlayingModule.resetBuildingImageCount(owner, 0);
            // 设置建筑图像预期数量
            PlayingModule.setExpectedBuildingImages(owner, iids.length);
            // With no land or building images needed, the game is entered directly and no request
            // is sent.
            if (PlayingModule.getExpectedLandImages(owner) == 0 && PlayingModule.getExpectedBuildingImages(owner) == 0) {
                n = 8;
                owner.enterGame();
                n = 11;
                return;
            }
            n = 9;
            PlayingModule.getStatusPanelOf(owner).setText("C\u1eadp nh\u1eadt b\u1ea3n \u0111\u1ed3 h\u00ecnh \u1ea3nh");
            PlayingModule.getStatusPanelOf(owner).setStep(3);
            // The shift binds after the addition, so the maximum is twice the total: 3 land and 2
            // building ids give 10.
            PlayingModule.getStatusPanelOf(owner).setMaxProgress(PlayingModule.getExpectedLandImages(owner) + PlayingModule.getExpectedBuildingImages(owner) << 1);
            // Each request is sent only for a non-empty list, with type 7 for land and type 8 for
            // buildings.
            if (PlayingModule.getExpectedLandImages(owner) > 0) {
                // 请求地图图像
                PlayingModule.getCanvas(owner).setTransition(PacketBuilder.encodeByteShortArray((byte)7, ids), false);
            }
            n = 10;
            if (PlayingModule.getExpectedBuildingImages(owner) > 0) {
                // 请求建筑图像
                PlayingModule.getCanvas(owner).setTransition(PacketBuilder.encodeByteShortArray((byte)8, iids), false);
            }
            return;
        } catch (Throwable t) {
            t.printStackTrace();
            // The report joins the exception class, its message and the stage tag with "@@".
            UiHelper.reportBug(t.getClass().getName() + "@@" + t.getMessage() + "@@" + "createGameMap" + n, GameControl.platform, "WDD176x208", "1.33");
            // Any Throwable, errors included, ends loading and returns the player to the login
            // screen.
            PlayingModule.showLoginScreenFrom(owner, true);
            return;
        }
    }
}
