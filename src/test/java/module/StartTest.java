/*
 * Starts the app, checks the splash screen comes first, then checks that the main menu's selection
 * wraps at both ends while the same menu stays on the canvas.
 */
package module;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

    @Test
    public void splashThenMainMenuWhoseSelectionWraps() throws Exception {
        MidletRun.start();
        assertTrue(MidletRun.firstScreen instanceof SplashScreen);
        MainMenuScreen menu = (MainMenuScreen) GameControl.instance.getCanvasItem();
        assertEquals(0, MidletRun.field(null, MainMenuScreen.class, "menuIndex"));
        // Trace: from 0, one up wraps to 6; two downs then go 6, 0, 1.
        MidletRun.key(MidletRun.UP);
        assertEquals(6, MidletRun.field(null, MainMenuScreen.class, "menuIndex"));
        MidletRun.key(MidletRun.DOWN);
        MidletRun.key(MidletRun.DOWN);
        assertEquals(1, MidletRun.field(null, MainMenuScreen.class, "menuIndex"));
        assertSame(menu, GameControl.instance.getCanvasItem());
    }
}
