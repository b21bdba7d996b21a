/*
 * Drives the running game screen with simulated key presses and injected server packets, then
 * checks the windows on top, the player's state and the requests the server side has logged.
 * enter() runs once in @BeforeClass, so every test shares one game, one player and one log.
 * appear() and leave() bring units next to the player and remove them, with ids from a static
 * counter. Request checks clear the log first and then poll it for a substring through logged() or
 * InGame.waitForRequest, so only requests made after the clear can match.
 */
package module;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.AlertDialog;
import unnamed.App;
import unnamed.AutoPathScreen;
import unnamed.CombatRules;
import unnamed.HealDialog;
import unnamed.ImplicitChoice;
import unnamed.ItemPickupWindow;
import unnamed.MapRangeWindow;
import unnamed.MessageTypes;
import unnamed.NpcWindow;
import unnamed.PacketBuilder;
import unnamed.Player2;
import unnamed.SkillExecution;
import unnamed.Structure;
import unnamed.Turret;
import unnamed.Window;

/**
 * The game screen's own jobs against the stand-in: walking, the area map, auto path and portals,
 * targets and attacks, shortcut keys, loot, NPCs, gathering, revival, the two menus, keep-alive.
 * Units a test needs are brought next to the player by AROUND_CHANGE_REQ and sent away after.
 */
public class WorldJobsTest {
    /**
     * Key code for the rightward direction, given both to GameControl directly and to
     * MidletRun.key.
     */
    private static final int RIGHT = -4;
    /**
     * Only ever incremented by appear(), so each unit gets an id not used before in this class,
     * starting at 7001, and never meets one left behind by an earlier test.
     */
    private static int nextUnit = 7001;

    @BeforeClass
    public static void enter() throws Exception {
        // All tests rely on the game screen this puts on the canvas; game() casts the canvas item
        // to PlayingModule.
        InGame.enter();
    }

    @Test
    public void arrowKeyWalksAndSendsTheMove() throws Exception {
        final Player2 me = App.getInstance().getPlayer();
        // The starting x; the walk counts only if the player ends strictly to the right of it.
        final int x = me.getX();
        // Cleared before the press so the log check below can only match requests sent by this
        // walk.
        InGame.clearRequests();
        GameControl.instance.keyPressed(RIGHT);
        // The key stays held while the sleep runs, giving the walk time to start before polling
        // begins.
        Thread.sleep(600);
        MidletRun.waitFor("the walk", 5000, new MidletRun.Condition() {
            public boolean holds() {
                return me.getMovePath() != null && me.getX() > x;
            }
        });
        // Read while the key is still held, so the checks below use the route the held key
        // produced.
        unnamed.Track route = me.getMovePath();
        GameControl.instance.keyReleased(RIGHT);
        assertTrue(route.getLastX() > x);
        // The server must log the same end point the client's route holds.
        logged("heading to " + route.getLastX() + "," + route.getLastY());
        assertTrue(me.getX() > x);
        // Halts the walk so the player stands still for the tests that follow.
        stop();
    }

    @Test
    public void smallMapShowsTheHerosTile() throws Exception {
        // Integer division maps pixels to tiles: with x = 100 and y = 50, the drawn text must
        // contain "4,2".
        Player2 me = App.getInstance().getPlayer();
        // the stand-in's tiles are 24 pixels wide and high
        assertTrue(MidletRun.drawn().contains(me.getX() / 24 + "," + me.getY() / 24));
    }

    @Test
    public void areaMapOnKeyZeroWalksToTheCursor() throws Exception {
        Player2 me = App.getInstance().getPlayer();
        // Key '0' must put a MapRangeWindow on top of the game screen.
        MidletRun.key('0');
        assertTrue(InGame.top(game()) instanceof MapRangeWindow);
        InGame.clearRequests();
        // Two RIGHT presses move the map selection before FIRE confirms it, and the MOVE_REQ shows
        // the choice reached the server.
        MidletRun.key(RIGHT);
        MidletRun.key(RIGHT);
        MidletRun.key(MidletRun.FIRE);
        InGame.waitForRequest("MOVE_REQ");
        assertNotNull(me.getMovePath());
        // A null top window means nothing is left open for later tests.
        MidletRun.key(MidletRun.RIGHT_SOFT);
        assertNull(InGame.top(game()));
        stop();
    }

