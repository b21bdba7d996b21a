/*
 * Drives the in-game social screens by keys and checks both sides of each exchange: server
 * messages built with PacketBuilder.Out go in through InGame.receive, and the client's reply is
 * read with SentRequests.capture or shown absent with SentRequests.none. One PlayingModule and
 * hero are shared. enter puts a second character with id LAN beside the hero so the menus have
 * someone to act on, and closeAll returns to the bare map after each test. Native LCDUI screens
 * (Form, TextBox, Alert) are reached through the display and private fields by reflection, and
 * their commands are fired directly. The team tests depend on formTeam creating team 77 and on
 * closeAll dissolving any team left over.
 */
package module;

import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.AlertDialog;
import unnamed.App;
import unnamed.FriendListScreen;
import unnamed.GuildRankWindow;
import unnamed.GuildWindow;
import unnamed.MailEditWindow;
import unnamed.MentoringWindow;
import unnamed.MessageDecoder;
import unnamed.MessageTypes;
import unnamed.PacketBuilder;
import unnamed.Player2;
import unnamed.PlayerInfoWindow;
import unnamed.PlayerMenu;
import unnamed.RecommendForm;
import unnamed.TeamWindow;
import unnamed.TextInputField;
import unnamed.Window;

/** Friends, the player menu, team, guild, leaderboard, mentoring and recommending, in game. */
public class SocialJobsTest {
    /** Another player standing next to the hero. */
    private static final int LAN = 2002;
    /**
     * Set once in enter and shared, so each test starts where closeAll left the map.
     */
    private static PlayingModule game;
    private static Player2 hero;

    @BeforeClass
    public static void enter() throws Exception {
        game = InGame.enter();
        // The hero's id, name and position are read from here to address messages and to place Lan
        // 20 units to the right.
        hero = App.getInstance().getPlayer();
        // Lan comes into sight (a SyncedCharacter: map, frames, palette, id, x, y, properties
        // 22 name, 3 level, 0 hp)
        PacketBuilder.Out o = new PacketBuilder.Out(MessageTypes.AROUND_CHANGE_REQ, 0).h(1).s(hero.getName2()).bytes(new byte[0])
                .bytes(new byte[0]).i(LAN).h(hero.getX() + 20).h(hero.getY()).h(3);
        // Each property is written as byte 0, int 0, property id, a type byte and the value bytes;
        // three follow, matching the h(3) above.
        o.b(0).i(0).b(22).b(5).bytes("Lan".getBytes("UTF-8"));
        o.b(0).i(0).b(3).b(0).bytes(new byte[] {5});
        o.b(0).i(0).b(0).b(1).bytes(new byte[] {0, 100});
        // With the h(1) at the start this makes eight counts in all; setGuild sends seven zeros
        // and then 1, so its single entry goes in the last section instead of the first.
        InGame.receive(o.h(0).h(0).h(0).h(0).h(0).h(0).h(0));
        // Fails at once if the character message was not parsed, since every later test acts on
        // Lan.
        assertNotNull(App.getInstance().getPlayerUnits().findById(LAN));
    }

    /** Closes what a failed test left open, so the others start on the bare map. */
    @After
    public void closeAll() throws Exception {
        // Backs out of up to six nested windows; clearOverlay drops whatever still remains after
        // that.
        for (int k = 0; k < 6 && InGame.top(game) != null; k++) {
            MidletRun.key(MidletRun.RIGHT_SOFT);
        }
        if (InGame.top(game) != null) {
            game.clearOverlay();
        }
        // A test may leave a native Form or TextBox current, so the game canvas is put back to
        // receive the keys of the next test.
        GameControl.instance.getDisplay().setCurrent(GameControl.instance);
        // A leftover team is removed by the same server message the team tests use, so the next
        // formTeam starts from no team.
        if (hero.getTeam() != null) {
            InGame.receive(new PacketBuilder.Out(MessageTypes.TEAM_DISSOLVE_REQ, 0));
        }
    }

    // ---- friends and the player menu -------------------------------------------------------------

