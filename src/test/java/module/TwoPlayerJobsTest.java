/*
 * These tests drive the running MIDlet through key presses and direct calls to its screens, while
 * a SecondPlayer named Lan sends packets built by PacketBuilder and reads the hero's outgoing
 * messages with expect, so each job is checked from both ends. One PlayingModule, the hero and Lan
 * are set up once in the static @BeforeClass method and shared by every test. The @After method
 * returns the UI to the bare map, so no test relies on what another left behind. Waits use
 * MidletRun.waitFor with a condition and a timeout; fixed sleeps appear only around a held key.
 * The helpers at the end open the player menu, the friend list and the trade window, build Lan's
 * chat records and read the last chat line.
 */
package module;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.AlertDialog;
import unnamed.App;
import unnamed.ButtonWidget;
import unnamed.ChatManager;
import unnamed.ChatScreen;
import unnamed.ClientState;
import unnamed.Fonts;
import unnamed.FriendListScreen;
import unnamed.ListNode;
import unnamed.MessageDecoder;
import unnamed.MessageTypes;
import unnamed.PacketBuilder;
import unnamed.Player2;
import unnamed.PlayerMenu;
import unnamed.RecommendForm;
import unnamed.Window;
import unnamed.PlayerData;
import unnamed.PlayerInfoWindow;
import unnamed.VersionedKey;

/** The jobs between two players against the stand-in: the MIDlet's hero and a SecondPlayer, Lan. */
public class TwoPlayerJobsTest {
    private static PlayingModule game;
    private static Player2 hero;
    private static SecondPlayer lan;

    /**
     * Runs once for the class: the hero is read from App only after InGame.enter has returned, and
     * Lan is created last, once the game is running.
     */
    @BeforeClass
    public static void enter() throws Exception {
        game = InGame.enter();
        hero = App.getInstance().getPlayer();
        lan = new SecondPlayer("Lan");
    }

    /** Closes what a failed test left open, so the others start on the bare map. */
    @After
    public void closeAll() throws Exception {
        // At most six right-soft presses, so a window that never closes cannot keep this loop
        // going; it stops early as soon as InGame.top returns null.
        for (int k = 0; k < 6 && InGame.top(game) != null; k++) {
            MidletRun.key(MidletRun.RIGHT_SOFT);
        }
        // Forms and Alerts are shown through the LCDUI Display rather than as game windows, so
        // making GameControl current again also leaves any of those a test left open.
        GameControl.instance.getDisplay().setCurrent(GameControl.instance);
        // Drops the chat requests Lan has not yet read, so the next test's expect on
        // CHAT_MESSAGE_REQ reads only its own messages.
        lan.forget(MessageTypes.CHAT_MESSAGE_REQ);
        PlayingModule.getMapController(game).stopAll();
    }

    @Test
    public void eachSeesTheOtherOnTheMapAndItsMoves() throws Exception {
        // lan() blocks until the hero's client holds a unit with Lan's id, so the position read
        // from seen below belongs to a unit already on the map.
        final Player2 seen = lan();
        assertEquals("Lan", seen.getLabel());
        MessageDecoder.In around;
        // Reads AROUND_CHANGE_REQ messages until the first short is 1; then a string and two byte
        // arrays are skipped to reach the int that must be the hero's id.
        while ((around = lan.expect(MessageTypes.AROUND_CHANGE_REQ)).h() != 1) {
            // the surroundings without players
        }
        around.s();
        around.bytes();
        around.bytes();
        assertEquals(hero.getId(), around.i());
        // Lan's path runs from where the hero's client shows her to a point 24 pixels to the right
        // on the same row, so her x must grow by exactly 24 once the move is applied.
        lan.send(PacketBuilder.buildPathUpdate((short) seen.getX(), (short) seen.getY(), new short[] {(short) (seen.getX() + 24), (short) seen.getY()}));
        final int x = seen.getX() + 24;
        MidletRun.waitFor("Lan to walk", 3000, new MidletRun.Condition() {
            public boolean holds() {
                return seen.getX() == x;
            }
        });
        // the hero walks right while the key is down and stops when it comes up: Lan sees it stop there
        lan.forget(MessageTypes.AROUND_CHANGE_REQ);
        // The key is first pressed through GameControl.keyPressed and held for 300 ms before
        // MidletRun.key(-4). The older AROUND_CHANGE_REQ messages were dropped just before, so the
        // loop below reads only messages from this walk.
        GameControl.instance.keyPressed(-4);
        Thread.sleep(300);
        MidletRun.key(-4);
        Thread.sleep(300);
        // Skips each track that does not end at the hero's current x, and stops at the one that
        // ends where the hero stopped.
        while (trackEnd(lan.expect(MessageTypes.AROUND_CHANGE_REQ)) != hero.getX()) {
            // the walk's start
        }
    }

