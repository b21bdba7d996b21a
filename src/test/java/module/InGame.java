package module;

import java.io.OutputStream;
import java.io.PrintStream;

import standin.GameServerStandIn;
import unnamed.App;
import unnamed.ImplicitChoice;
import unnamed.PlayerMenu;
import unnamed.PacketBuilder;
import unnamed.Window;

/**
 * Runs the game against the server stand-in: quick access from the main menu registers, makes a
 * character and enters the map. Records the requests the stand-in receives (it logs each one) and
 * hands server messages to the client the way its socket does.
 */
final class InGame {
    private static final StringBuffer log = new StringBuffer();

    static PlayingModule enter() throws Exception {
        final PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                synchronized (log) {
                    log.append((char) b);
                }
                console.write(b);
            }
        }, true));
        // Must come after the tee, or request lines printed earlier would be missed.
        GameServerStandIn.main(new String[0]);
        MidletRun.start();
        MidletRun.pick(2);
        MidletRun.waitFor("the map", 60000, new MidletRun.Condition() {
            public boolean holds() throws Exception {
                return onTheMap();
            }
        });
        // One more second once the hero is in the game, before the screen goes to the tests.
        Thread.sleep(1000);
        return (PlayingModule) GameControl.instance.getCanvasItem();
    }

    /** From the login form or the role list: FIRE confirms each step until the map is there. */
    static void enterAgain() throws Exception {
        // At most ten presses, a second apart, stopping once the game screen is on the canvas. The
        // wait below still needs the hero in the game.
        for (int i = 0; i < 10 && !(GameControl.instance.getCanvasItem() instanceof PlayingModule); i++) {
            MidletRun.key(MidletRun.FIRE);
            Thread.sleep(1000);
        }
        MidletRun.waitFor("the map", 30000, new MidletRun.Condition() {
            public boolean holds() throws Exception {
                return onTheMap();
            }
        });
        Thread.sleep(1000);
    }

    /** The game screen is on the canvas and the hero is in the game. */
    static boolean onTheMap() throws Exception {
        Object item = GameControl.instance.getCanvasItem();
        return item instanceof PlayingModule && ((Boolean) MidletRun.field(item, PlayingModule.class, "inGame")).booleanValue();
    }

    static void clearRequests() {
        synchronized (log) {
            // Only requests logged after this call count for waitForRequest.
            log.setLength(0);
        }
    }

    /** Waits until the stand-in has received a request of this MessageTypes name since clearRequests. */
    static void waitForRequest(final String name) throws Exception {
        MidletRun.waitFor("request " + name, 5000, new MidletRun.Condition() {
            public boolean holds() {
                synchronized (log) {
                    // The trailing space keeps a name from matching a longer name that starts with
                    // it.
                    return log.toString().indexOf("<- " + name + " ") >= 0;
                }
            }
        });
    }

    /** Hands a server message to the client as its socket does, and lets the main loop handle it. */
    static void receive(PacketBuilder.Out message) throws Exception {
        // Handed in as if read off the socket. The pause and settle let the main loop handle it
        // before the caller looks at the screen.
        GameControl.instance.onItemSelected(message.done());
        Thread.sleep(300);
        MidletRun.settle();
    }

    static App app() {
        return App.getInstance();
    }

    /** The window on top of the game screen, or null. */
    static Window top(PlayingModule game) throws Exception {
        Window w = (Window) MidletRun.field(game, PlayingModule.class, "currentDialog");
        // Follows childWindow links to the innermost open window.
        while (w != null && MidletRun.field(w, Window.class, "childWindow") != null) {
            w = (Window) MidletRun.field(w, Window.class, "childWindow");
        }
        return w;
    }

    /** Moves the top menu's selection to this entry and picks it. */
    static void choose(PlayingModule game, String entry) throws Exception {
        Window menu = top(game);
        ImplicitChoice choice = (ImplicitChoice) (menu instanceof PlayerMenu ? ((PlayerMenu) menu).getMenu() : menu.getFocus());
        // At most one press per option. An entry that is not there ends the loop, and the assert
        // below fails instead of looping for ever.
        for (int k = 0; k < choice.getOptions().length && !choice.getOption(choice.getSelected()).equals(entry); k++) {
            MidletRun.key(MidletRun.DOWN);
        }
        org.junit.Assert.assertEquals(entry, choice.getOption(choice.getSelected()));
        MidletRun.key(MidletRun.FIRE);
    }

    /** Backs out of the windows and menus left open, as the player does with the right soft key. */
    static void closeMenus(PlayingModule game) throws Exception {
        // At most four presses; the assert fails if a window is still open.
        for (int k = 0; k < 4 && top(game) != null; k++) {
            MidletRun.key(MidletRun.RIGHT_SOFT);
        }
        org.junit.Assert.assertNull(top(game));
    }
}