    @Test
    public void theFriendListShowsItsTabsAndAddsAFriendByName() throws Exception {
        // Clears the request log so the wait below matches the list query that opening the screen
        // sends.
        InGame.clearRequests();
        final FriendListScreen w = openFriends();
        InGame.waitForRequest("GET_TYPEPLAYER_REQ");
        // List 0 fills the friends tab and list 1 the blacklist, as typePlayers writes the list
        // byte first.
        InGame.receive(typePlayers(0, "Lan"));
        InGame.receive(typePlayers(1, "Kẻ xấu"));
        assertEquals("Lan", w.friends[0].name);
        assertTrue(w.getLabel(w.getItems(null)[0]).startsWith("Lan"));
        // Key code -4 switches to the blacklist tab, as the assertion that follows shows.
        MidletRun.key(-4); // the blacklist tab
        assertTrue(w.getLabel(w.getItems(null)[0]).startsWith("Kẻ xấu"));
        MidletRun.key(-3);
        MidletRun.key(MidletRun.LEFT_SOFT);
        // '1' picks the first entry of the soft-key menu, which opens the native edit form.
        MidletRun.key('1'); // "Thêm bạn bè"
        final Form form = (Form) MidletRun.field(w, FriendListScreen.class, "editForm");
        shown(Form.class);
        assertSame(form, GameControl.instance.getDisplay().getCurrent());
        ((TextField) MidletRun.field(w, FriendListScreen.class, "nameField")).setString(" Minh ");
        MessageDecoder.In sent = SentRequests.capture(MessageTypes.SET_TYPEPLAYER_REQ, new SentRequests.Action() {
            public void run() throws Exception {
                // Calls the screen's listener with its own okCommand, as pressing OK on the phone
                // would, while the spy link is in place.
                w.commandAction((Command) MidletRun.field(w, FriendListScreen.class, "okCommand"), form);
            }
        });
        assertEquals(0, sent.b()); // add
        assertEquals(0, sent.b()); // to the friends
        // The int before the name is read past without a check; only the action, list and name are
        // asserted.
        sent.i();
        assertEquals("Minh", sent.s());
        MidletRun.key(MidletRun.RIGHT_SOFT);
        InGame.closeMenus(game);
    }

    @Test
    public void aFriendsPlayerMenuSendsEachRequest() throws Exception {
        FriendListScreen w = openFriends();
        InGame.receive(typePlayers(0, "Lan"));
        // an online friend's menu offers "Trinidad The Wind" in place of trading
        String[] entries = {"Xem thông tin", "Hủy bỏ Bạn bè", "Trinidad The Wind", "Mời tham gia", "Team", "Chứng minh của họ",
                "Thêm vào danh sách đen", "Sư phụ cho nhiều kinh nghiệm hơn"};
        int[] types = {MessageTypes.QUERY_OTHER_PLAYER_REQ, MessageTypes.SET_TYPEPLAYER_REQ, MessageTypes.PLAYER_SPECIAL_REQ,
                MessageTypes.GANG_INVITE_REQ, MessageTypes.TEAM_INVITE_REQ, MessageTypes.QIECUO_INVITE_REQ,
                MessageTypes.SET_TYPEPLAYER_REQ, MessageTypes.MASTER_PRENTICE_REQ};
        for (int k = 0; k < entries.length; k++) {
            final String entry = entries[k];
            MessageDecoder.In sent = SentRequests.capture(types[k], new SentRequests.Action() {
                public void run() throws Exception {
                    // Each choice returns to the friend list (asserted at the end of the loop), so
                    // Lan's menu is reopened on every pass.
                    MidletRun.key(MidletRun.FIRE); // Lan's entry
                    assertTrue(InGame.top(game) instanceof PlayerMenu);
                    InGame.choose(game, entry);
                }
            });
            // The two SET_TYPEPLAYER entries differ: k = 1 sends 1 then 0 (remove from friends), k
            // = 6 sends 0 then 1 (add to the blacklist).
            if (types[k] == MessageTypes.SET_TYPEPLAYER_REQ) {
                assertEquals(k == 1 ? 1 : 0, sent.b()); // remove / add
                assertEquals(k == 1 ? 0 : 1, sent.b()); // friends / blacklist
            } else if (types[k] == MessageTypes.GANG_INVITE_REQ) {
                assertEquals(entry, "Lan", sent.s());
                assertEquals(entry, hero.getName(), sent.s()); // the inviter
                continue;
            } else if (types[k] == MessageTypes.MASTER_PRENTICE_REQ) {
                assertEquals(0, sent.b());
            } else if (types[k] == MessageTypes.PLAYER_SPECIAL_REQ) {
                assertEquals(LAN, sent.l());
                continue;
            }
            // Every other request starts with Lan's id as an int, and the menu closes back to the
            // friend list.
            assertEquals(entry, LAN, sent.i());
            assertSame(entry, w, InGame.top(game));
        }
        MidletRun.key(MidletRun.RIGHT_SOFT);
        InGame.closeMenus(game);
    }

