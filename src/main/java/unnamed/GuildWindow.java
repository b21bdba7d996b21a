package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * The guild window ("Bang cửa sổ"): the guild's details and notice above its member list. Opening
 * it requests both; the replies fill it. Picking a member opens the player menu, and the "Bản tin"
 * key edits the notice in a native text box.
 */
public final class GuildWindow extends Window2 {
    /** Guild titles by rank index, also shown after player names on the map. */
    public static final String[] rankNames = { "Bang chủ", "Phó bang chủ", "Trưởng lão", "Đường chủ", "Thành viên" };

    /** The guild notice, and the name last typed into the notice box. */
    public String notice = "";
    public String groupName = "";
    private final Player2 player;
    private final GameHost host;
    private final InfoPanel infoPanel;
    private final ListViewer memberList;
    private Object[] members = new Object[0];

    public GuildWindow(Player2 player, GameHost host) {
        super("Bang cửa sổ");
        this.player = player;
        this.host = host;
        this.name = "GuildWindow";
        // the details take their six lines (showGuildInfo; InfoPanel lines are a pixel apart), the
        // member list scrolls in the rest
        int listTop = 44 + 6 * (Fonts.lineHeight + 1) + 4;
        this.infoPanel = new InfoPanel(innerWidth() - 16, listTop - 44);
        this.infoPanel.setX(8);
        this.infoPanel.setY(40);
        add(this.infoPanel);
        add(new TiledImageBar(listTop, getWidth()));
        this.memberList = new ListViewer(8, listTop + 4, getWidth() - 16, getHeight() - listTop - 8 - titleHeight, this);
        this.memberList.setListener(this);
        this.memberList.setParent(this);
        this.memberList.setValue(this);
        this.memberList.emptyText = "Đang tải...";
        add(this.memberList);
        add(createHint("Nhấn [#] sửa bản tin", titleHeight));
        bindKey(35, new ButtonWidget("", this, 1));
        bindKey(-7, new ButtonWidget("", this, 55));
        resetFocus();
        host.setTransition(PacketBuilder.buildNamePacket2(player.getGuildName()), false);
        host.setTransition(PacketBuilder.buildGangMemberList(), false);
    }

    public static GameHost getHost(GuildWindow window) {
        return window.host;
    }

    /**
     * The member list; one entry per member, in the server's order.
     */
    public final void setMembers(String[] names, int[] levels, int[] careers, int[] contributions, boolean[] online, int[] titles, int[] ranks, long[] ids, int total) {
        Member[] list = new Member[names.length];
        for (int i = 0; i < names.length; i++) {
            list[i] = new Member((int) ids[i], names[i], levels[i], careers[i], contributions[i], online[i], titles[i]);
        }
        this.members = list;
        this.memberList.emptyText = "Không có gì";
        this.memberList.refresh();
    }

    public final void showGuildInfo(String guildName, String leaderName, int level, int memberCount, String text, int money, int rank) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("Bang: ").append(guildName).append('\n');
        buffer.append("Bang chủ: ").append(leaderName).append('\n');
        buffer.append("Cấp: ").append(level).append("  Thành viên: ").append(memberCount).append('\n');
        buffer.append("Ngân quỹ: ").append(money).append("  Xếp hạng: ").append(rank).append('\n');
        buffer.append(text).append('\n');
        buffer.append("Bản tin: ").append(this.notice);
        this.infoPanel.setText(buffer.toString());
        this.infoPanel.reflow();
    }

    /**
     * A result message from the server.
     */
    public final void showMessage(String message) {
        openDialog(new AlertDialog(message, true));
    }

    public final void handleEvent(Component component) {
        if (component instanceof ButtonWidget) {
            switch (((ButtonWidget) component).getActionId()) {
                case 1:
                    editNotice();
                    return;
                case 55:
                    back();
                    return;
                default:
                    return;
            }
        } else if (component == this.memberList) {
            Vector entries = this.memberList.getEntries();
            if (!entries.isEmpty() && entries.firstElement() instanceof Member) {
                Member member = (Member) entries.firstElement();
                if (member.id != this.player.getId()) {
                    openDialog(new PlayerMenu(this.host, member.id, member.name, this.player.getTeamId(), this.player));
                }
            }
        }
    }

    private void editNotice() {
        TextBox box = new TextBox("Bản tin", this.notice, 100, TextField.ANY);
        Command ok = new Command("Xác định", Command.OK, 1);
        Command cancel = new Command("Trở về", Command.BACK, 1);
        box.addCommand(ok);
        box.addCommand(cancel);
        box.setCommandListener(new GroupNameListener(this, ok, box, this.host.getDisplay().getCurrent(), cancel));
        this.host.getDisplay().setCurrent(box);
    }

    public final Object[] getItems(Object data) {
        return this.members;
    }

    public final Image getIcon(Object data) {
        return null;
    }

    public final String getLabel(Object data) {
        if (!(data instanceof Member)) {
            return "";
        }
        Member member = (Member) data;
        StringBuffer buffer = new StringBuffer(member.name);
        buffer.append(" Lv").append(member.level);
        if (member.career >= 0 && member.career < Fonts.careerNames.length) {
            buffer.append(' ').append(Fonts.careerNames[member.career]);
        }
        if (member.title >= 0 && member.title < rankNames.length) {
            buffer.append(' ').append(rankNames[member.title]);
        }
        buffer.append(" (").append(member.contribution).append(')');
        return buffer.toString();
    }

    public final int getValue(Object data) {
        if (data instanceof Member && ((Member) data).online) {
            return 65280;
        }
        return 12303291;
    }

    private static final class Member {
        final int id;
        final String name;
        final int level;
        final int career;
        final int contribution;
        final boolean online;
        final int title;

        Member(int id, String name, int level, int career, int contribution, boolean online, int title) {
            this.id = id;
            this.name = name;
            this.level = level;
            this.career = career;
            this.contribution = contribution;
            this.online = online;
            this.title = title;
        }
    }
}