    @Test
    public void autoPathWalksToThePortalWhichLeadsToTheNextMapAndBack() throws Exception {
        // First round goes to Rừng Trúc, the second back to Làng Tân Thủ, so the player ends on
        // the map it started from.
        for (int way = 0; way < 2; way++) {
            InGame.clearRequests();
            // Five DOWN presses from the top entry, then FIRE.
            menu(5);
            Window w = InGame.top(game());
            assertEquals("Tự động tìm đường", w.title);
            InGame.waitForRequest("QUERY_AVAILABLE_TASKS_REQ");
            // One DOWN picks an entry after the first; FIRE must close the window and start a
            // walk.
            MidletRun.key(MidletRun.DOWN);
            MidletRun.key(MidletRun.FIRE);
            assertNull(InGame.top(game()));
            InGame.waitForRequest("MOVE_REQ");
            // The 15 second wait covers the walk before the portal request is logged.
            logged("PORTAL_REQ for 0", 15000);
            final String map = way == 0 ? "Rừng Trúc" : "Làng Tân Thủ";
            // Both conditions must hold: the map screen is back and its name is the expected map.
            MidletRun.waitFor(map, 20000, new MidletRun.Condition() {
                public boolean holds() throws Exception {
                    return InGame.onTheMap() && App.getInstance().getScreen().getName().equals(map);
                }
            });
            // the hero's map (the entry hint names it, auto path starts from it)
            assertEquals(map, App.getInstance().getPlayer().getName2());
        }
    }

    @Test
    public void autoPathToAQuestOnAnotherMapHeadsForItsPortal() throws Exception {
        // the world's map links; the screen asks for the quest objectives, the answer has one in
        // the next map (mode, name, count, coordinates, map, x, y)
        InGame.receive(new PacketBuilder.Out(MessageTypes.QUERY_TOPO_DIAGRAM_RES)
                .strs(new String[] {"Làng Tân Thủ", "Rừng Trúc"}).bytes(new byte[] {0, 0}).shorts(new short[] {0, 1}));
        // the stand-in's (empty) answer replaces this list before the test's own answer comes
        final unnamed.SaveData[] before = new unnamed.SaveData[0];
        // A known array so the reference check below sees when the client replaces it; it compares
        // identity, so even an empty answer counts.
        unnamed.ItemUseManager.getInstance().items = before;
        InGame.clearRequests();
        menu(5);
        InGame.waitForRequest("QUERY_AVAILABLE_TASKS_REQ");
        // Waiting for that replacement keeps the first answer from overwriting the test's own
        // answer, which is sent next.
        MidletRun.waitFor("the stand-in's objectives", 5000, new MidletRun.Condition() {
            public boolean holds() {
                return unnamed.ItemUseManager.getInstance().items != before;
            }
        });
        InGame.receive(new PacketBuilder.Out(MessageTypes.QUERY_AVAILABLE_TASKS_RES).h(1)
                .b(0).s("Diệt sói").i(1).shorts(new short[0]).s("Rừng Trúc").i(100).i(100));
        // Two RIGHT presses and FIRE pick the quest; the expected move goes to 72,72, not to the
        // objective's 100,100 on the other map.
        MidletRun.key(RIGHT);
        MidletRun.key(RIGHT);
        MidletRun.key(MidletRun.FIRE);
        assertNull(InGame.top(game()));
        logged("move to 72,72");
        stop();
    }