    @Test
    public void aPlayerOnTheMapIsOfferedATradeAndADuel() throws Exception {
        // A player chosen on the map offers trading, which the online friend's menu above
        // replaces.
        String[] entries = {"Giao dịch", "Chứng minh của họ"};
        int[] types = {MessageTypes.CREATE_DEAL_REQ, MessageTypes.QIECUO_INVITE_REQ};
        for (int k = 0; k < entries.length; k++) {
            final String entry = entries[k];
            MessageDecoder.In sent = SentRequests.capture(types[k], new SentRequests.Action() {
                public void run() throws Exception {
                    // Lan is the selected target ('#' cycles only hostile ones; choosing a target is the map's job)
                    PlayingModule.getMapController(game).setTargetForced(App.getInstance().getPlayerUnits().findById(LAN), true);
                    MidletRun.key(MidletRun.FIRE);
                    assertTrue(InGame.top(game) instanceof PlayerMenu);
                    InGame.choose(game, entry);
                }
            });
            // Both requests carry Lan's id, and choosing closes the menu with nothing left on top.
            assertEquals(entry, LAN, sent.i());
            assertNull(InGame.top(game));
        }
        // Stops the map controller's activity that targeting Lan began, so later tests start on an
        // idle map.
        PlayingModule.getMapController(game).stopAll();
    }

    @Test
    public void whisperAndMailFromThePlayerMenuOpenTheirForms() throws Exception {
        openFriends();
        InGame.receive(typePlayers(0, "Lan"));
        MidletRun.key(MidletRun.FIRE);
        // Whisper opens a native Form rather than a game window, hence the wait on the display.
        InGame.choose(game, "Whisper");
        shown(Form.class);
        assertEquals("Chát riêng", ((Form) GameControl.instance.getDisplay().getCurrent()).getTitle());
        // The canvas must be current again, or the next FIRE would go to the Form instead of the
        // friend list.
        GameControl.instance.getDisplay().setCurrent(GameControl.instance);
        MidletRun.key(MidletRun.FIRE);
        InGame.choose(game, "Gửi e-mail");
        Window mail = InGame.top(game);
        assertTrue(mail instanceof MailEditWindow);
        // RIGHT_SOFT closes the mail editor; the check is only that it is no longer on top.
        MidletRun.key(MidletRun.RIGHT_SOFT);
        assertTrue(InGame.top(game) != mail);
        InGame.closeMenus(game);
    }

    @Test
    public void theServersAnswerToXemThongTinShowsThePlayersInfo() throws Exception {
        FriendListScreen w = openFriends();
        InGame.receive(typePlayers(0, "Lan"));
        MidletRun.key(MidletRun.FIRE);
        InGame.choose(game, "Xem thông tin");
        // The reply repeats Lan's id, an empty long array, then a character record laid out as in
        // enter with two properties, matching h(2).
        PacketBuilder.Out o = new PacketBuilder.Out(MessageTypes.QUERY_OTHER_PLAYER_RES, 0).i(LAN).longs(new long[0])
                .s(hero.getName2()).bytes(new byte[0]).bytes(new byte[0]).i(LAN).h(0).h(0).h(2);
        o.b(0).i(0).b(22).b(5).bytes("Lan".getBytes("UTF-8"));
        o.b(0).i(0).b(3).b(0).bytes(new byte[] {5});
        InGame.receive(o);
        Window info = InGame.top(game);
        assertTrue(info instanceof PlayerInfoWindow);
        // Closing the info window returns to the friend list, and the next RIGHT_SOFT closes that
        // too.
        MidletRun.key(MidletRun.RIGHT_SOFT);
        assertSame(w, InGame.top(game));
        MidletRun.key(MidletRun.RIGHT_SOFT);
        InGame.closeMenus(game);
    }

    // ---- team --------------------------------------------------------------------------------------

    @Test
    public void aTeamInvitationIsAccepted() throws Exception {
        // The server names the inviter by id and name; the prompt text starts with the name.
        InGame.receive(new PacketBuilder.Out(MessageTypes.TEAM_INVITE_NOTIFY_REQ, 0).i(LAN).s("Lan"));
        Window w = InGame.top(game);
        assertTrue(w instanceof AlertDialog);
        assertTrue(((AlertDialog) w).getMessage().startsWith("Lan"));
        MessageDecoder.In sent = SentRequests.capture(MessageTypes.TEAM_INVITE_NOTIFY_RES, new SentRequests.Action() {
            public void run() throws Exception {
                MidletRun.key(MidletRun.FIRE); // "Đồng ý"
            }
        });
        // The answer byte comes first (0 for the first button), then the inviter's id.
        assertEquals(0, sent.b());
        assertEquals(LAN, sent.i());
        assertNull(InGame.top(game));
    }

