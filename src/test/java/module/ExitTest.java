/*
 * Calls MidletRun.start, keeps the running MIDlet, calls MidletRun.pick(6), then passes once
 * MIDletBridge reports a different current MIDlet within five seconds.
 */
package module;

import org.microemu.MIDletBridge;
import org.junit.Test;

public class ExitTest {

    @Test
    public void quitEntryExitsTheGame() throws Exception {
        MidletRun.start();
        final Object game = MIDletBridge.getCurrentMIDlet();
        MidletRun.pick(6);
        MidletRun.waitFor("the game to exit", 5000, new MidletRun.Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() != game;
            }
        });
    }
}