    /** Where the hero's track in an AROUND_CHANGE_REQ ends (x), or -1. */
    private static int trackEnd(MessageDecoder.In in) {
        // The first six shorts must all be zero; any other value means the message does not have
        // this shape, and -1 is returned.
        for (int k = 0; k < 6; k++) {
            if (in.h() != 0) {
                return -1;
            }
        }
        // Next there must be a non-zero short, a zero byte and the hero's id. After that, two
        // longs, a short and one short array are skipped; the second array holds the x values, and
        // its last entry is where the walk ends, e.g. {100, 112, 124} gives 124.
        if (in.h() == 0 || in.b() != 0 || in.i() != hero.getId()) {
            return -1;
        }
        in.l();
        in.l();
        in.h();
        in.shorts();
        short[] xs = in.shorts();
        return xs[xs.length - 1];
    }

    // ---- chat -------------------------------------------------------------------------------------

    @Test
    public void chatReachesTheOtherPlayerOnItsChannelButNotAClosedOne() throws Exception {
        // message(1, ...) puts the text on channel 1, and every record is encoded with a new
        // ClientState and VersionedKey.
        lan.send(PacketBuilder.encodeRecord(message(1, "Chào cả nhà"), new ClientState(), new VersionedKey()));
        MidletRun.waitFor("Lan's message", 3000, new MidletRun.Condition() {
            public boolean holds() {
                return lastChat().equals("Chào cả nhà");
            }
        });
        // The CHAT_MESSAGE_REQ that comes back must be read here, or the expect below would get it
        // in place of the whisper.
        lan.expect(MessageTypes.CHAT_MESSAGE_REQ); // her own, back
        // the hero whispers to Lan from the chat's private form
        MidletRun.key(42);
        final ChatScreen chat = (ChatScreen) InGame.top(game);
        chat.startTextChat("Lan");
        ((TextField) MidletRun.field(chat, ChatScreen.class, "messageField")).setString("Có đây");
        // The private fields messageField, sendCommand and inputForm are reached by name through
        // MidletRun.field, so renaming them in ChatScreen breaks this test.
        chat.commandAction((Command) MidletRun.field(chat, ChatScreen.class, "sendCommand"), (Form) MidletRun.field(chat, ChatScreen.class, "inputForm"));
        MessageDecoder.In got = lan.expect(MessageTypes.CHAT_MESSAGE_REQ);
        // In a whisper the first int is the channel (2) and the second int is skipped, and only
        // then comes the text.
        assertEquals(2, got.i());
        got.i();
        assertEquals("Có đây", got.s());
        // the hero closes the area channel: Lan's area message does not reach it, her next world one does
        MidletRun.key('1');
        // The count is taken before the channel closes. Because Lan's area message (channel 0) is
        // sent before the world one (channel 1), waiting for "Hết rồi" means the area message has
        // also been handled, and the count must not have changed.
        int area = ChatManager.getInstance().getCount();
        MidletRun.key(MidletRun.FIRE);
        InGame.choose(game, "Đóng Channel");
        MidletRun.waitFor("the channel to close", 3000, new MidletRun.Condition() {
            public boolean holds() {
                return !ChatManager.getInstance().isEnabled();
            }
        });
        lan.send(PacketBuilder.encodeRecord(message(0, "Ở đây có ai?"), new ClientState(), new VersionedKey()));
        lan.send(PacketBuilder.encodeRecord(message(1, "Hết rồi"), new ClientState(), new VersionedKey()));
        MidletRun.waitFor("Lan's second message", 3000, new MidletRun.Condition() {
            public boolean holds() {
                return lastChat().equals("Hết rồi");
            }
        });
        assertEquals(area, ChatManager.getInstance().getCount());
        MidletRun.key(MidletRun.FIRE);
        // The channel is opened again and the chat left, so later tests that expect chat on the
        // area channel still receive it.
        InGame.choose(game, "Mở Channel");
        MidletRun.key(MidletRun.RIGHT_SOFT);
    }