    @Test
    public void hashSelectsTheMonsterAndFireAttacksIt() throws Exception {
        Player2 me = App.getInstance().getPlayer();
        // next to the player: the nearest monster, whichever others are about
        int id = appear(me.getX() + 1, me.getY(), new byte[][] {
                name("Sói xám"), prop(3, 0, 2), prop(0, 1, 0, 40), prop(36, 1, 0, 40), prop(34, 0, 0)});
        // The finally block clears the selection and removes the unit even when an assertion
        // fails, so later target checks start fresh.
        try {
            MidletRun.key('#');
            // '#' must make this unit's slot the current target.
            assertEquals(id, rules().getTarget().getSlot());
            InGame.clearRequests();
            MidletRun.key(MidletRun.FIRE);
            // The expected log line carries the unit id and skill 100.
            logged("attack 1/" + id + " with skill 100");
        } finally {
            App.getInstance().getSelector().reset();
            leave(id);
        }
    }

    @Test
    public void shortcutKeysCastTheSkillAndUseTheItem() throws Exception {
        Player2 me = App.getInstance().getPlayer();
        // skill levels (row 0 = the first skill learnt), a bag with 3 potions and their details
        InGame.receive(new PacketBuilder.Out(MessageTypes.NOTIFY_SELFCHANGE_REQ).h(1).b(0).i(0).b(33).b(7).bytes(new byte[] {1, 1}));
        // Bag with one entry, id 9001, count 3.
        InGame.receive(new PacketBuilder.Out(MessageTypes.QUERY_KNAPSACK_RES).longs(new long[] {9001}).shorts(new short[] {3}).h(0));
        InGame.receive(item(new PacketBuilder.Out(MessageTypes.QUERY_ARTICLE_RES).h(0).h(1), 9001, "Bình máu").s("Bình máu").z(true).i(0).h(0));
        // The shortcut answer is built as raw bytes and passed through bytes().
        java.io.ByteArrayOutputStream bar = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream d = new java.io.DataOutputStream(bar);
        // The first entry goes with skill 1 and the second with item 9001, which fits the expected
        // log lines for keys '1' and '2'.
        d.writeBoolean(true);
        d.writeByte(1);
        d.writeShort(1);
        d.writeByte(2);
        d.writeLong(9001);
        d.writeShort(0);
        d.writeUTF("Bình máu");
        // One zero byte for each remaining entry, indexes 2 to 15, so the bar has 16 entries in
        // all.
        for (int i = 2; i < 16; i++) {
            d.writeByte(0);
        }
        InGame.receive(new PacketBuilder.Out(MessageTypes.QUERY_SHORTCUT_RES).bytes(bar.toByteArray()));
        // Placed 20 pixels away rather than 1, and then aimed at directly.
        int id = appear(me.getX() + 20, me.getY(), new byte[][] {
                name("Sói xám"), prop(3, 0, 2), prop(0, 1, 0, 40), prop(36, 1, 0, 40), prop(34, 0, 0)});
        try {
            // Forcing the target keeps the shortcut keys apart from the selection logic.
            aim(id);
            InGame.clearRequests();
            MidletRun.key('1');
            logged("attack 1/" + id + " with skill 1");
            MidletRun.key('2');
            logged("quick use 0 of bag slot 0");
        } finally {
            App.getInstance().getSelector().reset();
            leave(id);
        }
    }

    @Test
    public void aProjectileSkillWithOnlyItsXOffsetsFiresWhicheverWayTheHeroFaces() throws Exception {
        Player2 me = App.getInstance().getPlayer();
        // The shared player's facing is restored in finally so later tests see it unchanged.
        byte facing = me.getFacing();
        Turret turret = new Turret(); // as MessageDecoder.readActiveSkills fills it
        turret.setTargetMode((byte) 0);
        turret.setOffsetX(new int[] {6});
        // One X offset and no Y offsets is the case under test.
        turret.setOffsetY(new int[0]);
        try {
            // Each of the facing values 0 to 3 is tried in turn.
            for (byte f = 0; f < 4; f++) {
                me.setFacing(f);
                // Snapshot before render; removeAll then leaves only what render added, and
                // exactly one new unit must appear for every facing.
                java.util.Vector before = App.getInstance().getNeutralUnits().toVector();
                turret.render(new SkillExecution(me, turret, null, 1, me.getX(), me.getY() - 40, false), null, App.getInstance(), 1, me.getX(), me.getY() - 40);
                java.util.Vector shots = App.getInstance().getNeutralUnits().toVector();
                shots.removeAll(before);
                assertEquals(1, shots.size()); // its one projectile
            }
        } finally {
            me.setFacing(facing);
        }
    }

