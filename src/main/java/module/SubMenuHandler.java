/*
 * Handles picks from the in-game sub-menus by comparing the chosen option's label text against a
 * fixed set of strings. A label opens a nested menu, requests an NPC window, sends one or more
 * packets, opens a window, or does several of these. Nested menus are created with this same
 * handler as listener, so their picks re-enter handleEvent and are matched by label again. A label
 * that matches nothing does nothing.
 */
package module;

import unnamed.MailListWindow;
import unnamed.Component;
import unnamed.AlertDialog;
import unnamed.App;
import unnamed.ChatScreen;
import unnamed.RecommendForm;
import unnamed.FriendListScreen;
import unnamed.TeamWindow;
import unnamed.AutoPathScreen;
import unnamed.ClickListener;
import unnamed.KnapsackWindow;
import unnamed.PacketBuilder;
import unnamed.BattleInfoWindow;
import unnamed.WorldMapWindow;
import unnamed.TaskListWindow;
import unnamed.ImplicitChoice;
import unnamed.MapRangeWindow;
import unnamed.ImageManager;
import unnamed.MentoringWindow;
import unnamed.SettingsWindow;
import unnamed.PlayerInfoWindow;
import unnamed.SkillWindow;
import unnamed.BattleEntryWindow;
import unnamed.GuildWindow;

final class SubMenuHandler implements ClickListener {
    private final PlayingModule screen;

    SubMenuHandler(PlayingModule screen) {
        this.screen = screen;
    }

