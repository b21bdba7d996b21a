/*
 * Builds the team window: a member list fed from the ShortcutBar passed in, then a settings box
 * with loot mode, loot class and a change button, separated by tiled bars. handleEvent routes
 * every interaction: option changes enable the button, the button sends the chosen settings, and
 * picking a member opens an action menu whose choice sends a packet through GameHost.setTransition
 * or opens another dialog. Only the team leader (role 2) can change settings or kick, promote and
 * disband; the member picked from the list is kept in selectedTeam until the menu answers.
 */
package unnamed;

import java.util.Vector;

// Team window: lists the members, shows the loot distribution settings (mode and class,
// changeable by the leader) with a "change" button, and opens a per-member action menu
// (find teammate, leave, kick, promote to leader, disband, interact).
// Sends the choices through the game host.
public final class TeamWindow extends Window2 {

    /**
     * Sends every request packet this window builds.
     */
    private GameHost navigator;

    /**
     * Member picked from the list; read when the action menu reports its choice.
     */
    private Player2 selectedTeam;

    private Player2 ownTeam;

    /**
     * Fixed at construction, so a role change while the window is open is not reflected.
     */
    private boolean canManage;

    // distribution mode
    private OptionList goodsDistribution = new OptionList("Phân phối hàng hóa", new String[] {
            "Miễn phí phân phối", "Dice phân phối", "Đội trưởng phân phối"
    }, this);

    // distribution class
    private OptionList classDistribution = new OptionList("Lớp phân phối", new String[] {
            "Người", "Nội lực", "Người"
    }, this);

    /**
     * Action id 3 sends the settings; it starts disabled and is enabled again whenever either
     * option list changes.
     */
    private ButtonWidget changeButton = new ButtonWidget("Thay đổi", this, 3);

    public SelectList teamList;

    public TeamWindow(ShortcutBar bar, Player2 ownTeam, GameHost navigator) {
        super("Đội ngũ");
        this.title = "Đội ngũ";
        this.name = "TeamWindow";
        this.ownTeam = ownTeam;
        this.navigator = navigator;
        this.canManage = ownTeam.getTeamRole() == 2; // is the leader of the team
        this.style = 2;
        this.goodsDistribution.setWidth(this.innerWidth());
        this.goodsDistribution.setHeight(Fonts.lineHeight + 4);
        this.classDistribution.setWidth(this.innerWidth());
        this.classDistribution.setHeight(Fonts.lineHeight + 4);
        // Hiding the arrows leaves the settings read-only when there is no bar or the player is
        // not the leader.
        if (bar == null || !this.canManage) {
            this.goodsDistribution.setArrowsVisible(false);
            this.classDistribution.setArrowsVisible(false);
        }

        if (bar != null) {
            this.goodsDistribution.setSelectedIndex(bar.getBarMode());
            // Bar flags are stored one-based, with 0 leaving the default class: flags 2 selects
            // index 1. The send path adds the 1 back.
            if (bar.getBarFlags() != 0) {
                this.classDistribution.setSelectedIndex(bar.getBarFlags() - 1);
            }
        }

        this.changeButton.setEnabled(false);

        Box settingsBox;
        (settingsBox = new Box(8, 0, this.innerWidth(), 30)).add(new TextWidget("Phân phối"));
        settingsBox.add(this.goodsDistribution);
        settingsBox.add(this.classDistribution);
        settingsBox.add(this.changeButton);
        settingsBox.setLayout(new GridLayout(3, 1));
        // The box is sized to the three-row grid's preferred height so the list height below can
        // be worked out from it.
        settingsBox.setHeight(settingsBox.getLayout().preferredSize(settingsBox).getHeight());

        // The member list takes the height left between its top (40) and the soft-key bar after
        // the settings box and a 20-pixel margin for the two separators.
        int listH = this.getHeight() - 40 - Window2.titleHeight - settingsBox.getHeight() - 20;
        this.teamList = new MemberListItem(8, 40, this.innerWidth(), listH, this);
        // The bar is the list's value and this window its data source, so refresh fills the list
        // through getItems.
        this.teamList.setValue(bar);
        this.teamList.setListener(this);
        this.teamList.refresh();

        TiledImageBar headSep;
        headSep = new TiledImageBar(this.teamList.getY() + listH, this.innerWidth());
        // Layout runs top-down: list, separator, settings box, closing separator, each placed from
        // the previous one's bottom edge.
        settingsBox.setY(headSep.getY() + headSep.getHeight());
        this.add(this.teamList);
        this.add(headSep);
        this.add(settingsBox);
        this.add(new TiledImageBar(settingsBox.getY() + settingsBox.getHeight(), this.innerWidth()));
        // Key code -7 triggers action 55, the same path as a back button.
        this.bindKey(-7, new ButtonWidget("", this, 55));
        this.resetFocus();
    }