    @Test
    public void fireOnALootableCorpseShowsItsLoot() throws Exception {
        Player2 me = App.getInstance().getPlayer();
        int id = appear(me.getX() + 20, me.getY(), new byte[][] {
                name("Thỏ chết"), prop(3, 0, 1), prop(0, 1, 0, 0), prop(36, 1, 0, 30), prop(34, 0, 0), prop(41, 6, 1)});
        try {
            // Marks the corpse as lootable before aiming, so FIRE asks for its loot.
            InGame.receive(new PacketBuilder.Out(MessageTypes.NOTIFY_FLOPAVAILABLE_REQ).ints(new int[] {id}).h(1).z(true));
            aim(id);
            InGame.clearRequests();
            MidletRun.key(MidletRun.FIRE);
            logged("QUERY_FLOPAVAILABLE_REQ for " + id);
            // Loot answer with one item, 9002; it must open an ItemPickupWindow.
            InGame.receive(item(new PacketBuilder.Out(MessageTypes.QUERY_FLOPAVAILABLE_RES).i(id).i(30).h(1), 9002, "Da thỏ"));
            assertTrue(InGame.top(game()) instanceof ItemPickupWindow);
            MidletRun.key(MidletRun.RIGHT_SOFT);
            assertNull(InGame.top(game()));
        } finally {
            leave(id);
        }
    }

    @Test
    public void fireOnAnNpcOpensItsWindow() throws Exception {
        Player2 me = App.getInstance().getPlayer();
        // 20 pixels away counts as in reach; the out-of-reach test below uses 90.
        int id = appear(me.getX() + 20, me.getY(), new byte[][] {
                name("Trưởng làng"), prop(34, 0, 1), prop(37, 0, 1)});
        try {
            aim(id);
            InGame.clearRequests();
            MidletRun.key(MidletRun.FIRE);
            logged("QUERY_WINDOW_REQ for " + id);
            // An AlertDialog shows between the request and the reply; QUERY_WINDOW_RES replaces it
            // with an NpcWindow.
            assertTrue(InGame.top(game()) instanceof AlertDialog);
            InGame.receive(new PacketBuilder.Out(MessageTypes.QUERY_WINDOW_RES).i(id).s("Trưởng làng").i(0).z(false)
                    .s("Chào người lạ!").i(0).i(0).z(true)
                    .h(1).i(1).s("Nhận nhiệm vụ").i(0).b(0).i(0));
            assertTrue(InGame.top(game()) instanceof NpcWindow);
            MidletRun.key(MidletRun.RIGHT_SOFT);
            assertNull(InGame.top(game()));
        } finally {
            leave(id);
        }
    }

    @Test
    public void fireOnAResourceGathersIt() throws Exception {
        Player2 me = App.getInstance().getPlayer();
        int id = appear(me.getX() + 20, me.getY(), new byte[][] {
                name("Cây thuốc"), prop(34, 0, 1), prop(25, 0, 9), prop(37, 0, 1), prop(41, 6, 1)});
        try {
            // The log wait below is longer, 10 seconds, because the request comes only after the
            // gathering time.
            aim(id);
            InGame.clearRequests();
            MidletRun.key(MidletRun.FIRE);
            logged("ACTION_CODE_REQ for " + id, 10000); // after the gathering time
        } finally {
            leave(id);
        }
    }

