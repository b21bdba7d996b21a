/*
 * Drives the game, started once for the class by MidletRun, through three main-menu entries with
 * key presses and checks the overlay each one opens on the main menu screen. All tests share one
 * running game and its App singleton, so each test ends with the overlay closed and the menu back
 * in place for the next pick.
 */
package module;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.AlertDialog;
import unnamed.App;
import unnamed.SettingsWindow;
import unnamed.Window;

/** The main menu entries that keep the game running. */
public class MainMenuJobsTest {

    @BeforeClass
    public static void start() throws Exception {
        MidletRun.start();
    }

    @Test
    public void settingsAreSavedToTheRecordStore() throws Exception {
        MidletRun.pick(3);
        assertTrue(MidletRun.overlay() instanceof SettingsWindow);
        App app = App.getInstance();
        boolean before = app.soundOn;
        // right on the first two option rows (music, text), then the left soft key saves and closes
        MidletRun.key(-4);
        MidletRun.key(MidletRun.DOWN);
        MidletRun.key(-4);
        MidletRun.key(MidletRun.LEFT_SOFT);
        assertNull(MidletRun.overlay());
        boolean chosen = app.soundOn;
        assertTrue(chosen != before);
        // Reverting the field before reloading makes the next assertion prove that the saved value
        // came back from the record store, not just that it stayed in memory.
        app.soundOn = before;
        GameEntryScreen.loadSettings();
        assertEquals(chosen, app.soundOn);
    }

    @Test
    public void helpShowsTheHelpText() throws Exception {
        MidletRun.pick(5);
        Window help = (Window) MidletRun.overlay();
        assertEquals("Game giúp", help.title);
        assertTrue(MidletRun.text(help).indexOf("Phím mũi tên") >= 0);
        MidletRun.key(MidletRun.RIGHT_SOFT);
        assertNull(MidletRun.overlay());
    }

    @Test
    public void logInWithoutServerReportsItCannotConnect() throws Exception {
        MidletRun.pick(1);
        // The failed connection shows up later, so this polls for up to 10 s until the menu is the
        // canvas item again and carries an AlertDialog.
        MidletRun.waitFor("the patch screen's report", 10000, new MidletRun.Condition() {
            public boolean holds() throws Exception {
                return GameControl.instance.getCanvasItem() instanceof MainMenuScreen && MidletRun.overlay() instanceof AlertDialog;
            }
        });
        assertTrue(((AlertDialog) MidletRun.overlay()).getMessage().startsWith("Kết nối mạng không"));
        // No key is sent here, so the report must close by itself before later tests can pick
        // again.
        MidletRun.waitFor("the report to close", 10000, new MidletRun.Condition() {
            public boolean holds() throws Exception {
                return MidletRun.overlay() == null;
            }
        });
    }

}
