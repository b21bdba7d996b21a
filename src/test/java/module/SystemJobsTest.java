package module;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.AlertDialog;
import unnamed.NpcWindow;
import unnamed.Window;

/** The traffic check, the marriage status and the help window, in game against the server stand-in. */
public class SystemJobsTest {
    private static PlayingModule game;

    /**
     * One game is entered for the whole class, so each test leans on the one before having closed
     * its windows.
     */
    @BeforeClass
    public static void enter() throws Exception {
        game = InGame.enter();
    }

    @After
    public void closeAll() throws Exception {
        // Closes whatever a test left open, so the next test starts on the bare map.
        InGame.closeMenus(game);
    }

    @Test
    public void trafficCheckShowsTheServersAnswer() throws Exception {
        MidletRun.key(MidletRun.LEFT_SOFT);
        MidletRun.key('0'); // "Cài đặt hệ thống"
        MidletRun.key('3'); // "Giao thông kiểm tra"
        assertEquals("Máy chủ cục bộ không tính lưu lượng.", ((AlertDialog) shown(AlertDialog.class)).getMessage());
        // Dismissing the alert goes back to the system settings menu it was opened from.
        MidletRun.key(MidletRun.FIRE);
        assertEquals("Cài đặt hệ thống", InGame.top(game).title);
    }

    @Test
    public void marriageStatusOpensWithTheServersText() throws Exception {
        MidletRun.key(MidletRun.LEFT_SOFT);
        MidletRun.key('8'); // "Quan hệ xã hội"
        MidletRun.key('6'); // "Tình trạng hôn nhân"
        Window w = shown(NpcWindow.class);
        assertEquals("Tình trạng hôn nhân", w.title);
        assertTrue(MidletRun.text(w).endsWith(": chưa kết hôn."));
    }

    @Test
    public void quickMenuHashOpensTheHelpWindow() throws Exception {
        MidletRun.key(MidletRun.RIGHT_SOFT);
        MidletRun.key('#');
        Window w = shown(NpcWindow.class);
        assertEquals("Trợ giúp", w.title);
        assertTrue(MidletRun.text(w).startsWith("Phím mềm trái: menu chính."));
    }

    /** Waits for the stand-in's answer to put a window of this type on top in place of "Đang tải...". */
    private static Window shown(final Class type) throws Exception {
        // Waits at most 5 s for a window of this type to be on top, then reads it again.
        MidletRun.waitFor(type.getName(), 5000, new MidletRun.Condition() {
            public boolean holds() throws Exception {
                return type.isInstance(InGame.top(game));
            }
        });
        return InGame.top(game);
    }
}
