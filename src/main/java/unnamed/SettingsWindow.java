/*
 * Settings window with two tabs that switch between two panels laid out in the same rectangle,
 * only one of them enabled at a time. addOption stacks a label and an OptionList per row,
 * advancing the shared optionY cursor, which is saved and reset between panels so each gets its
 * own content height. Each list starts from a value in App; on confirm (action 0) every selection
 * is written back to App, passed to gameScreen.send as session info, saved, and the window goes
 * back. Action 55 goes back without copying the lists, though the first option already applies as
 * soon as it changes.
 */
package unnamed;

import module.GameEntryScreen;

public final class SettingsWindow extends Window2 {

    /**
     * Tab 0 enables generalPanel and tab 1 enables advancedPanel.
     */
    private ImplicitChoice tabs;
    /**
     * Shared App instance whose fields seed the options and receive them again on confirm.
     */
    private App settings;
    private Box generalPanel;
    private Box advancedPanel;
    private OptionList musicOption;
    private OptionList textDefOption;
    private OptionList shadowOption;
    private OptionList acceptAdviceOption;
    private OptionList npcNameOption;
    private OptionList monsterNameOption;
    private OptionList playerPostOption;
    private OptionList friendlyPlayerOption;
    private OptionList teamNameOption;
    private OptionList businessTipOption;
    private OptionList lineReminderOption;
    private OptionList teamAdviceOption;
    private OptionList hpBarOption;
    private OptionList enemyNameOption;
    private OptionList groupBarOption;
    private OptionList titleOption;
    private OptionList minimapOption;
    private OptionList reminderOption;
    private OptionList chatSubtitleOption;
    private OptionList situationOption;
    private OptionList skillEffectOption;
    private OptionList animationOption;
    private OptionList trafficOption;
    private OptionList tooltipOption;
    /**
     * Layout cursor: the y of the next row in whichever panel addOption is filling, grown by each
     * list's height.
     */
    private int optionY;
    private GameHost gameScreen;

