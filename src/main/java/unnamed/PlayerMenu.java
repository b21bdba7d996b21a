/*
 * Builds a popup menu of actions against another player, enabling each entry by comparing the
 * target with the local player's id, name, team, role, faction, unit list and team members. The
 * chosen entry becomes a packet sent through GameControl, a whisper chat, a mail editor overlay,
 * or a change of the tracked player. One constructor takes a full Player2 target, which the info
 * window and the Team action use. The other takes only id, name and team and leaves targetInfo
 * null. Both end in buildMenu, which reads every field, so all fields must be set first.
 */
package unnamed;

import module.GameControl;

/**
 * 玩家选择菜单
 */
public final class PlayerMenu extends Window
{
    /** 游戏显示画布 */
    private GameHost gameCanvas;
    /** 目标玩家信息 */
    private Player2 targetInfo;
    /** 玩家自身信息 */
    private Player2 selfInfo;
    /** 用户名ID */
    private int userId;
    /** 用户名 */
    private String userName;
    /** 用户组ID */
    private int teamId;

    public PlayerMenu(GameHost host, Player2 target, Player2 self)
    {
        // The window starts at zero size; the PlaceholderDialog layout and menu.resize supply its
        // real size.
        super(0, 0, 0, 0);
        gameCanvas = host;
        userId = target.getId();
        userName = target.getName();
        selfInfo = self;
        teamId = target.getTeamId();
        targetInfo = target;
        buildMenu();
    }

    public PlayerMenu(GameHost host, int id, String playerName, int team, Player2 self)
    {
        super(0, 0, 0, 0);
        gameCanvas = host;
        userId = id;
        userName = playerName;
        selfInfo = self;
        teamId = team;
        // With no Player2, "Xem thông tin" skips the info window, and Team always sends the 3841
        // request.
        targetInfo = null;
        buildMenu();
    }

    /**
     * 构建菜单
     */
    private void buildMenu()
    {
        name = "CurrencyMenu";
        setStyle(1);
        // The target counts as self when the ids match, or when the name is non-null and equals
        // the local player's name, even if the ids differ.
        boolean notSelf = (userId != selfInfo.getId()) && ((userName == null) || (!userName.equals(selfInfo.getName())));
        boolean sameTeam = teamId == selfInfo.getTeamId();
        // hasUnit is true when userId is found in the app's player unit list.
        boolean hasUnit = App.getInstance().getPlayerUnits().findById(userId) != null;
        // Inviting also needs a local role of 0, 1 or 2.
        boolean canInvite = (notSelf) && (sameTeam) && ((selfInfo.getRole() == 0) || (selfInfo.getRole() == 1) || (selfInfo.getRole() == 2));
        boolean canTeam = (notSelf) && (sameTeam) && (selfInfo.getFaction() != 1);
        boolean canTrade = (notSelf) && (sameTeam) && (hasUnit);
        boolean canAddFriend = (notSelf) && (sameTeam);
        boolean canMentor = (notSelf) && (sameTeam);
        // Following is allowed when the target is in the unit list or a member of the local
        // player's team.
        boolean canFollow = (notSelf) && (sameTeam) && ((hasUnit) || ((selfInfo.getTeam() != null) && (selfInfo.getTeam().containsId(userId))));
        String[] options = {
                "Xem thông tin", "Thêm với bạn bè", "Whisper", "Gửi e-mail", "Giao dịch", "Mời tham gia", "Team",
                "Chứng minh của họ", "Thêm vào danh sách đen", "Sư phụ cho nhiều kinh nghiệm hơn", "Theo" };
        // Flags line up with options by index; index 0 is always enabled, and "Chứng minh của họ"
        // reuses canTrade.
        boolean[] enabled = { true, canAddFriend, notSelf, notSelf, canTrade, canInvite, canTeam, canTrade, notSelf, canMentor, canFollow };
        ImplicitChoice menu = new ImplicitChoice(0, 0, options);
        for (int i = 0; i < options.length; i++) {
            menu.setEnabled(i, enabled[i]);
        }
        menu.setListener(this);
        menu.resize();
        // 选中第一个可用选项
        for (int i = 0; i < menu.getOptions().length; i++) {
            if (menu.getEnabled()[i]) {
                menu.setSelected(i);
                break;
            }
        }
        add(menu);
        setLayout(new PlaceholderDialog());
        // Key -7 is bound to action 55, which handleEvent answers by going back.
        bindKey(-7, new ButtonWidget("", this, 55));
        setFocus(menu);
    }

