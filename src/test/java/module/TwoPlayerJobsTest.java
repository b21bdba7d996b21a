package module;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.App;
import unnamed.MessageDecoder;
import unnamed.MessageTypes;
import unnamed.PacketBuilder;
import unnamed.Player2;

/** The jobs between two players against the stand-in: the MIDlet's hero and a SecondPlayer, Lan. */
public class TwoPlayerJobsTest {
    private static PlayingModule game;
    private static Player2 hero;
    private static SecondPlayer lan;

    @BeforeClass
    public static void enter() throws Exception {
        game = InGame.enter();
        hero = App.getInstance().getPlayer();
        lan = new SecondPlayer("Lan");
    }

    /** Closes what a failed test left open, so the others start on the bare map. */
    @After
    public void closeAll() throws Exception {
        for (int k = 0; k < 6 && InGame.top(game) != null; k++) {
            MidletRun.key(MidletRun.RIGHT_SOFT);
        }
        GameControl.instance.getDisplay().setCurrent(GameControl.instance);
    }

    @Test
    public void eachSeesTheOtherOnTheMapAndItsMoves() throws Exception {
        final Player2 seen = lan();
        assertEquals("Lan", seen.getLabel());
        MessageDecoder.In around = lan.expect(MessageTypes.AROUND_CHANGE_REQ);
        assertEquals(1, around.h()); // the hero came into Lan's sight
        around.s();
        around.bytes();
        around.bytes();
        assertEquals(hero.getId(), around.i());
        lan.send(PacketBuilder.buildPathUpdate((short) seen.getX(), (short) seen.getY(), new short[] {(short) (seen.getX() + 24), (short) seen.getY()}));
        final int x = seen.getX() + 24;
        MidletRun.waitFor("Lan to walk", 3000, new MidletRun.Condition() {
            public boolean holds() {
                return seen.getX() == x;
            }
        });
    }

    // ---- helpers -----------------------------------------------------------------------------------

    /** Lan as the hero's client sees her. */
    private static Player2 lan() throws Exception {
        MidletRun.waitFor("Lan on the map", 5000, new MidletRun.Condition() {
            public boolean holds() {
                return App.getInstance().getPlayerUnits().findById(lan.id) != null;
            }
        });
        return (Player2) App.getInstance().getPlayerUnits().findById(lan.id);
    }
}