    @Test
    public void teamAndGuildChatReachTheOtherMember() throws Exception {
        // Any top window is taken as the invitation, and FIRE accepts it.
        lan.send(PacketBuilder.encodeInt3841(hero.getId())); // Lan invites the hero to her team
        MidletRun.waitFor("the invitation", 3000, new MidletRun.Condition() {
            public boolean holds() throws Exception {
                return InGame.top(game) != null;
            }
        });
        MidletRun.key(MidletRun.FIRE); // "Đồng ý"
        MidletRun.waitFor("the team", 3000, new MidletRun.Condition() {
            public boolean holds() {
                return hero.getTeam() != null;
            }
        });
        // The guild takes three steps: Lan sends the guild name, the hero answers with
        // GANG_CONFIRM_CREATE_REQ, then Lan sends the two-string boolean packet with "" and the
        // name, and the invitation carrying the hero's name and hers.
        lan.send(PacketBuilder.buildStringPacket("Hổ Trắng")); // her guild, confirmed
        lan.expect(MessageTypes.GANG_CONFIRM_CREATE_REQ);
        lan.send(PacketBuilder.buildTwoStringBooleanPacket("", "Hổ Trắng", true));
        lan.send(PacketBuilder.buildTwoStringsPacket(hero.getName(), "Lan"));
        MidletRun.waitFor("the guild invitation", 3000, new MidletRun.Condition() {
            public boolean holds() throws Exception {
                return InGame.top(game) != null;
            }
        });
        MidletRun.key(MidletRun.FIRE); // "Đồng ý"
        MidletRun.waitFor("the guild", 3000, new MidletRun.Condition() {
            public boolean holds() throws Exception {
                return InGame.top(game) instanceof AlertDialog && ((AlertDialog) InGame.top(game)).getMessage().endsWith("Gia nhập bang!");
            }
        });
        // The longer 5000 ms wait gives the joining alert time to close by itself; the guild name
        // is checked only after that.
        MidletRun.waitFor("the alert to close by itself", 5000, new MidletRun.Condition() {
            public boolean holds() throws Exception {
                return InGame.top(game) == null;
            }
        });
        assertEquals("Hổ Trắng", hero.getGuildName());
        String[] texts = {"Đội đi săn", "Bang họp"};
        // Channels 3 and 4 take texts[0] and texts[1] through channel - 3, so each wait looks for
        // the text sent on that channel.
        for (int channel = 3; channel <= 4; channel++) {
            final String text = texts[channel - 3];
            lan.send(PacketBuilder.encodeRecord(message(channel, text), new ClientState(), new VersionedKey()));
            MidletRun.waitFor("Lan's message", 3000, new MidletRun.Condition() {
                public boolean holds() {
                    return lastChat().equals(text);
                }
            });
        }
        // Breaks up the team only; the hero's guild is left as it was.
        lan.send(PacketBuilder.encodeEmpty3844());
        MidletRun.waitFor("the team to break up", 3000, new MidletRun.Condition() {
            public boolean holds() {
                return hero.getTeam() == null;
            }
        });
    }

    @Test
    public void aQuickPhraseAndAnEmoteReachTheOtherPlayer() throws Exception {
        // Each pass opens the right-soft menu, takes the listed entry and then its first option
        // with '1'. It expects on channel 0 the first entry of Fonts.speechOptions or
        // Fonts.defaultLabels.
        char[] menus = {'8', '4'}; // "Nhanh chóng phát biểu", "Chọn Face"
        String[] texts = {Fonts.speechOptions[0], Fonts.defaultLabels[0]};
        for (int k = 0; k < menus.length; k++) {
            MidletRun.key(MidletRun.RIGHT_SOFT);
            MidletRun.key(menus[k]);
            MidletRun.key('1');
            MessageDecoder.In got = lan.expect(MessageTypes.CHAT_MESSAGE_REQ);
            assertEquals(0, got.i()); // the area
            got.i();
            assertEquals(texts[k], got.s());
        }
    }

    // ---- the player menu, friends, recommending ------------------------------------------------------