    @Test
    public void aJoinRequestIsAnswered() throws Exception {
        // A request to join comes as a prompt whose answer goes back as a window option, not as a
        // team message.
        InGame.receive(new PacketBuilder.Out(MessageTypes.TEAM_APPLY_NOTIFY_REQ, 0).i(LAN).s("Lan"));
        assertNotNull(InGame.top(game));
        MessageDecoder.In sent = SentRequests.capture(MessageTypes.WINDOW_OPTION_REQ, new SentRequests.Action() {
            public void run() throws Exception {
                MidletRun.key(MidletRun.FIRE); // "Đồng ý"
            }
        });
        // The first int is read past unchecked; then comes Lan's id and row 0, the first button.
        sent.i();
        assertEquals(LAN, sent.i());
        assertEquals(0, sent.i());
        assertNull(InGame.top(game));
    }

    @Test
    public void theTeamLeaderSetsTheLootRuleKicksPromotesAndDisbands() throws Exception {
        // The hero leads, so the member menu offers the leader's actions tried below.
        formTeam(hero.getId());
        final TeamWindow w = openTeam();
        // Two members: the hero and Lan, as formTeam sends them.
        assertEquals(2, w.getItems(hero.getTeam()).length);
        // the loot rule: the goods rule one to the right, then "Thay đổi"
        MessageDecoder.In sent = SentRequests.capture(MessageTypes.TEAM_SET_ASSIGN_RULE_REQ, new SentRequests.Action() {
            public void run() throws Exception {
                MidletRun.key(MidletRun.DOWN); // Lan
                MidletRun.key(MidletRun.DOWN); // the goods rule
                MidletRun.key(-4);
                MidletRun.key(MidletRun.DOWN);
                MidletRun.key(MidletRun.DOWN);
                MidletRun.key(MidletRun.FIRE);
            }
        });
        // One step right from the first loot rule gives rule 1.
        assertEquals(1, sent.b());
        // Parallel arrays: the action at index k must send the request type at index k.
        String[] actions = {"Đuổi ra khỏi đội pt", "Nâng cấp đội trưởng", "Giải thể đội"};
        int[] types = {MessageTypes.TEAM_MEMBER_LEAVE_REQ, MessageTypes.TEAM_CHANGE_CAPTAIN_REQ, MessageTypes.TEAM_DISSOLVE_REQ};
        for (int k = 0; k < actions.length; k++) {
            final String action = actions[k];
            sent = SentRequests.capture(types[k], new SentRequests.Action() {
                public void run() throws Exception {
                    // The member is selected again on each pass, since each chosen action moves
                    // the focus away.
                    selectMember(w, LAN);
                    MidletRun.key(MidletRun.FIRE);
                    InGame.choose(game, action);
                }
            });
            // The dissolve request is not checked for an id; the other two carry Lan's.
            if (types[k] != MessageTypes.TEAM_DISSOLVE_REQ) {
                assertEquals(action, LAN, sent.i());
            }
        }
        // The client's own dissolve request leaves the team in place; only this server message
        // clears it and closes the team window.
        InGame.receive(new PacketBuilder.Out(MessageTypes.TEAM_DISSOLVE_REQ, 0));
        assertNull(hero.getTeam());
        assertTrue(InGame.top(game) != w);
        InGame.closeMenus(game);
    }

    @Test
    public void leavingTheTeamSendsTheHerosIdAndTheAnswerClosesTheTeam() throws Exception {
        // Here Lan leads, so the hero's own entry offers leaving instead of the leader's actions.
        formTeam(LAN);
        final TeamWindow w = openTeam();
        MessageDecoder.In sent = SentRequests.capture(MessageTypes.TEAM_MEMBER_LEAVE_REQ, new SentRequests.Action() {
            public void run() throws Exception {
                selectMember(w, hero.getId());
                MidletRun.key(MidletRun.FIRE);
                InGame.choose(game, "Để lại đội pt");
            }
        });
        int id = sent.i();
        assertEquals(hero.getId(), id);
        // Echoing the hero's id back as a server message is what removes the team on the client.
        InGame.receive(new PacketBuilder.Out(MessageTypes.TEAM_MEMBER_LEAVE_REQ, 0).i(id));
        assertNull(hero.getTeam());
        InGame.closeMenus(game);
    }

    // ---- guild -------------------------------------------------------------------------------------