    @Test
    public void deathOffersRevivalAndSendsTheChoice() throws Exception {
        Player2 me = App.getInstance().getPlayer();
        // The death packet must bring up a HealDialog.
        InGame.receive(new PacketBuilder.Out(MessageTypes.PLAYER_DEAD_REQ).i(50));
        assertTrue(InGame.top(game()) instanceof HealDialog);
        InGame.clearRequests();
        MidletRun.key(MidletRun.FIRE);
        logged("revive choice 0");
        // Revival at the current position; after it no window may remain.
        InGame.receive(new PacketBuilder.Out(MessageTypes.PLAYER_REVIVED_RES).b(0).s("").i(me.getX()).i(me.getY()));
        assertNull(InGame.top(game()));
    }

    @Test
    public void leftSoftKeyOpensTheMainMenu() throws Exception {
        // The left soft key opens the main menu; the right soft key closes it again.
        MidletRun.key(MidletRun.LEFT_SOFT);
        assertEquals("Menu chính", InGame.top(game()).title);
        MidletRun.key(MidletRun.RIGHT_SOFT);
        assertNull(InGame.top(game()));
    }

    @Test
    public void rightSoftKeyOpensTheQuickMenuWhoseDigitsPickItsButtons() throws Exception {
        MidletRun.key(MidletRun.RIGHT_SOFT);
        assertNotNull(InGame.top(game()));
        // Digit '3' opens AutoPathScreen with its menu on index 2, so digits count from 1 while
        // indexes count from 0.
        MidletRun.key('3');
        Window w = InGame.top(game());
        assertTrue(w instanceof AutoPathScreen);
        // Reads the private field "menu" through MidletRun.field.
        assertEquals(2, ((ImplicitChoice) MidletRun.field(w, AutoPathScreen.class, "menu")).getSelected());
        MidletRun.key(MidletRun.RIGHT_SOFT);
        assertNull(InGame.top(game()));
    }

    @Test
    public void keepAliveBeatsAndAnswersTheServersTest() throws Exception {
        InGame.clearRequests();
        // Waits up to 7 seconds for the client's heartbeat with no input at all.
        logged("<- HEARTBEAT_CHECK_REQ", 7000);
        // The client must answer the server's test with ACTIVE_TEST_RES.
        InGame.receive(new PacketBuilder.Out(MessageTypes.ACTIVE_TEST_REQ).i(1));
        InGame.waitForRequest("ACTIVE_TEST_RES");
    }

    @Test
    public void roleListLeavesTheMapAndPickingTheCharacterEntersAgain() throws Exception {
        // After entering again, a different PlayingModule must be on the canvas, checked by
        // identity.
        Object before = game();
        InGame.clearRequests();
        // Fourth entry of the settings menu.
        settings(3);
        InGame.waitForRequest("PLAYER_QUIT_REQ");
        InGame.waitForRequest("QUERY_PLAYER_REQ");
        assertTrue(GameControl.instance.getCanvasItem() instanceof GameEntryScreen);
        // Returns to the map so the tests that follow still find the game screen.
        InGame.enterAgain();
        assertNotSame(before, game());
    }

    @Test
    public void logInAgainLeavesTheMapForTheLoginForm() throws Exception {
        InGame.clearRequests();
        // The entry after the role list, which ends at the login form.
        settings(4);
        InGame.waitForRequest("PLAYER_QUIT_REQ");
        MidletRun.waitFor("the login form", 5000, new MidletRun.Condition() {
            public boolean holds() {
                return GameControl.instance.getCanvasItem() instanceof GameEntryScreen;
            }
        });
        InGame.enterAgain();
        InGame.waitForRequest("USER_LOGIN_REQ");
    }

    // ---- rules the jobs rest on ---------------------------------------------------------------

