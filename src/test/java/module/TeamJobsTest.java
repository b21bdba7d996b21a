package module;

import static org.junit.Assert.*;

import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.AlertDialog;
import unnamed.App;
import unnamed.Box;
import unnamed.ButtonWidget;
import unnamed.GuildRankWindow;
import unnamed.GuildWindow;
import unnamed.MessageTypes;
import unnamed.OptionList;
import unnamed.PacketBuilder;
import unnamed.Player2;
import unnamed.SettingsWindow;
import unnamed.TeamWindow;
import unnamed.TextInputField;
import unnamed.Window;
import unnamed.Window2;

/**
 * Team, guild, duel, mentoring and the leaderboard against the stand-in. The guild is made by
 * the first guild test and read back by the later ones (tests run in name order).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TeamJobsTest {
    private static PlayingModule game;
    private static Player2 hero;

    @BeforeClass
    public static void enter() throws Exception {
        game = InGame.enter();
        hero = App.getInstance().getPlayer();
    }

    @After
    public void closeAll() throws Exception {
        // a short message closes itself after 2 s, a framed one on fire
        for (int k = 0; k < 10 && InGame.top(game) != null; k++) {
            if (InGame.top(game) instanceof AlertDialog) {
                MidletRun.key(MidletRun.FIRE);
                Thread.sleep(500);
            } else {
                MidletRun.key(MidletRun.RIGHT_SOFT);
            }
        }
        GameControl.instance.getDisplay().setCurrent(GameControl.instance);
    }

    // ---- guild -------------------------------------------------------------------------------------

    @Test
    public void guild1IsCreatedWithANameAndConfirmed() throws Exception {
        MidletRun.key(MidletRun.LEFT_SOFT);
        MidletRun.key('8'); // "Quan hệ xã hội"
        MidletRun.key('3'); // "Tạo Bang"
        ((TextInputField) InGame.top(game).getFocus()).setText("Rồng Đỏ");
        MidletRun.key(MidletRun.LEFT_SOFT);
        alert("Tạo bang Rồng Đỏ?");
        MidletRun.key(MidletRun.FIRE); // "Xác định"
        alert("Tạo Bang thành công!");
        assertEquals("Rồng Đỏ", hero.getGuildName());
    }

    @Test
    public void guild2WindowShowsItsMembersWithTitlesAndEditsTheNotice() throws Exception {
        MidletRun.key(MidletRun.RIGHT_SOFT);
        MidletRun.key('7');
        final GuildWindow w = (GuildWindow) InGame.top(game);
        MidletRun.waitFor("the members", 3000, new MidletRun.Condition() {
            public boolean holds() {
                return w.getItems(null).length == 1 && MidletRun.text(w).indexOf("Bang chủ: " + hero.getName()) >= 0;
            }
        });
        assertTrue(w.getLabel(w.getItems(null)[0]).indexOf("Bang chủ") > 0);
        MidletRun.key('#');
        MidletRun.waitFor("the notice box", 3000, new MidletRun.Condition() {
            public boolean holds() {
                return GameControl.instance.getDisplay().getCurrent() instanceof TextBox;
            }
        });
        TextBox box = (TextBox) GameControl.instance.getDisplay().getCurrent();
        box.setString("Họp bang lúc 8 giờ");
        // the OK command, as the phone's soft key presses it
        java.lang.reflect.Method commands = javax.microedition.lcdui.Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        javax.microedition.lcdui.Command ok = (javax.microedition.lcdui.Command) ((java.util.Vector) commands.invoke(box)).firstElement();
        ((javax.microedition.lcdui.CommandListener) MidletRun.field(box, javax.microedition.lcdui.Displayable.class, "listener")).commandAction(ok, box);
        alert("Gang bản tin đã được cập nhật!");
        assertTrue(MidletRun.text(w).indexOf("Bản tin: Họp bang lúc 8 giờ") >= 0);
    }

    // ---- leaderboard ---------------------------------------------------------------------------------

    @Test
    public void leaderboardListsTheCharactersAndShowsAGuildsDetails() throws Exception {
        Window board = board('1'); // "Cấp độ"
        assertTrue(java.util.Arrays.asList((String[]) MidletRun.field(board, GuildRankWindow.class, "memberNames")).contains(hero.getName()));
        InGame.closeMenus(game);
        board('2'); // "Bang hội"
        MidletRun.key(MidletRun.LEFT_SOFT);
        MidletRun.key('1'); // "Thông tin chi tiết Bang"
        MidletRun.waitFor("the guild's details", 3000, new MidletRun.Condition() {
            public boolean holds() throws Exception {
                return MidletRun.text(InGame.top(game)).indexOf("Bang Tên:Rồng Đỏ") >= 0;
            }
        });
    }

    // ---- client faults -------------------------------------------------------------------------------

    @Test
    public void theTeamWindowsLootRuleAndItsButtonStayAboveTheSoftKeys() throws Exception {
        MidletRun.key(MidletRun.LEFT_SOFT);
        MidletRun.key('8');
        MidletRun.key('2'); // "Nhóm thông tin"
        TeamWindow w = (TeamWindow) InGame.top(game);
        Box settings = ((ButtonWidget) MidletRun.field(w, TeamWindow.class, "changeButton")).getOwner();
        assertTrue(settings.getY() + settings.getHeight() <= w.getHeight() - Window2.titleHeight);
        assertTrue(w.teamList.getHeight() > 0);
    }

    @Test
    public void teamAndDuelInvitationsTurnedOffInTheSettingsAreBlocked() throws Exception {
        try {
            setInvitations(1); // "Đóng lại"
            InGame.receive(new PacketBuilder.Out(MessageTypes.TEAM_INVITE_NOTIFY_REQ, 0).i(2002).s("Lan"));
            assertNull(InGame.top(game));
            InGame.receive(new PacketBuilder.Out(MessageTypes.QIECUO_BE_INVITED_REQ, 0).i(2002).s("Lan"));
            assertNull(InGame.top(game));
        } finally {
            setInvitations(0);
        }
        InGame.receive(new PacketBuilder.Out(MessageTypes.TEAM_INVITE_NOTIFY_REQ, 0).i(2002).s("Lan"));
        assertTrue(InGame.top(game) instanceof AlertDialog);
    }

    // ---- helpers -----------------------------------------------------------------------------------

    /** Sets "Team lời khuyên" and "Chấp nhận lời khuyên của họ" in the settings window and saves. */
    private static void setInvitations(int choice) throws Exception {
        MidletRun.key(MidletRun.LEFT_SOFT);
        MidletRun.key('0'); // "Cài đặt hệ thống"
        MidletRun.key('2'); // "Tùy chọn"
        SettingsWindow w = (SettingsWindow) InGame.top(game);
        ((OptionList) MidletRun.field(w, SettingsWindow.class, "teamAdviceOption")).setSelectedIndex(choice);
        ((OptionList) MidletRun.field(w, SettingsWindow.class, "acceptAdviceOption")).setSelectedIndex(choice);
        MidletRun.key(MidletRun.LEFT_SOFT); // save
        InGame.closeMenus(game);
    }

    /** Quick menu 6, then this board of its menu. */
    private static Window board(char key) throws Exception {
        MidletRun.key(MidletRun.RIGHT_SOFT);
        MidletRun.key('6');
        MidletRun.waitFor("the menu", 3000, new MidletRun.Condition() {
            public boolean holds() throws Exception {
                return InGame.top(game) != null && "Top".equals(InGame.top(game).title);
            }
        });
        MidletRun.key(key);
        MidletRun.waitFor("the board", 3000, new MidletRun.Condition() {
            public boolean holds() throws Exception {
                return InGame.top(game) instanceof GuildRankWindow;
            }
        });
        return InGame.top(game);
    }

    private static void alert(final String text) throws Exception {
        MidletRun.waitFor("the message " + text, 3000, new MidletRun.Condition() {
            public boolean holds() throws Exception {
                return InGame.top(game) instanceof AlertDialog && ((AlertDialog) InGame.top(game)).getMessage().equals(text);
            }
        });
    }
}