    @Test
    public void thePlayerMenuOnTheOtherShowsItsInfoAndAddsItAsAFriendWhomTheListFinds() throws Exception {
        // Rows 3, 4 and 5 of the info window show life, inner strength and experience, and the
        // asserts check their values for Lan: 100/100, 50/50 and 0/100.
        playerMenu("Xem thông tin");
        MidletRun.waitFor("Lan's info", 3000, new MidletRun.Condition() {
            public boolean holds() throws Exception {
                return InGame.top(game) instanceof PlayerInfoWindow && ((PlayerInfoWindow) InGame.top(game)).getPlayer().getSlot() == lan.id;
            }
        });
        PlayerInfoWindow info = (PlayerInfoWindow) InGame.top(game);
        assertEquals("Sinh lực:100/100", info.label(info.getPlayer(), 3));
        assertEquals("Nội lực:50/50", info.label(info.getPlayer(), 4));
        assertEquals("Kinh nghiệm:0/100", info.label(info.getPlayer(), 5));
        // The info window and the menus are closed first, because playerMenu asserts that a
        // PlayerMenu is the top window after FIRE.
        InGame.closeMenus(game);
        playerMenu("Thêm với bạn bè");
        MessageDecoder.In notice = lan.expect(MessageTypes.CHAT_MESSAGE_REQ);
        // Adding a friend sends Lan a line on channel 6 that starts with the hero's name; the
        // hero's own chat log gets "Đã thêm Lan".
        assertEquals(6, notice.i()); // a system line
        notice.i();
        assertTrue(notice.s().startsWith(hero.getName()));
        MidletRun.waitFor("the hero's notice", 3000, new MidletRun.Condition() {
            public boolean holds() {
                return lastChat().equals("Đã thêm Lan");
            }
        });
        FriendListScreen w = openFriends();
        assertEquals("Lan", w.friends[0].name);
        assertTrue(w.friends[0].flag); // online
        MidletRun.key(MidletRun.FIRE);
        // This entry reports where the friend is; the expected line is built from Lan's x and y as
        // the hero's client sees her right now.
        InGame.choose(game, "Trinidad The Wind");
        final String where = "Lan ở Làng Tân Thủ (" + lan().getX() + ", " + lan().getY() + ")";
        MidletRun.waitFor("where Lan is", 3000, new MidletRun.Condition() {
            public boolean holds() {
                return lastChat().equals(where);
            }
        });
    }

    @Test
    public void aFriendIsAddedByNameAndTheTabsShowTheirLists() throws Exception {
        final FriendListScreen w = openFriends();
        // LEFT_SOFT opens the friend screen's menu, and '1' starts the add-by-name form.
        MidletRun.key(MidletRun.LEFT_SOFT);
        MidletRun.key('1'); // "Thêm bạn bè"
        ((TextField) MidletRun.field(w, FriendListScreen.class, "nameField")).setString("Lan");
        // nameField, okCommand and editForm are private fields of FriendListScreen, reached by
        // name.
        w.commandAction((Command) MidletRun.field(w, FriendListScreen.class, "okCommand"), (Form) MidletRun.field(w, FriendListScreen.class, "editForm"));
        MidletRun.waitFor("Lan in the list", 3000, new MidletRun.Condition() {
            public boolean holds() {
                return w.friends.length == 1 && w.friends[0].name.equals("Lan");
            }
        });
        // The keys -4 and -3 switch between the blacklist tab and the friends tab, and
        // getItems(null) counts the entries of the tab that is shown.
        MidletRun.key(-4); // the blacklist tab
        assertEquals(0, w.getItems(null).length);
        MidletRun.key(-3);
        assertEquals(1, w.getItems(null).length);
        ((TextField) MidletRun.field(w, FriendListScreen.class, "nameField")).setString("Không Ai");
        // The same form is sent again with a name that has no player, which must be refused with a
        // chat line rather than added.
        w.commandAction((Command) MidletRun.field(w, FriendListScreen.class, "okCommand"), (Form) MidletRun.field(w, FriendListScreen.class, "editForm"));
        MidletRun.waitFor("the refusal", 3000, new MidletRun.Condition() {
            public boolean holds() {
                return lastChat().equals("Không có nhân vật này");
            }
        });
        MidletRun.key(MidletRun.DOWN);
        // The entry menu offers "Hủy bỏ Bạn bè"; the test waits until friends is empty, so later
        // tests start with Lan not in the list.
        MidletRun.key(MidletRun.FIRE);
        InGame.choose(game, "Hủy bỏ Bạn bè");
        MidletRun.waitFor("the list without Lan", 3000, new MidletRun.Condition() {
            public boolean holds() {
                return w.friends.length == 0;
            }
        });
    }