    public SettingsWindow(GameHost cl) {
        super("Cài đặt hệ thống");
        this.settings = App.getInstance();
        this.optionY = 0;

        this.name = "SettingWindow";
        this.gameScreen = cl;

        // Tab strip at (8, 40) spanning the inner width; both panels start 8 pixels below its
        // bottom.
        this.tabs = new ImplicitChoice(1, 0, new String[]{
            "Game Settings",
            "Cài đặt hệ thống"
        });
        this.tabs.setListener(this);
        this.tabs.setX(8);
        this.tabs.setY(40);
        this.tabs.setWidth(this.innerWidth());
        this.tabs.setVisible(true);
        // Both panels occupy the same rectangle, from 8 pixels below the tabs down to the screen
        // height less the title area and 16 pixels, which is why only one may be enabled at a
        // time.
        this.advancedPanel = new Box(8, this.tabs.getY() + this.tabs.getHeight() + 8, this.innerWidth(), cl.getHeight() - (this.tabs.getY() + this.tabs.getHeight() + 8) - (Window2.titleHeight + 8 + 8));
        this.generalPanel = new Box(8, this.tabs.getY() + this.tabs.getHeight() + 8, this.innerWidth(), cl.getHeight() - (this.tabs.getY() + this.tabs.getHeight() + 8) - (Window2.titleHeight + 8 + 8));
        final String[] options1 = {
            "M\u01a1\u0309",
            "Đóng lại"
        };
        final String[] options2 = {
            "Show",
            "Không hiển thị"
        };
        // Boolean settings map true to index 0 and false to index 1, and handleEvent reverses this
        // by testing for index 0, so each option's first label must stay the true choice.
        this.musicOption = this.addOption("Nhạc nền:", options1, this.generalPanel, SoundPlayer.logging ? 0 : 1);
        this.textDefOption = this.addOption("Văn bản định nghĩa:", new String[]{
            "Ultra-rõ ràng",
            "Standard"
        }, this.generalPanel, this.settings.soundOn ? 0 : 1);
        this.shadowOption = this.addOption("Hiệu ứng bóng tối:", options2, this.generalPanel, this.settings.musicOn ? 0 : 1);
        this.reminderOption = this.addOption("Nhắc nhở:", options1, this.generalPanel, this.settings.allowBuild ? 0 : 1);
        this.teamNameOption = this.addOption("Tên đồng đội:", options2, this.generalPanel, this.settings.vibrateOn ? 0 : 1);
        this.npcNameOption = this.addOption("NPC名称：", options2, this.generalPanel, this.settings.showGrid ? 0 : 1);
        this.monsterNameOption = this.addOption("Monster Tên:", options2, this.generalPanel, this.settings.showPaths ? 0 : 1);
        this.friendlyPlayerOption = this.addOption("Thân thiện với người chơi :", options2, this.generalPanel, this.settings.debugMode ? 0 : 1);
        this.enemyNameOption = this.addOption("Tên thù địch:", options2, this.generalPanel, this.settings.autoScroll ? 0 : 1);
        this.playerPostOption = this.addOption("Bài viết người chơi:", options2, this.generalPanel, this.settings.showHealth ? 0 : 1);
        this.teamAdviceOption = this.addOption("Team lời khuyên:", options1, this.generalPanel, this.settings.acceptTeamInvites ? 0 : 1);
        this.acceptAdviceOption = this.addOption("Chấp nhận lời khuyên của họ:", options1, this.generalPanel, this.settings.acceptDuels ? 0 : 1);
        this.businessTipOption = this.addOption("Mẹo kinh doanh:", options1, this.generalPanel, this.settings.allowDrag ? 0 : 1);
        this.lineReminderOption = this.addOption("Line sẽ nhắc nhở:", options1, this.generalPanel, this.settings.allowSelect ? 0 : 1);
        this.hpBarOption = this.addOption("Hiện thanh máu", options2, this.generalPanel, this.settings.hardMode ? 0 : 1);
        this.groupBarOption = this.addOption("Nhóm bảng:", options2, this.generalPanel, this.settings.playSounds ? 0 : 1);
        this.titleOption = this.addOption("Để hiển thị tiêu đề:", options2, this.generalPanel, this.settings.showTips ? 0 : 1);
        // Multi-value settings are stored as the raw index of their four choices, 0 to 3, with no
        // translation either way.
        this.minimapOption = this.addOption("Bản đồ nhỏ:", new String[]{
            "Đóng lại",
            "Toàn minh bạch",
            "Mờ",
            "\u0110u\u0323c"
        }, this.generalPanel, this.settings.maxSquads);
        this.chatSubtitleOption = this.addOption("Chat Phụ đề :", new String[]{
            "Đóng lại",
            "Toàn minh bạch",
            "Mờ",
            "\u0110u\u0323c"
        }, this.generalPanel, this.settings.difficulty);

        this.situationOption = this.addOption("Cảnh chế độ:", options1, this.generalPanel, this.settings.showDebugInfo ? 0 : 1);

        // tmpH keeps the general panel's total row height; resetting optionY lets the advanced
        // panel start its rows at 0.
        final int tmpH = this.optionY;
        this.optionY = 0;

        this.skillEffectOption = this.addOption("Kỹ năng tác dụng:", options1, this.advancedPanel, this.settings.allowAttack ? 0 : 1);
        this.animationOption = this.addOption("Sơ đồ hoạt hình chuyển mạch:", new String[]{
            "M\u01a1\u0309",
            "Đóng lại"
        }, this.advancedPanel, this.settings.allowCapture ? 0 : 1);
        // speed is stored 1-based and shown 0-based: speed 1 selects the first of four choices,
        // and confirm adds 1 back.
        this.trafficOption = this.addOption("Mạng lưới giao thông:", new String[]{
            "Cao",
            "Trong",
            "Nhiều tỉnh",
            "Vô cùng tỉnh:"
        }, this.advancedPanel, this.settings.speed - 1);
        // zoom selects one of three scale choices, and on confirm it feeds the (4 - zoom) / 2 size
        // factor.
        this.tooltipOption = this.addOption("Xem các tùy chọn:", new String[]{
            "2倍屏幕",
            "1.5倍屏幕",
            "1倍屏幕"
        }, this.advancedPanel, this.settings.zoom);

        // Separator bars drawn under the tab strip and under the shared panel rectangle.
        final TiledImageBar bar = new TiledImageBar(this.tabs.getY() + this.tabs.getHeight(), this.getWidth());
        this.add(bar);
        final TiledImageBar bar2 = new TiledImageBar(this.generalPanel.getY() + this.generalPanel.getHeight(), this.getWidth());
        this.add(bar2);
        this.add(this.tabs);
        this.add(this.generalPanel);
        this.add(this.advancedPanel);
        // Starts disabled so only the general panel is active at first.
        this.advancedPanel.setEnabled(false);
        // Keys -6 and -7 map to actions 0 (save, then go back) and 55 (go back).
        this.bindKey(-6, new ButtonWidget("", this, 0));
        this.bindKey(-7, new ButtonWidget("", this, 55));
        this.reset();
        // The content height is set after reset(), using each panel's stacked height plus 4.
        this.generalPanel.setContentHeight(tmpH + 4);
        this.advancedPanel.setContentHeight(this.optionY + 4);
    }