    @Test
    public void aGuildIsCreatedFromTheSocialMenu() throws Exception {
        MidletRun.key(MidletRun.LEFT_SOFT);
        // '8' opens the social submenu of the left soft menu and '3' its guild entry.
        MidletRun.key('8'); // "Quan hệ xã hội"
        MidletRun.key('3'); // "Tạo Bang"
        Window w = InGame.top(game);
        assertEquals("Tạo Bang", w.title);
        ((TextInputField) w.getFocus()).setText("Rồng Đỏ");
        MessageDecoder.In sent = SentRequests.capture(MessageTypes.GANG_CREATE_REQ, new SentRequests.Action() {
            public void run() throws Exception {
                // LEFT_SOFT submits the name; the window closes before any answer arrives.
                MidletRun.key(MidletRun.LEFT_SOFT);
            }
        });
        assertEquals("Rồng Đỏ", sent.s());
        assertTrue(InGame.top(game) != w);
        // Result byte 0 with an empty text gives the success message asserted next.
        InGame.receive(new PacketBuilder.Out(MessageTypes.GANG_CREATE_RES, 0).b(0).s(""));
        assertEquals("Tạo Bang thành công!", ((AlertDialog) InGame.top(game)).getMessage());
        // The message closes by itself, so the test waits up to 4000 ms for it to go rather than
        // pressing a key.
        MidletRun.waitFor("the message to close", 4000, new MidletRun.Condition() {
            public boolean holds() throws Exception {
                return !(InGame.top(game) instanceof AlertDialog);
            }
        });
        InGame.closeMenus(game);
    }

    @Test
    public void aGuildInvitationIsAccepted() throws Exception {
        // The server sends the inviter's name and the guild name, which the prompt shows.
        InGame.receive(new PacketBuilder.Out(MessageTypes.GANG_INVITE_REQ, 0).s("Lan").s("Rồng Đỏ"));
        assertTrue(((AlertDialog) InGame.top(game)).getMessage().indexOf("Rồng Đỏ") >= 0);
        MessageDecoder.In sent = SentRequests.capture(MessageTypes.GANG_INVITE_AGREE_REQ, new SentRequests.Action() {
            public void run() throws Exception {
                MidletRun.key(MidletRun.FIRE); // "Đồng ý"
            }
        });
        // true for accepting, then the inviter's name, so the server knows whose invite it was.
        assertTrue(sent.z());
        assertEquals("Lan", sent.s());
        assertNull(InGame.top(game));
    }

    @Test
    public void theGuildWindowShowsTheGuildAndItsMembersAndEditsTheNotice() throws Exception {
        // The guild is set inside try and cleared in finally, so theGuildKeyWithoutAGuildSaysSo
        // still finds no guild whatever the test order.
        setGuild("Rồng Đỏ");
        try {
            InGame.clearRequests();
            // RIGHT_SOFT opens the quick menu and '7' its guild entry, which asks for both the
            // details and the member list.
            MidletRun.key(MidletRun.RIGHT_SOFT);
            MidletRun.key('7');
            final GuildWindow w = (GuildWindow) InGame.top(game);
            assertNotNull(w);
            InGame.waitForRequest("GANG_DETAIL_REQ");
            InGame.waitForRequest("GANG_LIST_MEMBER_REQ");
            // Guild details: name, leader, two ints, a string, the notice, then two more ints; the
            // notice is what the window must show.
            InGame.receive(new PacketBuilder.Out(MessageTypes.GANG_DETAIL_RES, 0).s("Rồng Đỏ").s("Lan").i(3).i(2).s("")
                    .s("Săn boss tối nay").i(500).i(1));
            assertTrue(MidletRun.text(w).indexOf("Săn boss tối nay") >= 0);
            // One member row: each array holds one value, and Lan's id is sent as a long in the
            // last array.
            InGame.receive(new PacketBuilder.Out(MessageTypes.GANG_LIST_MEMBER_RES, 0).strs(new String[] {"Lan"}).ints(new int[] {5})
                    .ints(new int[] {0}).ints(new int[] {10}).h(1).z(true).ints(new int[] {0}).ints(new int[] {1})
                    .longs(new long[] {LAN}).i(1));
            assertEquals(1, w.getItems(null).length);
            MidletRun.key(MidletRun.FIRE);
            assertTrue(InGame.top(game) instanceof PlayerMenu);
            MidletRun.key(MidletRun.RIGHT_SOFT);
            assertSame(w, InGame.top(game));
            // '#' opens the notice editor as a native TextBox.
            MidletRun.key('#'); // the notice
            shown(TextBox.class);
            final TextBox box = (TextBox) GameControl.instance.getDisplay().getCurrent();
            box.setString("Họp bang lúc 8 giờ");
            // Editing the notice sends a GANG_NAME_SET_REQ carrying the new text.
            MessageDecoder.In sent = SentRequests.capture(MessageTypes.GANG_NAME_SET_REQ, new SentRequests.Action() {
                public void run() throws Exception {
                    // press fires the box's OK command through its listener, as the phone's soft
                    // key would.
                    press(box, Command.OK);
                }
            });
            assertEquals("Họp bang lúc 8 giờ", sent.s());
            MidletRun.waitFor("the game screen", 3000, new MidletRun.Condition() {
                public boolean holds() {
                    return GameControl.instance.getDisplay().getCurrent() == GameControl.instance;
                }
            });
            // The server's success answer shows an alert over the guild window; FIRE then
            // dismisses it.
            InGame.receive(new PacketBuilder.Out(MessageTypes.GANG_NOTICE_SET_RES, 0).b(0).s(""));
            assertEquals("Gang bản tin đã được cập nhật!", ((AlertDialog) InGame.top(game)).getMessage());
            MidletRun.key(MidletRun.FIRE);
            assertSame(w, InGame.top(game));
            MidletRun.key(MidletRun.RIGHT_SOFT);
            assertNull(InGame.top(game));
        } finally {
            setGuild("");
        }
    }