    @Test
    public void aFriendIsRecommendedByPhone() throws Exception {
        // LEFT_SOFT, '8' and '7' lead to the RecommendForm, which the cast below relies on.
        MidletRun.key(MidletRun.LEFT_SOFT);
        MidletRun.key('8');
        MidletRun.key('7'); // "Đề nghị"
        RecommendForm w = (RecommendForm) InGame.top(game);
        Form form = (Form) MidletRun.field(w, RecommendForm.class, "form");
        ((TextField) MidletRun.field(w, RecommendForm.class, "friendNameField")).setString("Lan");
        ((TextField) MidletRun.field(w, RecommendForm.class, "phoneField")).setString("13800138000");
        // friendNameField, phoneField, sendCommand and form are private fields reached by name.
        w.commandAction((Command) MidletRun.field(w, RecommendForm.class, "sendCommand"), form);
        // The answer comes as an LCDUI Alert on the Display, not as a game window, so it is looked
        // for through getDisplay().getCurrent().
        MidletRun.waitFor("the answer", 3000, new MidletRun.Condition() {
            public boolean holds() {
                Object shown = GameControl.instance.getDisplay().getCurrent();
                return shown instanceof Alert && ((Alert) shown).getString().indexOf("Lan") >= 0;
            }
        });
        w.commandAction((Command) MidletRun.field(w, RecommendForm.class, "backCommand"), form);
    }

    // ---- trade -------------------------------------------------------------------------------------

    @Test
    public void aTradeIsMadeItemsAndMoneyChangeHands() throws Exception {
        // Lan asks for her own bag, and the first long of the response is taken as the potion's id
        // for her offer.
        lan.send(PacketBuilder.queryKnapsack());
        MessageDecoder.In bag = lan.expect(MessageTypes.QUERY_KNAPSACK_RES);
        long potion = bag.longs()[0]; // her first slot: 5 potions
        final ArticleDealPanel deal = openDeal();
        // Lan offers two of the potions and 100 money; the window shows these as
        // rightList.getCount(0) == 2 and points == 100.
        lan.send(PacketBuilder.buildIntLongIntPacket(0, potion, 2));
        lan.send(PacketBuilder.buildLevelPacket(100));
        // The weapon is known by the timestamp of the hero's slot 1; once it is offered it is in
        // leftList slot 0, and a timestamp of 0 or less there means the slot is empty again.
        final long weapon = hero.getStatsMain().getItems()[1].timestamp;
        deal.onEvent(hero.getStatsMain(), 1, "Để kinh doanh lĩnh vực"); // the hero offers its weapon...
        MidletRun.waitFor("both offers in the window", 3000, new MidletRun.Condition() {
            public boolean holds() {
                return deal.rightList.getCount(0) == 2 && deal.points == 100 && deal.leftList.getItems()[0].timestamp == weapon;
            }
        });
        deal.onEvent(deal.leftList, 0, "Để gói cột"); // ...takes it back...
        MidletRun.waitFor("the weapon taken back", 3000, new MidletRun.Condition() {
            public boolean holds() {
                return deal.leftList.getItems()[0].timestamp <= 0;
            }
        });
        deal.onEvent(hero.getStatsMain(), 1, "Để kinh doanh lĩnh vực"); // ...and offers it again
        long gold = hero.getGold();
        final ButtonWidget lock = (ButtonWidget) MidletRun.field(deal, ArticleDealPanel.class, "statusButton");
        // The first press locks the hero's side and buildResetPacket locks Lan's. The button's
        // action id must then be 3 before the second press, which confirms.
        deal.handleEvent(lock);
        lan.send(PacketBuilder.buildResetPacket()); // she locks
        MidletRun.waitFor("both locked, and the button turned to confirm", 3000, new MidletRun.Condition() {
            public boolean holds() {
                return deal.locked && deal.paid && lock.getActionId() == 3;
            }
        });
        deal.handleEvent(lock); // confirm
        // After Lan's close packet the hero sends DEAL_MAKED_REQ, and the trade window is gone
        // once the private tradeSession field is null.
        lan.send(PacketBuilder.buildClosePacket());
        lan.expect(MessageTypes.DEAL_MAKED_REQ);
        MidletRun.waitFor("the deal window to close", 3000, new MidletRun.Condition() {
            public boolean holds() throws Exception {
                return MidletRun.field(game, PlayingModule.class, "tradeSession") == null;
            }
        });
        // The hero gains Lan's 100 money and no longer holds the weapon. Lan then reads
        // knapsack-change notices, skipping two shorts in each, until one names the weapon's long
        // id.
        assertEquals(gold + 100, hero.getGold());
        assertEquals(-1, hero.getStatsMain().findSlot(weapon, null));
        MessageDecoder.In change;
        do {
            change = lan.expect(MessageTypes.NOTIFY_KNAPSACKCHANGE_REQ);
            change.h();
            change.h();
        } while (change.l() != weapon);
    }