    public final void handleEvent(final Component c) {
        // Tab changes swap which panel is enabled.
        if (c == this.tabs) {
            if (this.tabs.getSelected() == 0) {
                this.generalPanel.setEnabled(true);
                this.advancedPanel.setEnabled(false);
            } else {
                this.generalPanel.setEnabled(false);
                this.advancedPanel.setEnabled(true);
            }
        } else if (c == this.musicOption) {
            SoundPlayer.logging = this.musicOption.getSelectedIndex() == 0;
            if (SoundPlayer.logging) {
                this.gameScreen.showMenu();
            } else {
                this.gameScreen.hideMenu();
            }
        }
        // Not an else: tab and option events skip this block only because they are not
        // ButtonWidgets.
        if (c instanceof ButtonWidget) {
            switch (((ButtonWidget) c).getActionId()) {
                case 0: {
                    // Confirm re-applies the first option, then copies every list back into App.
                    SoundPlayer.logging = (this.musicOption.getSelectedIndex() == 0);
                    if (SoundPlayer.logging) {
                        this.gameScreen.showMenu();
                    } else {
                        this.gameScreen.hideMenu();
                    }
                    this.settings.soundOn = (this.textDefOption.getSelectedIndex() == 0);
                    this.settings.musicOn = (this.shadowOption.getSelectedIndex() == 0);
                    this.settings.vibrateOn = (this.teamNameOption.getSelectedIndex() == 0);
                    this.settings.showGrid = (this.npcNameOption.getSelectedIndex() == 0);
                    this.settings.showPaths = (this.monsterNameOption.getSelectedIndex() == 0);
                    this.settings.showHealth = (this.playerPostOption.getSelectedIndex() == 0);
                    this.settings.debugMode = (this.friendlyPlayerOption.getSelectedIndex() == 0);
                    this.settings.acceptTeamInvites = (this.teamAdviceOption.getSelectedIndex() == 0);
                    this.settings.allowDrag = (this.businessTipOption.getSelectedIndex() == 0);
                    this.settings.allowSelect = (this.lineReminderOption.getSelectedIndex() == 0);
                    this.settings.acceptDuels = (this.acceptAdviceOption.getSelectedIndex() == 0);
                    this.settings.hardMode = (this.hpBarOption.getSelectedIndex() == 0);
                    this.settings.autoScroll = (this.enemyNameOption.getSelectedIndex() == 0);
                    this.settings.playSounds = (this.groupBarOption.getSelectedIndex() == 0);
                    this.settings.showTips = (this.titleOption.getSelectedIndex() == 0);
                    // These three store the raw index; speed adds 1 to undo the constructor's
                    // minus one.
                    this.settings.maxSquads = this.minimapOption.getSelectedIndex();
                    this.settings.difficulty = this.chatSubtitleOption.getSelectedIndex();
                    this.settings.allowBuild = (this.reminderOption.getSelectedIndex() == 0);
                    this.settings.showDebugInfo = (this.situationOption.getSelectedIndex() == 0);
                    this.settings.allowAttack = (this.skillEffectOption.getSelectedIndex() == 0);
                    this.settings.allowCapture = (this.animationOption.getSelectedIndex() == 0);
                    this.settings.speed = this.trafficOption.getSelectedIndex() + 1;
                    this.settings.zoom = this.tooltipOption.getSelectedIndex();
                    // The size factor (4 - zoom) / 2 gives 2, 1.5 and 1 for zoom 0, 1 and 2; a
                    // 240x320 screen at zoom 1 sends 240*3/2 = 360 by 320*3/2 = 480, with integer
                    // division truncating odd results.
                    this.gameScreen.send(PacketBuilder.buildSessionInfo(this.settings.speed, this.gameScreen.getWidth() * (4 - this.settings.zoom) / 2, this.gameScreen.getHeight() * (4 - this.settings.zoom) / 2), false);
                    // Saving comes after every App field above is written.
                    GameEntryScreen.saveSettings(true);
                }
                // falls through: the window closes after saving
                case 55: {
                    this.back();
                    break;
                }
                case 53: {
                    this.closeDialog();
                    break;
                }
            }
        }
    }

    /**
     * Game action 2 returns from the second tab to the first; action 5 selects the second tab from
     * either. Both set the panels' enabled state directly, matching what the tab handler does.
     */
    protected final void onKeyDown(final long payload) {
        if (toGameAction((int) payload) == 2 && this.tabs.getSelected() == 1) {
            this.tabs.setSelected(0);
            this.generalPanel.setEnabled(true);
            this.advancedPanel.setEnabled(false);
            return;
        }
        if (toGameAction((int) payload) == 5) {
            this.tabs.setSelected(1);
            this.generalPanel.setEnabled(false);
            this.advancedPanel.setEnabled(true);
        }
    }

    /**
     * Lays one row at optionY in box: a non-wrapping label over the left half and an OptionList at
     * half the box width, sized to the label's height, with the label as its scroller. optionY
     * then grows by the list's height, so rows stack in call order; for example, rows 16 pixels
     * high put the third at y=32.
     */
    private OptionList addOption(final String title, final String[] options, final Box box, final int selectedIdx) {
        final TextWidget label = new TextWidget(title);
        label.wrapText = false;
        label.setY(this.optionY);
        label.setWidth(this.innerWidth() / 2);
        final OptionList list = new OptionList(box.getWidth() / 2, this.optionY, box.innerWidth() / 2, label.getHeight(), this);
        list.setSelectedIndex(selectedIdx);
        list.scroller = label;
        for (int i = 0; i < options.length; ++i) {
            list.addItem(options[i]);
        }
        box.add(label);
        box.add(list);
        this.optionY += list.getHeight();
        return list;
    }
}