    @Test
    public void anNpcOutOfReachIsNotAskedForItsWindow() throws Exception {
        Player2 me = App.getInstance().getPlayer();
        // 90 pixels away, beyond the reach the NPC test above uses.
        int id = appear(me.getX() + 90, me.getY(), new byte[][] {name("Lão ăn mày"), prop(34, 0, 1), prop(37, 0, 1)});
        try {
            aim(id);
            InGame.clearRequests();
            MidletRun.key(MidletRun.FIRE);
            assertEquals("Mục tiêu khoảng cách quá xa", lastNotice(me));
            // Gives any request time to reach the log before checking it is absent, so the check
            // cannot pass too early.
            Thread.sleep(500);
            assertFalse(log().indexOf("QUERY_WINDOW_REQ for " + id) >= 0);
            assertNull(InGame.top(game()));
        } finally {
            leave(id);
        }
    }

    @Test
    public void leavingIsRefusedAtWar() throws Exception {
        Player2 me = App.getInstance().getPlayer();
        // Updates the player's own slot; the last byte 1 makes isActive true, and the finally
        // block sends the same packet with 0.
        InGame.receive(new PacketBuilder.Out(MessageTypes.AROUND_CHANGE_REQ).h(0).h(0).h(0).h(0).h(0).h(0).h(0)
                .h(1).b(0).i(me.getSlot()).b(6).b(6).bytes(new byte[] {1}));
        try {
            assertTrue(me.isActive());
            InGame.clearRequests();
            settings(3);
            assertEquals("Một tình trạng chiến tranh, không thể rời khỏi game.", ((AlertDialog) InGame.top(game())).getMessage());
            Thread.sleep(500);
            // No quit request may have been sent.
            assertFalse(log().indexOf("<- PLAYER_QUIT_REQ") >= 0);
            // OK on the alert, then the right soft key backs out of the menus
            MidletRun.key(MidletRun.FIRE);
            // Up to four presses, stopping as soon as no window is left.
            for (int i = 0; i < 4 && InGame.top(game()) != null; i++) {
                MidletRun.key(MidletRun.RIGHT_SOFT);
            }
            assertNull(InGame.top(game()));
        } finally {
            InGame.receive(new PacketBuilder.Out(MessageTypes.AROUND_CHANGE_REQ).h(0).h(0).h(0).h(0).h(0).h(0).h(0)
                    .h(1).b(0).i(me.getSlot()).b(6).b(6).bytes(new byte[] {0}));
        }
    }

    // ---- helpers ---------------------------------------------------------------------------

    private static String log() throws Exception {
        // A null instance reads InGame's static log field; the copy is made while locking the same
        // buffer that logged() locks.
        StringBuffer log = (StringBuffer) MidletRun.field(null, InGame.class, "log");
        synchronized (log) {
            return log.toString();
        }
    }

    /** The text of the newest message floating over the player. */
    private static String lastNotice(Player2 me) throws Exception {
        // The newest message is the last element; the result is null when there are none.
        java.util.Vector v = me.getStats().items;
        return v.isEmpty() ? null : (String) MidletRun.field(v.lastElement(), unnamed.BounceAnimator.class, "name");
    }

    /** The game screen now on the canvas. */
    private static PlayingModule game() {
        // Throws ClassCastException if some other screen, such as the login form, is on the
        // canvas.
        return (PlayingModule) GameControl.instance.getCanvasItem();
    }

    /** Main menu, "Cài đặt hệ thống", then its n-th entry. */
    private static void settings(int entry) throws Exception {
        // Nine DOWN presses in the main menu, then DOWN presses within the submenu.
        menu(9);
        for (int i = 0; i < entry; i++) {
            MidletRun.key(MidletRun.DOWN);
        }
        MidletRun.key(MidletRun.FIRE);
    }

    /** Waits until the stand-in has logged this (a request with its fields) since clearRequests. */
    private static void logged(String text) throws Exception {
        // Waits 5 seconds by default.
        logged(text, 5000);
    }

    private static void logged(final String text, long ms) throws Exception {
        // Matches any substring of the whole log, so callers clear it first or older lines could
        // match.
        final StringBuffer log = (StringBuffer) MidletRun.field(null, InGame.class, "log");
        MidletRun.waitFor("the stand-in to log \"" + text + "\"", ms, new MidletRun.Condition() {
            public boolean holds() {
                synchronized (log) {
                    return log.toString().indexOf(text) >= 0;
                }
            }
        });
    }