    @Test
    public void aCancelClosesTheDealOnBothSides() throws Exception {
        openDeal();
        // RIGHT_SOFT cancels; tradeSession is asserted null right after DEAL_CANCEL_REQ arrives,
        // with no wait.
        MidletRun.key(MidletRun.RIGHT_SOFT);
        lan.expect(MessageTypes.DEAL_CANCEL_REQ);
        assertNull(MidletRun.field(game, PlayingModule.class, "tradeSession"));
    }

    // ---- helpers -----------------------------------------------------------------------------------

    /** Opens the player menu on Lan on the map (the selected target) and picks this entry. */
    private static void playerMenu(String entry) throws Exception {
        // Forcing Lan as the target makes FIRE open the PlayerMenu on her instead of acting on the
        // map.
        PlayingModule.getMapController(game).setTargetForced(lan(), true);
        MidletRun.key(MidletRun.FIRE);
        assertTrue(InGame.top(game) instanceof PlayerMenu);
        InGame.choose(game, entry);
    }

    /**
     * The friend array arrives after the screen opens, so the wait keeps reading until friends is
     * no longer null. DOWN then moves from the tabs into the list, which the FIRE and DOWN presses
     * in the tests rely on.
     */
    private static FriendListScreen openFriends() throws Exception {
        MidletRun.key(MidletRun.LEFT_SOFT);
        MidletRun.key('8'); // "Quan hệ xã hội"
        MidletRun.key('1'); // "Danh sách bạn bè"
        FriendListScreen w = (FriendListScreen) InGame.top(game);
        MidletRun.waitFor("the friends", 3000, new MidletRun.Condition() {
            public boolean holds() throws Exception {
                return ((FriendListScreen) InGame.top(game)).friends != null;
            }
        });
        MidletRun.key(MidletRun.DOWN); // into the list
        return w;
    }

    /** The hero asks Lan to trade from the player menu, she accepts: the deal window opens. */
    private static ArticleDealPanel openDeal() throws Exception {
        // The hero sends CREATE_DEAL_REQ with its id and Lan answers with buildIdPacket. The hero
        // then sends DEAL_CREATED_REQ, and the window appears in tradeSession.
        playerMenu("Giao dịch");
        assertEquals(hero.getId(), lan.expect(MessageTypes.CREATE_DEAL_REQ).i());
        lan.send(PacketBuilder.buildIdPacket(hero.getId()));
        assertEquals(hero.getId(), lan.expect(MessageTypes.DEAL_CREATED_REQ).i());
        MidletRun.waitFor("the deal window", 3000, new MidletRun.Condition() {
            public boolean holds() throws Exception {
                return MidletRun.field(game, PlayingModule.class, "tradeSession") != null;
            }
        });
        return (ArticleDealPanel) MidletRun.field(game, PlayingModule.class, "tradeSession");
    }

    /** A chat message of Lan's on this channel. */
    private static PlayerData message(int channel, String text) {
        // PlayerData fields carry a chat line: the state is the channel, the name is the text, the
        // title is the sender and the start time is Lan's id. lastChat reads the text back through
        // getName.
        PlayerData m = new PlayerData();
        m.setState(channel);
        m.setName(text);
        m.setTitle("Lan");
        m.setStartTime(lan.id);
        return m;
    }

    private static String lastChat() {
        // An empty log gives "", so waits that compare against it keep polling instead of failing
        // on null.
        ListNode last = ChatManager.getInstance().getChatLog().getLast();
        return last == null ? "" : ((PlayerData) last.getValue()).getName();
    }

    /** Lan as the hero's client sees her. */
    private static Player2 lan() throws Exception {
        // Waits up to 5000 ms for Lan's unit; each call looks the unit up again, so callers get
        // the unit the client holds at that moment.
        MidletRun.waitFor("Lan on the map", 5000, new MidletRun.Condition() {
            public boolean holds() {
                return App.getInstance().getPlayerUnits().findById(lan.id) != null;
            }
        });
        return (Player2) App.getInstance().getPlayerUnits().findById(lan.id);
    }
}