    public final void handleEvent(Component comp) {
        if (comp instanceof ButtonWidget) {
            ButtonWidget btn;
            switch ((btn = (ButtonWidget) comp).getActionId()) {
                case 3:
                    // Sends the mode index as is and the class index plus one, matching how the
                    // bar stores its flags.
                    this.navigator.setTransition(PacketBuilder.encodeTwoBytes3851(
                            (byte) this.goodsDistribution.getSelectedIndex(),
                            (byte) (this.classDistribution.getSelectedIndex() + 1)),
                            false);
                    btn.setEnabled(false);
                    break;
                case 53:
                    this.closeDialog();
                    return;
                case 55:
                    this.back();
                    return;
            }
        } else if (comp instanceof OptionList) {
            // Any change to either option re-enables the button until the next send.
            if (comp == this.goodsDistribution || comp == this.classDistribution)
                this.changeButton.setEnabled(true);
        } else if (comp instanceof SelectList) {
            Vector entries;
            if (!(entries = ((SelectList) comp).getEntries()).isEmpty()) {
                // The first entry of the list's entries is taken as the picked member.
                this.selectedTeam = (Player2) entries.firstElement();

                Window menu;
                ImplicitChoice dlg = (ImplicitChoice) (menu = UiHelper.createListScreen(new String[] {
                        "Tìm đồng đội", "Để lại đội pt", "Đuổi ra khỏi đội pt", "Nâng cấp đội trưởng", "Giải thể đội",
                        "Thủ tương tác"
                },
                        0, this, true))
                        .getChild(0);
                // Menu items 2 to 4 (kick, promote, disband) are disabled for anyone but the
                // leader.
                if (!this.canManage) {
                    dlg.setEnabled(2, false);
                    dlg.setEnabled(3, false);
                    dlg.setEnabled(4, false);
                }
                // Finding a teammate is disabled when the player picks their own entry.
                if (this.selectedTeam == this.ownTeam)
                    dlg.setEnabled(0, false);
                this.openDialog(menu);
            }
        } else if (comp instanceof ImplicitChoice) {
            // The menu is closed before acting so that later dialogs open on top of this window.
            this.closeDialog();
            switch (((ImplicitChoice) comp).getSelected()) {
                case 0:
                    if (this.selectedTeam != null) {
                        // Moves the player toward the member's position, then stops tracking with
                        // an interruption message and resets the screen state.
                        this.ownTeam.moveToTarget(
                                this.selectedTeam.getX(),
                                this.selectedTeam.getY(),
                                this.selectedTeam.getName2());
                        App.getInstance().stopTracking("Bị gián đoạn !");
                        this.screen.resetState();
                    }
                    break;
                case 1:
                    // Leaving sends the own id and then leaves the window, since it no longer
                    // applies.
                    this.navigator.setTransition(PacketBuilder.encodeInt3848(this.ownTeam.getId()), false);
                    this.back();
                    return;
                case 2:
                    // Kicking uses the same packet as leaving, with the picked member's id instead
                    // of the player's own id.
                    this.navigator.setTransition(PacketBuilder.encodeInt3848(this.selectedTeam.getId()), false);
                    break;
                case 3:
                    this.navigator.setTransition(PacketBuilder.encodeInt3849(this.selectedTeam.getId()), false);
                    break;
                case 4:
                    this.navigator.setTransition(PacketBuilder.encodeEmpty3844(), false);
                    break;
                case 5:
                    this.openDialog(new PlayerMenu(this.navigator, this.selectedTeam, this.ownTeam));
                    break;
            }
        }
    }

    /**
     * Supplies the list's items: the slots of the ShortcutBar set as its value, or null when the
     * window had no bar.
     */
    public final Object[] getItems(Object data) {
        if (data == null)
            return null;
        return ((ShortcutBar) data).getSlots();
    }
}