    /** Opens the main menu and picks its n-th entry. */
    private static void menu(int entry) throws Exception {
        // Each DOWN press moves the selection one entry below the first.
        MidletRun.key(MidletRun.LEFT_SOFT);
        for (int i = 0; i < entry; i++) {
            MidletRun.key(MidletRun.DOWN);
        }
        MidletRun.key(MidletRun.FIRE);
    }

    private static CombatRules rules() {
        return App.getInstance().getCombatRules();
    }

    /** Makes the unit the locked target (the selection keys are tested on their own). */
    private static void aim(int id) throws Exception {
        // Looks the unit up among enemy units and forces it as target; the sleep gives the screen
        // time to take it up.
        Structure s = (Structure) App.getInstance().getEnemyUnits().findById(id);
        rules().setTargetForced(s, true);
        Thread.sleep(100);
    }

    /** Stops the player where it stands. */
    private static void stop() throws Exception {
        // The sleep lets the stop take effect before the next step.
        App.getInstance().getPlayer().stopAndNotify(true);
        Thread.sleep(100);
    }

    /** A structure with these properties comes into view; returns its id. */
    private static int appear(int x, int y, byte[][] props) throws Exception {
        // Post-increment: the first call returns 7001 and the next returns 7002.
        int id = nextUnit++;
        PacketBuilder.Out o = new PacketBuilder.Out(MessageTypes.AROUND_CHANGE_REQ).h(0).h(1).i(id).h(x).h(y).h(props.length);
        for (int i = 0; i < props.length; i++) {
            // Each property writes its index and type from the array's first two bytes and its
            // value from index 2 on; prop(3, 0, 2) gives {3, 0, 2}.
            o.b(0).i(0).b(props[i][0]).b(props[i][1]).bytes(java.util.Arrays.copyOfRange(props[i], 2, props[i].length));
        }
        InGame.receive(o.h(0).h(0).h(0).h(0).h(0).h(0));
        // Fails at once if the client did not add the unit.
        assertNotNull(App.getInstance().getEnemyUnits().findById(id));
        return id;
    }

    /** The structure leaves the view. */
    private static void leave(int id) throws Exception {
        // Same packet type as appear(), with the id in the removal position.
        InGame.receive(new PacketBuilder.Out(MessageTypes.AROUND_CHANGE_REQ).h(0).h(0).h(0).h(0)
                .h(1).i(id).h(0).h(0).h(0).h(0).h(0).h(0));
    }

    /** A property: index, value type (0 byte, 1 short, 5 string, 6 boolean), raw value. */
    private static byte[] prop(int index, int type, int... raw) {
        // Each raw value is cast to byte and keeps its low 8 bits; prop(0, 1, 0, 40) gives {0, 1,
        // 0, 40}, and a raw 300 would become 44.
        byte[] b = new byte[raw.length + 2];
        b[0] = (byte) index;
        b[1] = (byte) type;
        for (int i = 0; i < raw.length; i++) {
            b[i + 2] = (byte) raw[i];
        }
        return b;
    }

    private static byte[] name(String s) {
        // UTF-8 bytes: "Sói xám" takes 9, since ó and á take two each, so the array is 11 long.
        byte[] v = s.getBytes(StandardCharsets.UTF_8);
        byte[] b = new byte[v.length + 2];
        // Index 22 with type 5, the string type in prop's list.
        b[0] = 22;
        b[1] = 5;
        System.arraycopy(v, 0, b, 2, v.length);
        return b;
    }

    /** An item's fields (MessageDecoder.readItem). */
    private static PacketBuilder.Out item(PacketBuilder.Out o, long id, String name) {
        // The fields that follow the id and name are fixed, and the loot, NPC and shortcut tests
        // all share them.
        return o.l(id).s(name).i(1).b(0).b(0).z(false).z(true).i(0).b(0).i(0).b(0).b(0).b(0).b(0);
    }
}