    @Test
    public void theGuildKeyWithoutAGuildSaysSo() throws Exception {
        // none waits 800 ms and fails if the detail request is sent; with no guild, an alert is
        // shown instead.
        SentRequests.none(MessageTypes.GANG_DETAIL_REQ, new SentRequests.Action() {
            public void run() throws Exception {
                MidletRun.key(MidletRun.RIGHT_SOFT);
                MidletRun.key('7');
            }
        });
        assertEquals("Bạn không có băng nhóm !", ((AlertDialog) InGame.top(game)).getMessage());
        MidletRun.key(MidletRun.FIRE);
        assertNull(InGame.top(game));
    }

    // ---- leaderboard, mentoring, recommending ------------------------------------------------------------

    @Test
    public void quickMenuSixShowsTheLeaderboardAndAGuildsDetails() throws Exception {
        // Clears the request log so the wait matches the board menu query that '6' sends.
        InGame.clearRequests();
        MidletRun.key(MidletRun.RIGHT_SOFT);
        MidletRun.key('6');
        InGame.waitForRequest("GET_BILLBOARD_MENU_REQ");
        // Two categories, each with a name, a second name and a byte.
        InGame.receive(new PacketBuilder.Out(MessageTypes.GET_BILLBOARD_MENU_RES, 0).strs(new String[] {"Cấp độ", "Bang"})
                .strs(new String[] {"Tất cả", "Tất cả"}).bytes(new byte[] {1, 2}));
        assertEquals("Top", InGame.top(game).title);
        MessageDecoder.In sent = SentRequests.capture(MessageTypes.GET_BILLBOARD_REQ, new SentRequests.Action() {
            public void run() throws Exception {
                // '2' picks the second category, and the request carries its two names in that
                // order.
                MidletRun.key('2');
            }
        });
        assertEquals("Bang", sent.s());
        assertEquals("Tất cả", sent.s());
        // Two guild rows with their scores, plus the header labels and the empty or zero columns.
        InGame.receive(new PacketBuilder.Out(MessageTypes.GET_BILLBOARD_RES, 0).strs(new String[] {"Hạng", "Bang", "Điểm"})
                .strs(new String[] {"Rồng Đỏ", "Hổ Trắng"}).longs(new long[] {900, 800}).strs(new String[] {"", ""})
                .longs(new long[] {0, 0}).ints(new int[] {1, 1}).i(0));
        final Window board = InGame.top(game);
        assertTrue(board instanceof GuildRankWindow);
        sent = SentRequests.capture(MessageTypes.GANG_DETAIL_REQ, new SentRequests.Action() {
            public void run() throws Exception {
                MidletRun.key(MidletRun.LEFT_SOFT);
                // The detail request carries the name of the selected row, the first guild.
                MidletRun.key('1'); // "Thông tin chi tiết Bang"
            }
        });
        assertEquals("Rồng Đỏ", sent.s());
        InGame.receive(new PacketBuilder.Out(MessageTypes.GANG_DETAIL_RES, 0).s("Rồng Đỏ").s("Lan").i(3).i(2).s("")
                .s("Săn boss tối nay").i(500).i(1));
        // The details open over the board, and closing them returns to it.
        assertTrue(InGame.top(game) != board);
        assertTrue(MidletRun.text(InGame.top(game)).indexOf("Rồng Đỏ") >= 0);
        MidletRun.key(MidletRun.RIGHT_SOFT);
        assertSame(board, InGame.top(game));
        MidletRun.key(MidletRun.RIGHT_SOFT);
        InGame.closeMenus(game);
    }

