/*
 * Drives the running game by key presses through its menu to quit, then checks that
 * PLAYER_QUIT_REQ is sent and the current MIDlet is replaced.
 */
package module;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Quitting from the game's system settings (a class of its own: the game ends). */
public class WorldLeaveTest {

    @Test
    public void quitSendsTheLeaveRequestAndExits() throws Exception {
        InGame.enter();
        final Object midlet = MIDletBridge.getCurrentMIDlet();
        // Cleared first so the wait below matches only a request these presses cause.
        InGame.clearRequests();
        MidletRun.key(MidletRun.LEFT_SOFT);
        // The menu entries are chosen by position, so adding or reordering entries moves where
        // these presses land.
        for (int i = 0; i < 9; i++) {
            MidletRun.key(MidletRun.DOWN);
        }
        MidletRun.key(MidletRun.FIRE);
        for (int i = 0; i < 5; i++) {
            MidletRun.key(MidletRun.DOWN);
        }
        MidletRun.key(MidletRun.FIRE);
        InGame.waitForRequest("PLAYER_QUIT_REQ");
        MidletRun.waitFor("the game to exit", 5000, new MidletRun.Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() != midlet;
            }
        });
    }
}