    /**
     * 操作事件
     * @param component 操作组件
     */
    public final void handleEvent(Component component)
    {
        String option;
        if ((component instanceof ImplicitChoice))
        {
            // The menu is closed before dispatch; the chosen label is still read from the
            // component afterwards.
            back();
            ImplicitChoice menu = (ImplicitChoice)component;
            if ((option = menu.getOption(menu.getSelected())).equals("Xem thông tin"))
            {
                if (targetInfo != null) {
                    gameCanvas.getCanvasItem().setOverlay(new PlayerInfoWindow(targetInfo, false, 0));
                }
                // The info overlay appears only when a Player2 was given, but the request for
                // userId is sent either way.
                GameControl.instance.setTransition(PacketBuilder.encodeInt231(userId), false);
            }
            else if (option.equals("Thêm với bạn bè"))
            {
                // For these list packets, the first byte differs between add labels (0) and remove
                // labels (1), and the second byte selects the list: 0 for friends, 1 for the
                // blacklist, 2 for enemies.
                GameControl.instance.setTransition(PacketBuilder.buildByteStringPacket((byte)0, (byte)0, userId, userName), false);
            }
            else if (option.equals("Hủy bỏ Bạn bè"))
            {
                GameControl.instance.setTransition(PacketBuilder.buildByteStringPacket((byte)1, (byte)0, userId, userName), false);
            }
            else if (option.equals("Whisper"))
            {
                ChatScreen chat = new ChatScreen(App.getInstance().getPlayer(), gameCanvas);
                chat.startTextChat(userName);
            }
            else if (option.equals("Gửi e-mail"))
            {
                // The current dialog is closed before the mail editor addressed to userName
                // becomes the overlay.
                closeDialog();
                MailEditWindow mailWindow = new MailEditWindow(true, userName, 1, gameCanvas);
                gameCanvas.getCanvasItem().setOverlay(mailWindow);
            }
            else if (option.equals("Giao dịch"))
            {
                GameControl.instance.setTransition(PacketBuilder.buildIdPacket(userId), false);
            }
            else if (option.equals("Team"))
            {
                if (targetInfo != null) {
                    // Team sends 3841 when the target's faction is 0, otherwise 3845 when the
                    // local faction is 0; when both are non-zero, only a floating message is added
                    // to the local stats.
                    if (targetInfo.getFaction() == 0)
                    {
                        GameControl.instance.setTransition(PacketBuilder.encodeInt3841(userId), false);
                    }
                    else if (selfInfo.getFaction() == 0)
                    {
                        GameControl.instance.setTransition(PacketBuilder.encodeInt3845(userId), false);
                    }
                    else
                    {
                        selfInfo.getStats().add(
                                new BounceAnimator("Bên kia đã được, trong các cấp bậc", 16777215));
                    }
                }
                else {
                    GameControl.instance.setTransition(PacketBuilder.encodeInt3841(userId), false);
                }
            }
            else if (option.equals("Chứng minh của họ"))
            {
                GameControl.instance.setTransition(PacketBuilder.buildIntNamePacket(userId, userName), false);
            }
            else if (option.equals("Thêm vào danh sách đen"))
            {
                GameControl.instance.setTransition(PacketBuilder.buildByteStringPacket((byte)0, (byte)1, userId, userName), false);
            }
            else if (option.equals("Xóa danh sách đen"))
            {
                GameControl.instance.setTransition(PacketBuilder.buildByteStringPacket((byte)1, (byte)1, userId, userName), false);
            }
            else if (option.equals("Hủy bỏ kẻ thù"))
            {
                GameControl.instance.setTransition(PacketBuilder.buildByteStringPacket((byte)1, (byte)2, userId, userName), false);
            }
            else if (option.equals("Mời tham gia"))
            {
                GameControl.instance.setTransition(PacketBuilder.buildTwoStringsPacket(userName, selfInfo.getNickname()), false);
            }
            else if (option.equals("Trinidad The Wind"))
            {
                GameControl.instance.setTransition(PacketBuilder.encodeLong((long)userId), false);
            }
            else if (option.equals("Sư phụ cho nhiều kinh nghiệm hơn"))
            {
                // The three mentor labels share this packet and differ only in the byte: 0, 1 or
                // 2.
                GameControl.instance.setTransition(PacketBuilder.buildWidgetUpdate((byte)0, userId), false);
            }
            else if (option.equals("Phân chia "))
            {
                GameControl.instance.setTransition(PacketBuilder.buildWidgetUpdate((byte)1, userId), false);
            }
            else if (option.equals("Renegade sư phụ cổng"))
            {
                GameControl.instance.setTransition(PacketBuilder.buildWidgetUpdate((byte)2, userId), false);
            }
            else if (option.equals("Theo"))
            {
                // Tracking of the previous target is stopped before the new id is stored and
                // tracking is updated.
                App.getInstance().stopTracking(null);
                App.getInstance().trackedId = userId;
                App.getInstance().updateTracking();
            }
        }
        else if ((component instanceof ButtonWidget)) {
            switch (((ButtonWidget)component).getActionId())
            {
                // Action 55 arrives from the key -7 binding made in buildMenu.
                case 55:
                    back();
                    break;
            }
        }
    }

    public final ImplicitChoice getMenu()
    {
        // The menu is the first child added in buildMenu, so it sits at index 0.
        return (ImplicitChoice)getChild(0);
    }
}