    @Test
    public void theMentoringWindowListsApprenticesAndSharesExperience() throws Exception {
        // the request goes to the spy, so that the stand-in's own answer does not retitle the window first
        SentRequests.capture(MessageTypes.QUERY_MASTERS_AND_PRENTICES_REQ, new SentRequests.Action() {
            public void run() throws Exception {
                MidletRun.key(MidletRun.LEFT_SOFT);
                MidletRun.key('8');
                MidletRun.key('5'); // "Mentoring mối quan hệ"
            }
        });
        MentoringWindow w = (MentoringWindow) InGame.top(game);
        assertNotNull(w);
        // Byte 1, then one apprentice: name, id, a byte and a note; after this the window is
        // titled as the apprentice list.
        InGame.receive(new PacketBuilder.Out(MessageTypes.QUERY_MASTERS_AND_PRENTICES_RES, 0).b(1).strs(new String[] {"Lan"})
                .ints(new int[] {LAN}).bytes(new byte[] {1}).strs(new String[] {"Đồ đệ chăm chỉ"}));
        assertEquals("Danh sách người tập sự", w.title);
        assertEquals(1, w.getItems(null).length);
        MessageDecoder.In sent = SentRequests.capture(MessageTypes.MASTER_PRENTICE_REQ, new SentRequests.Action() {
            public void run() throws Exception {
                MidletRun.key(MidletRun.FIRE);
                // The label is matched as written, trailing space included.
                InGame.choose(game, "Phân chia ");
            }
        });
        // Sharing sends 1 and then the apprentice's id, where the friend menu's request above
        // sends 0.
        assertEquals(1, sent.b());
        assertEquals(LAN, sent.i());
        MidletRun.key(MidletRun.RIGHT_SOFT);
        InGame.closeMenus(game);
    }

    @Test
    public void aFriendIsRecommendedByPhone() throws Exception {
        MidletRun.key(MidletRun.LEFT_SOFT);
        MidletRun.key('8');
        MidletRun.key('7'); // "Đề nghị"
        final RecommendForm w = (RecommendForm) InGame.top(game);
        assertNotNull(w);
        final Form form = (Form) MidletRun.field(w, RecommendForm.class, "form");
        shown(Form.class);
        assertSame(form, GameControl.instance.getDisplay().getCurrent());
        ((TextField) MidletRun.field(w, RecommendForm.class, "friendNameField")).setString("Lan");
        ((TextField) MidletRun.field(w, RecommendForm.class, "phoneField")).setString("2380013800");
        SentRequests.none(MessageTypes.NEW_RECOMMEND_REQ, new SentRequests.Action() { // not a mobile number
            public void run() throws Exception {
                w.commandAction((Command) MidletRun.field(w, RecommendForm.class, "sendCommand"), form);
            }
        });
        ((TextField) MidletRun.field(w, RecommendForm.class, "phoneField")).setString("13800138000");
        ((TextField) MidletRun.field(w, RecommendForm.class, "friendNameField")).setString("Lan");
        MessageDecoder.In sent = SentRequests.capture(MessageTypes.NEW_RECOMMEND_REQ, new SentRequests.Action() {
            public void run() throws Exception {
                w.commandAction((Command) MidletRun.field(w, RecommendForm.class, "sendCommand"), form);
            }
        });
        // The phone number is written before the friend's name.
        assertEquals("13800138000", sent.s());
        assertEquals("Lan", sent.s());
        // The send shows a native Alert as a wait message before the back command is used.
        MidletRun.waitFor("the wait message", 3000, new MidletRun.Condition() {
            public boolean holds() {
                return GameControl.instance.getDisplay().getCurrent() instanceof javax.microedition.lcdui.Alert;
            }
        });
        // The back command must bring the game canvas back and close the form window.
        w.commandAction((Command) MidletRun.field(w, RecommendForm.class, "backCommand"), form);
        MidletRun.waitFor("the game screen", 3000, new MidletRun.Condition() {
            public boolean holds() {
                return GameControl.instance.getDisplay().getCurrent() == GameControl.instance;
            }
        });
        assertFalse(InGame.top(game) instanceof RecommendForm);
        InGame.closeMenus(game);
    }