    @Override // unnamed.ClickListener
    public final void handleEvent(Component component) {
        // The cast assumes only ImplicitChoice components are routed here; any other component
        // type throws ClassCastException.
        ImplicitChoice choice = (ImplicitChoice) component;
        // Dispatch keys on the visible text, so labels must match exactly, including the trailing
        // space in "Kỹ năng của nhân vật " and "Chat ". Renaming a menu entry breaks its branch,
        // and a null option would throw at the first equals.
        String action = choice.getOption(choice.getSelected());
        if (action.equals("Shop cửa hàng")) {
            // Each entry of this shop menu has its own branch below, so a pick on it comes back
            // through this handler.
            this.screen.setDialog(this.screen.createMenu("Shop cửa hàng", new String[]{"Phôi hàng đầu", "Mua hàng", "Khái quát cuộc sống", "Nâng cấp trang thiết bị", "Tài liệu lưu trữ", "Battlefield Store", "Lương lưu trữ"}, this));
        } else if (action.equals("Phôi hàng đầu")) {
            // Each shop entry requests its mall window (virtual NPC -100 to -106) and shows a wait text.
            this.screen.requestNpcWindow(-100, "Đang tải...");
        } else if (action.equals("Mua hàng")) {
            this.screen.requestNpcWindow(-101, "Đang tải...");
        } else if (action.equals("Khái quát cuộc sống")) {
            this.screen.requestNpcWindow(-102, "Đang tải...");
        } else if (action.equals("Nâng cấp trang thiết bị")) {
            this.screen.requestNpcWindow(-103, "Đang tải...");
        } else if (action.equals("Tài liệu lưu trữ")) {
            this.screen.requestNpcWindow(-104, "Đang tải...");
        } else if (action.equals("Battlefield Store")) {
            this.screen.requestNpcWindow(-105, "Đang tải...");
        } else if (action.equals("Lương lưu trữ")) {
            this.screen.requestNpcWindow(-106, "Đang tải...");
        } else if (action.equals("Túi đựng đồ")) {
            this.screen.setDialog(new KnapsackWindow(App.getInstance().getPlayer(), "Ba lô", 0, PlayingModule.getCanvas(this.screen)));
        } else if (action.equals("Thông tin nhân vật")) {
            // This opens the character-info sub-menu, and its four labels are handled by the next
            // four branches.
            this.screen.setDialog(this.screen.createMenu(action, new String[]{"Ký tự thuộc tính", "Battlefield ứng dụng", "Thông tin chi tiết của chiến trường", "Xem danh dự"}, this));
        } else if (action.equals("Ký tự thuộc tính")) {
            PlayingModule.getCanvas(this.screen).sendPacket(PacketBuilder.buildInfoRequest(), false);
            PlayingModule.getCanvas(this.screen).sendPacket(PacketBuilder.buildMenuClose(), false);
            this.screen.setDialog(new PlayerInfoWindow(PlayingModule.getPlayer(this.screen), true, 0));
        } else if (action.equals("Battlefield ứng dụng")) {
            PlayingModule.getCanvas(this.screen).sendPacket(PacketBuilder.buildTradeStart(), false);
            this.screen.setDialog(new BattleEntryWindow(PlayingModule.getCanvas(this.screen), PlayingModule.getPlayer(this.screen)));
        } else if (action.equals("Thông tin chi tiết của chiến trường")) {
            // Outside battle, the alert is shown and the method returns before the cancel packet
            // is sent.
            if (!PlayingModule.getPlayer(this.screen).isInBattle()) {
                this.screen.setDialog(new AlertDialog("Bạn không có trong chiến trường", true));
                return;
            }
            PlayingModule.getCanvas(this.screen).sendPacket(PacketBuilder.buildTradeCancel(), false);
            this.screen.setDialog(new BattleInfoWindow(PlayingModule.getCanvas(this.screen), PlayingModule.getPlayer(this.screen)));
        } else if (action.equals("Xem danh dự")) {
            // This request works the same way as the shop entries. The ids used in this handler
            // are -100 to -106, -110 and -111, and the main menu also uses -112.
            this.screen.requestNpcWindow(-111, "Đang tải...");
        } else if (action.equals("Mentoring mối quan hệ")) {
            PlayingModule.getCanvas(this.screen).sendPacket(PacketBuilder.buildWidgetClear(), false);
            this.screen.setDialog(new MentoringWindow(PlayingModule.getCanvas(this.screen), PlayingModule.getPlayer(this.screen)));
        } else if (action.equals("Kỹ năng của nhân vật ")) {
            this.screen.setDialog(new SkillWindow(0, PlayingModule.getPlayer(this.screen), PlayingModule.getGameData(this.screen).getSkillTable()));
        } else if (action.equals("Tự động tìm đường")) {
            this.screen.setDialog(new AutoPathScreen(0, PlayingModule.getCanvas(this.screen)));
        } else if (action.equals("Nhận nhiệm vụ")) {
            this.screen.setDialog(new TaskListWindow("Nhận nhiệm vụ", PlayingModule.getPlayer(this.screen), 0, PlayingModule.getCanvas(this.screen)));
        } else if (action.equals("Bản đồ thông tin")) {
            // Both map labels are handled further down. The world map entry does nothing when no
            // world map is loaded.
            this.screen.setDialog(this.screen.createMenu("Bản đồ thông tin", new String[]{"Bản đồ khu vực", "Bản đồ thế giới"}, this));
        } else if (action.equals("Nhóm thông tin")) {
            // TeamWindow receives the player's gang, which may be null; MainMenuHandler tests the
            // same getGang for null.
            this.screen.setDialog(new TeamWindow(PlayingModule.getPlayer(this.screen).getGang(), PlayingModule.getPlayer(this.screen), PlayingModule.getCanvas(this.screen)));
        } else if (action.equals("Đề nghị")) {
            this.screen.setDialog(new RecommendForm(PlayingModule.getCanvas(this.screen)));
        } else if (action.equals("Quan hệ xã hội")) {
            // The social menu differs in one entry: with a null or empty guild name it offers "Tạo
            // Bang", otherwise "Bang thông tin". Both labels have branches here.
            if (PlayingModule.getPlayer(this.screen).getGuildName() == null || PlayingModule.getPlayer(this.screen).getGuildName().equals("")) {
                this.screen.setDialog(this.screen.createMenu("Quan hệ xã hội", new String[]{"Danh sách bạn bè", "Nhóm thông tin", "Tạo Bang", "H\u00f4\u0323p th\u01b0", "Mentoring mối quan hệ", "Tình trạng hôn nhân", "Đề nghị"}, this));
            } else {
                this.screen.setDialog(this.screen.createMenu("Quan hệ xã hội", new String[]{"Danh sách bạn bè", "Nhóm thông tin", "Bang thông tin", "H\u00f4\u0323p th\u01b0", "Mentoring mối quan hệ", "Tình trạng hôn nhân", "Đề nghị"}, this));
            }
        } else if (action.equals("Bang thông tin")) {
            this.screen.setDialog(new GuildWindow(PlayingModule.getPlayer(this.screen), PlayingModule.getCanvas(this.screen)));
        } else if (action.equals("Bang Kho")) {
            PlayingModule.getCanvas(this.screen).sendPacket(PacketBuilder.buildTradeOffer(), false);
        } else if (action.equals("Tạo Bang")) {
            this.screen.setDialog(PlayingModule.createGuildDialog(this.screen));
        } else if (action.equals("Chat ")) {
            // This opens the same ChatScreen as tab action id 2, which ExitHandler2 closes through
            // closeDialog when it is the current dialog.
            this.screen.setDialog(new ChatScreen(PlayingModule.getPlayer(this.screen), PlayingModule.getCanvas(this.screen)));
        } else if (action.equals("Cài đặt hệ thống")) {
            // This is the system menu, and its last three entries are each gated by
            // checkBattleState.
            this.screen.setDialog(this.screen.createMenu("Cài đặt hệ thống", new String[]{"Các phím tắt", "Tùy chọn", "Giao thông kiểm tra", "Danh sách nhân vật", "Đăng nhập một lần nữa", "Thoát game"}, this));
        } else if (action.equals("Các phím tắt")) {
            this.screen.setDialog(this.screen.createShortcutScreen());
        } else if (action.equals("Tùy chọn")) {
            this.screen.setDialog(new SettingsWindow(PlayingModule.getCanvas(this.screen)));
        } else if (action.equals("Giao thông kiểm tra")) {
            PlayingModule.getCanvas(this.screen).sendPacket(PacketBuilder.buildMenuOpen(), false);
        } else if (action.equals("Danh sách nhân vật")) {
            // The action runs only when checkBattleState returns true; otherwise this handler
            // drops the pick without feedback.
            if (PlayingModule.checkBattleState(this.screen)) {
                PlayingModule.showCharSelect(this.screen);
            }
        } else if (action.equals("Đăng nhập một lần nữa")) {
            if (PlayingModule.checkBattleState(this.screen)) {
                PlayingModule.showLoginScreenFrom(this.screen, true);
            }
        } else if (action.equals("Thoát game")) {
            if (PlayingModule.checkBattleState(this.screen)) {
                // The quit packet is sent while the module is still set up, and resetModuleOf and
                // quit(true) follow it.
                PlayingModule.getCanvas(this.screen).sendPacket(PacketBuilder.buildPlayerQuit(), false);
                PlayingModule.resetModuleOf(this.screen);
                PlayingModule.getCanvas(this.screen).quit(true);
            }
        } else if (action.equals("Bản đồ khu vực")) {
            this.screen.setDialog(new MapRangeWindow(PlayingModule.getPlayer(this.screen), PlayingModule.getCanvas(this.screen)));
        } else if (action.equals("Bản đồ thế giới") && PlayingModule.getWorldMap(this.screen) != null) {
            this.screen.setDialog(new WorldMapWindow(PlayingModule.getWorldMap(this.screen), ImageManager.INSTANCE.getImagesFor(PlayingModule.getWorldMap(this.screen)), PlayingModule.getPlayer(this.screen)));
        } else if (action.equals("Danh sách bạn bè")) {
            this.screen.setDialog(new FriendListScreen(PlayingModule.getCanvas(this.screen), PlayingModule.getPlayer(this.screen)));
        } else if (action.equals("H\u00f4\u0323p th\u01b0")) {
            // This is the same request-then-window pair as main menu action id 5. The escaped
            // label is the same string used as the entry in both social menus.
            PlayingModule.getCanvas(this.screen).sendPacket(PacketBuilder.buildIntPairPacket(0, 20), false);
            this.screen.setDialog(new MailListWindow(PlayingModule.getCanvas(this.screen)));
        } else if (action.equals("Tình trạng hôn nhân")) {
            // Like the shop entries, this only requests an NPC window and shows the wait text; the
            // window itself is not built here.
            this.screen.requestNpcWindow(-110, "Đang tải...");
        }
    }
}