    // ---- helpers -----------------------------------------------------------------------------------

    private static FriendListScreen openFriends() throws Exception {
        MidletRun.key(MidletRun.LEFT_SOFT);
        // From the left soft menu: '8' the social submenu, then its first entry.
        MidletRun.key('8'); // "Quan hệ xã hội"
        MidletRun.key('1'); // "Danh sách bạn bè"
        FriendListScreen w = (FriendListScreen) InGame.top(game);
        assertNotNull(w);
        // DOWN moves the focus into the list, so a caller's FIRE opens the first friend's menu.
        MidletRun.key(MidletRun.DOWN); // into the list
        return w;
    }

    private static TeamWindow openTeam() throws Exception {
        MidletRun.key(MidletRun.LEFT_SOFT);
        MidletRun.key('8');
        // The social submenu's second entry opens the team window.
        MidletRun.key('2'); // "Nhóm thông tin"
        TeamWindow w = (TeamWindow) InGame.top(game);
        assertNotNull(w);
        return w;
    }

    /** The server's team: id 77, the leader, the hero and Lan. */
    private static void formTeam(int leader) throws Exception {
        // Team id 77, the leader's id, the two member ids and two bytes; the hero must be in a
        // team afterwards or the caller's steps fail.
        InGame.receive(new PacketBuilder.Out(MessageTypes.TEAM_QUERY_RES, 0).i(77).i(leader).ints(new int[] {hero.getId(), LAN}).b(0).b(1));
        assertNotNull(hero.getTeam());
    }

    /** The hero's guild name (player property 28), as the server sets it. */
    private static void setGuild(String name) throws Exception {
        // Seven zero counts and then one entry put the change in the last section, as in enter;
        // type 5 with the name's UTF-8 bytes is the same layout used there for Lan's name.
        InGame.receive(new PacketBuilder.Out(MessageTypes.AROUND_CHANGE_REQ, 0).h(0).h(0).h(0).h(0).h(0).h(0).h(0).h(1).b(0)
                .i(hero.getId()).b(28).b(5).bytes(name.getBytes("UTF-8")));
        assertEquals(name, hero.getGuildName());
    }

    private static PacketBuilder.Out typePlayers(int list, String name) {
        // One entry in the given list: Lan's id with this name, then fixed values for the
        // remaining columns.
        return new PacketBuilder.Out(MessageTypes.GET_TYPEPLAYER_RES, 0).b(list).ints(new int[] {LAN}).strs(new String[] {name})
                .h(1).z(true).shorts(new short[] {0}).bytes(new byte[] {0}).longs(new long[] {12});
    }

    /** Moves up into the member list and to this member (the leader comes first). */
    private static void selectMember(TeamWindow w, int id) throws Exception {
        // Up to six UP presses move the focus to the member list; it stays on the list once there.
        for (int k = 0; k < 6 && w.getFocus() != w.teamList; k++) {
            MidletRun.key(MidletRun.UP);
        }
        // The list keeps the selected member first; with two members one DOWN reaches the other,
        // and one UP is a second try before the assertion.
        for (int k = 0; k < 2 && ((Player2) w.teamList.getEntries().firstElement()).getId() != id; k++) {
            MidletRun.key(k == 0 ? MidletRun.DOWN : MidletRun.UP);
        }
        assertEquals(id, ((Player2) w.teamList.getEntries().firstElement()).getId());
    }

    /** Waits until the phone shows a native screen of this kind. */
    private static void shown(final Class kind) throws Exception {
        // Polls for up to 3000 ms, since the display switches screens after the key event returns.
        MidletRun.waitFor("a " + kind.getName(), 3000, new MidletRun.Condition() {
            public boolean holds() {
                return kind.isInstance(GameControl.instance.getDisplay().getCurrent());
            }
        });
    }

    /** Presses the native screen's command of this type, as the phone's soft key does. */
    private static void press(Displayable screen, int type) throws Exception {
        // getCommands is not public on Displayable, so it is found and called by reflection, as is
        // the private listener field below.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        Vector v = (Vector) commands.invoke(screen);
        for (int k = 0; k < v.size(); k++) {
            if (((Command) v.elementAt(k)).getCommandType() == type) {
                ((CommandListener) MidletRun.field(screen, Displayable.class, "listener")).commandAction((Command) v.elementAt(k), screen);
                return;
            }
        }
        // Fails when the screen has no command of the type, rather than doing nothing without
        // notice.
        fail("no command of type " + type);
    }


}
