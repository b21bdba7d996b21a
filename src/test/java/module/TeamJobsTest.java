/*
 * Drives the running client through team, guild, duel, mentoring and leaderboard flows from two
 * sides: the hero's key presses, and a SecondPlayer connection that reads the requests those
 * presses cause and sends replies back. Before each test a newly named second character is waited
 * onto the map. After each test the team is left if one exists, that connection closes and open
 * windows are dismissed, so every test begins with an empty screen. The helpers at the end wrap
 * repeated steps: walking menus by digit, forming a two-member team, waiting for alerts or chat
 * lines, and looting the unit with id 5001. The guild tests depend on each other through the fixed
 * name order.
 */
package module;

import static org.junit.Assert.*;

import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.AlertDialog;
import unnamed.App;
import unnamed.Box;
import unnamed.ChatManager;
import unnamed.ListNode;
import unnamed.PlayerData;
import unnamed.ButtonWidget;
import unnamed.GuildRankWindow;
import unnamed.GuildWindow;
import unnamed.InfoPanel;
import unnamed.MentoringWindow;
import unnamed.MessageDecoder;
import unnamed.MessageTypes;
import unnamed.OptionList;
import unnamed.PacketBuilder;
import unnamed.Player2;
import unnamed.SettingsWindow;
import unnamed.TeamWindow;
import unnamed.TextInputField;
import unnamed.Window;
import unnamed.Window2;

/**
 * Team, guild, duel, mentoring and the leaderboard against the stand-in. The guild is made by
 * the first guild test and read back by the later ones (tests run in name order).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TeamJobsTest {
    /**
     * Set once before all tests and shared; every helper reads the window on top through
     * InGame.top(game).
     */
    private static PlayingModule game;
    /**
     * Read once; its team, guild, role and bag getters are queried again after each action to see
     * the server's updates.
     */
    private static Player2 hero;
    /** The other player, a new character in each test. */
    private static SecondPlayer lan;
    /**
     * Counter behind the second character's name; checks rebuild that name as "Lan" + players
     * instead of storing it.
     */
    private static int players;

    @BeforeClass
    public static void enter() throws Exception {
        game = InGame.enter();
        hero = App.getInstance().getPlayer();
    }

    @Before
    public void lanComes() throws Exception {
        // The pre-increment runs before concatenation, so the first test's character is Lan1. The
        // wait makes sure the hero's client has Lan in its unit list before any test targets Lan
        // by id.
        lan = new SecondPlayer("Lan" + ++players);
        MidletRun.waitFor("Lan on the map", 5000, new MidletRun.Condition() {
            public boolean holds() {
                return App.getInstance().getPlayerUnits().findById(lan.id) != null;
            }
        });
    }

    @After
    public void closeAll() throws Exception {
        // Lan's connection sends this only while the hero still belongs to a team, before that
        // connection closes.
        if (hero.getTeam() != null) {
            lan.send(PacketBuilder.encodeEmpty3844());
        }
        lan.close();
        // a short message closes itself after 2 s, a framed one on fire
        for (int k = 0; k < 10 && InGame.top(game) != null; k++) {
            if (InGame.top(game) instanceof AlertDialog) {
                MidletRun.key(MidletRun.FIRE);
                Thread.sleep(500);
            } else {
                MidletRun.key(MidletRun.RIGHT_SOFT);
            }
        }
        // Puts the game canvas back as the current displayable, in case a test left a TextBox such
        // as the notice editor showing.
        GameControl.instance.getDisplay().setCurrent(GameControl.instance);
    }

    // ---- guild -------------------------------------------------------------------------------------

    @Test
    public void guild1IsCreatedWithANameAndConfirmed() throws Exception {
        // Main menu, then entries 8 and 3, chosen by digit keys.
        MidletRun.key(MidletRun.LEFT_SOFT);
        MidletRun.key('8'); // "Quan hệ xã hội"
        MidletRun.key('3'); // "Tạo Bang"
        ((TextInputField) InGame.top(game).getFocus()).setText("Rồng Đỏ");
        // The left soft key submits the typed name; the client asks for confirmation before the
        // guild is made.
        MidletRun.key(MidletRun.LEFT_SOFT);
        alert("Tạo bang Rồng Đỏ?");
        MidletRun.key(MidletRun.FIRE); // "Xác định"
        // The hero's guild name is only set once this success message has arrived, so the check
        // below must come after it.
        alert("Tạo Bang thành công!");
        assertEquals("Rồng Đỏ", hero.getGuildName());
        assertTrue(MidletRun.drawn().contains("Rồng Đỏ<Bang chủ>")); // the line above the hero's name
    }

    @Test
    public void guild2WindowShowsItsMembersWithTitlesAndEditsTheNotice() throws Exception {
        // Quick menu entry 7 opens the guild window directly.
        MidletRun.key(MidletRun.RIGHT_SOFT);
        MidletRun.key('7');
        final GuildWindow w = (GuildWindow) InGame.top(game);
        // The member list arrives after the window opens, so this waits for exactly one entry: the
        // hero, listed as leader.
        MidletRun.waitFor("the members", 3000, new MidletRun.Condition() {
            public boolean holds() {
                return w.getItems(null).length == 1 && MidletRun.text(w).indexOf("Bang chủ: " + hero.getName()) >= 0;
            }
        });
        // The title follows the name in the label, hence an index above zero.
        assertTrue(w.getLabel(w.getItems(null)[0]).indexOf("Bang chủ") > 0);
        // On the guild window, # opens a TextBox for the notice; it is shown through the Display,
        // not as a game window.
        MidletRun.key('#');
        MidletRun.waitFor("the notice box", 3000, new MidletRun.Condition() {
            public boolean holds() {
                return GameControl.instance.getDisplay().getCurrent() instanceof TextBox;
            }
        });
        TextBox box = (TextBox) GameControl.instance.getDisplay().getCurrent();
        box.setString("Họp bang lúc 8 giờ");
        // the OK command, as the phone's soft key presses it
        java.lang.reflect.Method commands = javax.microedition.lcdui.Displayable.class.getDeclaredMethod("getCommands");
        // setAccessible lets the test invoke the method despite its access modifier.
        commands.setAccessible(true);
        // firstElement takes the OK command to be at index 0 of the vector that getCommands
        // returns.
        javax.microedition.lcdui.Command ok = (javax.microedition.lcdui.Command) ((java.util.Vector) commands.invoke(box)).firstElement();
        ((javax.microedition.lcdui.CommandListener) MidletRun.field(box, javax.microedition.lcdui.Displayable.class, "listener")).commandAction(ok, box);
        // The alert shows the server has answered the update; only then is the window text
        // checked.
        alert("Gang bản tin đã được cập nhật!");
        assertTrue(MidletRun.text(w).indexOf("Bản tin: Họp bang lúc 8 giờ") >= 0);
        // the request has its answer: nothing waits for one ("Server bận rộn" a minute later)
        assertTrue(((java.util.Vector) MidletRun.field(MidletRun.field(GameControl.instance, GameControl.class, "right"),
                unnamed.NetworkClient.class, "vct")).isEmpty());
        // the details, notice included, fit the 176x208 screen
        InfoPanel details = (InfoPanel) MidletRun.field(w, GuildWindow.class, "infoPanel");
        // On failure, the message gives both heights, so an overflow shows by how much.
        assertTrue(details.getContentHeight() + " > " + details.getHeight(), details.getContentHeight() <= details.getHeight());
    }

    @Test
    public void guild3InvitationAcceptedAddsAMember() throws Exception {
        // Targets Lan on the map and picks the invite entry from the player menu.
        menuOn(lan.id, "Mời tham gia");
        // Lan's copy of the invite is read field by field in order: the inviter's name first, then
        // the guild's name.
        MessageDecoder.In invite = lan.expect(MessageTypes.GANG_INVITE_REQ);
        assertEquals(hero.getName(), invite.s());
        assertEquals("Rồng Đỏ", invite.s());
        // Lan accepts and names the inviter.
        lan.send(PacketBuilder.buildBooleanStringPacket(true, hero.getName()));
        // The expected text is Lan's name run directly into the join phrase, with no space
        // between.
        alert("Lan" + players + "Gia nhập bang!");
        assertEquals("Rồng Đỏ", ((Player2) App.getInstance().getPlayerUnits().findById(lan.id)).getGuildName());
        // the member logs out and in again: it comes onto the hero's map with its guild and title
        lan.send(PacketBuilder.buildPlayerQuit());
        MidletRun.waitFor("Lan gone", 5000, new MidletRun.Condition() {
            public boolean holds() {
                return App.getInstance().getPlayerUnits().findById(lan.id) == null;
            }
        });
        // The old connection closes before the new one opens; players is not incremented, so the
        // name repeats.
        lan.close();
        lan = new SecondPlayer("Lan" + players);
        MidletRun.waitFor("Lan back with the guild", 5000, new MidletRun.Condition() {
            public boolean holds() {
                Player2 member = (Player2) App.getInstance().getPlayerUnits().findById(lan.id);
                return member != null && "Rồng Đỏ".equals(member.getGuildName()) && member.getRankIndex() == 4; // "Thành viên"
            }
        });
    }

    // ---- team ----------------------------------------------------------------------------------------

    @Test
    public void teamInvitationAcceptedListsBothMembers() throws Exception {
        menuOn(lan.id, "Team");
        MessageDecoder.In invite = lan.expect(MessageTypes.TEAM_INVITE_NOTIFY_REQ);
        // Lan's copy of the invite carries the hero's id as the inviter.
        assertEquals(hero.getId(), invite.i());
        lan.send(PacketBuilder.buildByteIntChoicePacket((byte) 0, hero.getId())); // "Đồng ý"
        // teamOf waits for two slots, then opens the team window.
        TeamWindow w = teamOf(2);
        assertEquals(2, hero.getTeamRole()); // the leader
        // The hero is listed first and Lan second, at index 1.
        assertEquals(lan.id, ((Player2) w.getItems(hero.getTeam())[1]).getId());
    }

    @Test
    public void teamJoinRequestAccepted() throws Exception {
        // Lan asks to join the hero's team; the hero's client shows a request naming Lan.
        lan.send(PacketBuilder.encodeInt3845(hero.getId()));
        MidletRun.waitFor("the request", 3000, new MidletRun.Condition() {
            public boolean holds() throws Exception {
                return MidletRun.text(InGame.top(game)).indexOf("Lan" + players) >= 0;
            }
        });
        MidletRun.key(MidletRun.FIRE); // "Đồng ý"
        teamOf(2);
        // The first int of the join notice is skipped; the second is the member who joined.
        MessageDecoder.In joined = lan.expect(MessageTypes.TEAM_MEMBER_JOIN_REQ);
        joined.i();
        assertEquals(lan.id, joined.i());
    }

    @Test
    public void teamLeaderSetsTheLootRuleAndMakesAnotherLeader() throws Exception {
        // Focus starts on the hero's entry in the team window returned by formTeam.
        final TeamWindow w = formTeam();
        MidletRun.key(MidletRun.DOWN); // Lan
        MidletRun.key(MidletRun.DOWN); // the goods rule
        MidletRun.key(-4); // one to the right
        // Two more downs bring focus to the button that fire then presses.
        MidletRun.key(MidletRun.DOWN);
        MidletRun.key(MidletRun.DOWN);
        MidletRun.key(MidletRun.FIRE); // "Thay đổi"
        MessageDecoder.In rule = lan.expect(MessageTypes.TEAM_SET_ASSIGN_RULE_REQ);
        // One step right leaves the rule at index 1, as Lan's copy of the request shows.
        assertEquals(1, rule.b());
        memberAction(w, lan.id, '4'); // "Nâng cấp đội trưởng"
        assertEquals(lan.id, lan.expect(MessageTypes.TEAM_CHANGE_CAPTAIN_REQ).i());
        // Role 2 marks the leader, as the first team test shows, so a role of 1 means the hero has
        // handed over the lead.
        MidletRun.waitFor("Lan to lead", 3000, new MidletRun.Condition() {
            public boolean holds() {
                return hero.getTeamRole() == 1;
            }
        });
        // the hero's team window marks Lan as the leader ("Đội trưởng")
        assertEquals(2, ((Player2) App.getInstance().getPlayerUnits().findById(lan.id)).getRole());
    }

    @Test
    public void teamMemberKickedAndTheTeamOfOneEnds() throws Exception {
        // Removing Lan leaves the hero alone, and the client then drops the team entirely.
        memberAction(formTeam(), lan.id, '3'); // "Đuổi ra khỏi đội pt"
        assertEquals(lan.id, lan.expect(MessageTypes.TEAM_MEMBER_LEAVE_REQ).i());
        noTeam();
    }

    @Test
    public void teamLeftByTheHero() throws Exception {
        // The leave request carries the id of whoever left, here the hero's.
        memberAction(formTeam(), hero.getId(), '2'); // "Để lại đội pt"
        assertEquals(hero.getId(), lan.expect(MessageTypes.TEAM_MEMBER_LEAVE_REQ).i());
        noTeam();
    }

    @Test
    public void teamDisbanded() throws Exception {
        // Disbanding is picked from the member menu; Lan's connection then sees the dissolve
        // request.
        memberAction(formTeam(), lan.id, '5'); // "Giải thể đội"
        lan.expect(MessageTypes.TEAM_DISSOLVE_REQ);
        noTeam();
    }

    @Test
    public void teamLootGoesByLotUnderDiceAndToTheChosenMemberUnderTheLeadersRule() throws Exception {
        nextRule(formTeam()); // "Dice phân phối"
        // The bag count before looting tells whether the potion went to the hero.
        int items = items();
        lootTheRabbit();
        final String line = told();
        // The regex accepts either member, since the dice decide.
        assertTrue(line, line.matches("Dice phân phối: (" + hero.getName() + "|Lan" + players + ") nhận Bình máu"));
        // indexOf above zero means the hero's name follows the rule prefix. A hero win waits for
        // one more item in the hero's bag; a Lan win instead waits for Lan's bag notice and
        // expects the hero's count unchanged.
        if (line.indexOf(hero.getName()) > 0) {
            MidletRun.waitFor("the item in the hero's bag", 3000, items(items + 1));
        } else {
            lan.expect(MessageTypes.NOTIFY_KNAPSACKCHANGE_REQ);
            assertEquals(items, items());
        }
        // A second step moves the rule on again; teamOf reopens the window, which nextRule closed.
        nextRule(teamOf(2)); // "Đội trưởng phân phối"
        lootTheRabbit();
        // Under this rule the hero's client asks the leader to choose who receives the item.
        MidletRun.waitFor("the member chooser", 3000, new MidletRun.Condition() {
            public boolean holds() throws Exception {
                return InGame.top(game) != null && "Chọn nhóm thành viên".equals(InGame.top(game).title);
            }
        });
        MidletRun.key(MidletRun.DOWN); // Lan
        MidletRun.key(MidletRun.FIRE);
        lan.expect(MessageTypes.NOTIFY_KNAPSACKCHANGE_REQ);
        assertEquals("Đội trưởng phân phối: Lan" + players + " nhận Bình máu", told());
    }

    @Test
    public void teamMembersOffTheMapAreAllAskedFor() throws Exception {
        // These members are not on the hero's map, so the client must ask for every one of them.
        final int[] away = {9001, 9002, 9003, 9004, 9005};
        try {
            // capture returns a reader on the request of this type that is sent while the action
            // runs.
            MessageDecoder.In asked = SentRequests.capture(MessageTypes.SET_SHORTCUT_VALUES_REQ, new SentRequests.Action() {
                public void run() throws Exception {
                    // Worked trace: the reply's first int, 77, comes back first in the request,
                    // and the member list minus the hero's id becomes the five requested ids.
                    InGame.receive(new PacketBuilder.Out(MessageTypes.TEAM_QUERY_RES, 0).i(77).i(hero.getId())
                            .ints(new int[] {hero.getId(), 9001, 9002, 9003, 9004, 9005}).b(0).b(1));
                }
            });
            assertEquals(77, asked.i());
            assertArrayEquals(away, asked.ints());
        } finally {
            // Ends the fake team even if an assertion fails, so later tests start without a team.
            InGame.receive(new PacketBuilder.Out(MessageTypes.TEAM_DISSOLVE_REQ, 0));
        }
    }

    @Test
    public void teamMateKeyReachesTheLastMemberWhenOnlyItIsNear() throws Exception {
        // A fake team with Lan listed first and the hero second.
        InGame.receive(new PacketBuilder.Out(MessageTypes.TEAM_QUERY_RES, 0).i(77).i(lan.id).ints(new int[] {lan.id, hero.getId()}).b(0).b(1));
        // Slot 7's current content is kept so the finally block can put it back.
        unnamed.Renderable kept = unnamed.SlotBar.INSTANCE.getSlots()[7];
        try {
            lan.send(PacketBuilder.buildPlayerQuit());
            MidletRun.waitFor("Lan gone", 5000, new MidletRun.Condition() {
                public boolean holds() {
                    return App.getInstance().getPlayerUnits().findById(lan.id) == null;
                }
            });
            unnamed.SlotBar.INSTANCE.getSlots()[7] = new unnamed.ActionCommand(9); // "Mate lựa chọn", as the slot menu sets it
            assertEquals(2, hero.getTeam().getSlots().length); // Lan first, still listed
            // Clears any target, so that only the key press decides the new one.
            PlayingModule.getMapController(game).stopAll();
            // Key 8 fires the action placed in slot 7; with Lan gone, it must skip Lan and reach
            // the last member, the hero.
            MidletRun.key('8');
            assertSame(hero, PlayingModule.getMapController(game).getCurrentTarget());
        } finally {
            // Restores the slot, clears the target and ends the team, whatever the outcome.
            unnamed.SlotBar.INSTANCE.getSlots()[7] = kept;
            PlayingModule.getMapController(game).stopAll();
            InGame.receive(new PacketBuilder.Out(MessageTypes.TEAM_DISSOLVE_REQ, 0));
        }
    }

    // ---- duel and mentoring ------------------------------------------------------------------------------

    @Test
    public void duelInvitedAcceptedStartedAndEnded() throws Exception {
        // Picks the duel entry from the player menu.
        menuOn(lan.id, "Chứng minh của họ");
        assertEquals(hero.getId(), lan.expect(MessageTypes.QIECUO_BE_INVITED_REQ).i());
        lan.send(PacketBuilder.encodeByteInt((byte) 0, hero.getId()));
        assertEquals(hero.getId(), lan.expect(MessageTypes.QIECUO_START_REQ).i());
        // Starting the duel adds one entry to the hero's private timedPairs vector; the test waits
        // for it before attacking.
        MidletRun.waitFor("the countdown", 3000, new MidletRun.Condition() {
            public boolean holds() throws Exception {
                return ((java.util.Vector) MidletRun.field(hero, Player2.class, "timedPairs")).size() == 1;
            }
        });
        // Lan's attack on the hero ends the duel, and the client reports it in an alert naming
        // Lan.
        lan.send(PacketBuilder.buildAttack((byte) 0, hero.getId(), 100, (byte) 1));
        alert("Bạn bị mất chứng minh của họLan" + players + " !");
        // z reads a boolean; the end request must carry true.
        assertTrue(lan.expect(MessageTypes.QIECUO_END_REQ).z());
    }

    @Test
    public void mentorTakesAnApprenticeListsItAndSharesExperience() throws Exception {
        menuOn(lan.id, "Sư phụ cho nhiều kinh nghiệm hơn");
        // Lan's client is told by a hint.
        lan.expect(MessageTypes.HINT_REQ);
        MidletRun.key(MidletRun.LEFT_SOFT);
        MidletRun.key('8');
        MidletRun.key('5'); // "Mentoring mối quan hệ"
        final MentoringWindow w = (MentoringWindow) InGame.top(game);
        MidletRun.waitFor("the apprentices", 3000, new MidletRun.Condition() {
            public boolean holds() {
                return w.getItems(null) != null && w.getItems(null).length == 1;
            }
        });
        assertEquals("Danh sách người tập sự", w.title);
        // Fire on the only apprentice opens its menu, where the sharing entry is chosen by its
        // text.
        MidletRun.key(MidletRun.FIRE);
        InGame.choose(game, "Phân chia ");
        MessageDecoder.In exp;
        int index;
        // Skips self-change notices until one has property index 3. Each one is read in the same
        // order: short, byte, int, byte.
        do { // one property: flags, unit, 3 = experience, type, value
            exp = lan.expect(MessageTypes.NOTIFY_SELFCHANGE_REQ);
            exp.h();
            exp.b();
            exp.i();
            index = exp.b();
        } while (index != 3);
        // Skips the type byte; byte 3 of the value must be 10.
        exp.b();
        assertEquals(10, exp.bytes()[3]);
    }

    // ---- leaderboard ---------------------------------------------------------------------------------

    @Test
    public void leaderboardListsTheCharactersAndShowsAGuildsDetails() throws Exception {
        // board returns the GuildRankWindow once the chosen board has loaded.
        Window board = board('1'); // "Cấp độ"
        // The names come from the window's private field, read by reflection.
        java.util.List names = java.util.Arrays.asList((String[]) MidletRun.field(board, GuildRankWindow.class, "memberNames"));
        assertTrue(names.contains(hero.getName()) && names.contains("Lan" + players));
        // Closes the first board before the next one, since board starts from the quick menu.
        InGame.closeMenus(game);
        board('2'); // "Bang hội"
        MidletRun.key(MidletRun.LEFT_SOFT);
        MidletRun.key('1'); // "Thông tin chi tiết Bang"
        MidletRun.waitFor("the guild's details", 3000, new MidletRun.Condition() {
            public boolean holds() throws Exception {
                return MidletRun.text(InGame.top(game)).indexOf("Bang Tên:Rồng Đỏ") >= 0;
            }
        });
    }

    @Test
    public void leaderboardListsTheEquipmentJoinedFromTheBag() throws Exception {
        // Main menu, one down, then fire opens the bag.
        MidletRun.key(MidletRun.LEFT_SOFT);
        MidletRun.key(MidletRun.DOWN);
        MidletRun.key(MidletRun.FIRE); // Túi đựng đồ
        unnamed.TimerState[] bag = hero.getStatsMain().getItems();
        // Finds the first slot holding the sword, skipping empty slots whose timestamp is -1. The
        // loop has no upper bound, so the sword must already be in the bag.
        int weapon = 0;
        while (bag[weapon].timestamp == -1 || !unnamed.Registry.instance.lookup(bag[weapon].timestamp).getName().equals("Kiếm sắt")) {
            weapon++;
        }
        // Each press of key -4 moves the grid's selection forward until it reaches the sword's
        // slot.
        for (unnamed.ItemGrid grid = (unnamed.ItemGrid) InGame.top(game).getFocus(); grid.getSelectedIndex() < weapon;) {
            MidletRun.key(-4);
        }
        MidletRun.key(MidletRun.FIRE);
        // Picks the item-menu entry by its exact text, given here as Unicode escapes.
        InGame.choose(game, "\u53c2\u4e0e\u6392\u884c");
        alert("Kiếm sắt đã vào bảng xếp hạng");
        // Dismisses the alert before closing the menus.
        MidletRun.key(MidletRun.FIRE);
        InGame.closeMenus(game);
        Window board = board('3'); // "Trang bị"
        // The board's first row is the sword, and its holder is the hero.
        assertEquals("Kiếm sắt", ((String[]) MidletRun.field(board, GuildRankWindow.class, "memberNames"))[0]);
        assertEquals(hero.getName(), ((String[]) MidletRun.field(board, GuildRankWindow.class, "memberHolders"))[0]);
    }

    // ---- client faults -------------------------------------------------------------------------------

    @Test
    public void theTeamWindowsLootRuleAndItsButtonStayAboveTheSoftKeys() throws Exception {
        MidletRun.key(MidletRun.LEFT_SOFT);
        MidletRun.key('8');
        MidletRun.key('2'); // "Nhóm thông tin"
        TeamWindow w = (TeamWindow) InGame.top(game);
        // The settings box is the owner of the change button.
        Box settings = ((ButtonWidget) MidletRun.field(w, TeamWindow.class, "changeButton")).getOwner();
        // Its bottom edge must lie within the window height minus one title bar.
        assertTrue(settings.getY() + settings.getHeight() <= w.getHeight() - Window2.titleHeight);
        assertTrue(w.teamList.getHeight() > 0);
    }

    @Test
    public void teamAndDuelInvitationsTurnedOffInTheSettingsAreBlocked() throws Exception {
        try {
            setInvitations(1); // "Đóng lại"
            // A team invitation from Lan, which must now be refused without opening a window.
            lan.send(PacketBuilder.encodeInt3841(hero.getId()));
            blocked("Mời bạn đội lên, đã được che chắn.");
            // The second invitation, which carries Lan's name.
            lan.send(PacketBuilder.buildIntNamePacket(hero.getId(), "Lan" + players));
            blocked("Mời bạn, học tập lẫn nhau, đã được che chắn.");
        } finally {
            // Choice 0 restores acceptance even when an assertion fails.
            setInvitations(0);
        }
        // With invitations allowed again, the same request brings up the dialog.
        lan.send(PacketBuilder.encodeInt3841(hero.getId()));
        MidletRun.waitFor("the invitation", 3000, new MidletRun.Condition() {
            public boolean holds() throws Exception {
                return InGame.top(game) instanceof AlertDialog;
            }
        });
        MidletRun.key(MidletRun.FIRE); // "Đồng ý"
        teamOf(2);
    }

    // ---- helpers -----------------------------------------------------------------------------------

    /** Picks this entry of the player menu on the player of this id, the map's target. */
    private static void menuOn(int id, String entry) throws Exception {
        // Forcing Lan as target lets fire open the player menu; stopAll then clears the target, so
        // later keys do not act on Lan.
        PlayingModule.getMapController(game).setTargetForced(App.getInstance().getPlayerUnits().findById(id), true);
        MidletRun.key(MidletRun.FIRE);
        InGame.choose(game, entry);
        PlayingModule.getMapController(game).stopAll();
    }

    /** Lan asks to join and the hero agrees; the hero's team window. */
    private static TeamWindow formTeam() throws Exception {
        lan.send(PacketBuilder.encodeInt3845(hero.getId()));
        MidletRun.waitFor("the request", 3000, new MidletRun.Condition() {
            public boolean holds() throws Exception {
                // Any window on top is taken to be the join request.
                return InGame.top(game) != null;
            }
        });
        MidletRun.key(MidletRun.FIRE);
        return teamOf(2);
    }

    /** Waits for the team of this many, then opens the team window. */
    private static TeamWindow teamOf(final int members) throws Exception {
        MidletRun.waitFor("the team", 3000, new MidletRun.Condition() {
            public boolean holds() {
                return hero.getTeam() != null && hero.getTeam().getSlots().length == members;
            }
        });
        MidletRun.key(MidletRun.LEFT_SOFT);
        MidletRun.key('8');
        MidletRun.key('2'); // "Nhóm thông tin"
        TeamWindow w = (TeamWindow) InGame.top(game);
        // The window must list the same number of members that the team holds.
        assertEquals(members, w.getItems(hero.getTeam()).length);
        return w;
    }

    /** Picks this entry (its digit) of the member's menu in the team window. */
    private static void memberAction(TeamWindow w, int id, char entry) throws Exception {
        // Up to six ups bring focus to the member list; the cap stops the loop if focus never
        // arrives there.
        for (int k = 0; k < 6 && w.getFocus() != w.teamList; k++) {
            MidletRun.key(MidletRun.UP);
        }
        // Up to two downs, stopping once the first element of the list's entries has this id.
        for (int k = 0; k < 2 && ((Player2) w.teamList.getEntries().firstElement()).getId() != id; k++) {
            MidletRun.key(MidletRun.DOWN);
        }
        // Fire opens that member's menu, and the digit picks the entry.
        MidletRun.key(MidletRun.FIRE);
        MidletRun.key(entry);
    }

    /** In the leader's team window: the goods rule one further, "Thay đổi"; Lan is told. */
    private static void nextRule(TeamWindow w) throws Exception {
        MidletRun.key(MidletRun.DOWN); // Lan
        MidletRun.key(MidletRun.DOWN); // the goods rule
        MidletRun.key(-4);
        MidletRun.key(MidletRun.DOWN);
        MidletRun.key(MidletRun.DOWN);
        MidletRun.key(MidletRun.FIRE); // "Thay đổi"
        // Waiting for Lan's copy makes sure the change reached the server before the menus close.
        lan.expect(MessageTypes.TEAM_SET_ASSIGN_RULE_REQ);
        InGame.closeMenus(game);
    }

    /** # selects the rabbit, fire attacks it until it dies, fire on the corpse opens the loot, "Nhận" takes it. */
    private static void lootTheRabbit() throws Exception {
        // Waits up to 20 s for unit 5001 to be present and not dead before targeting it.
        MidletRun.waitFor("the rabbit", 20000, new MidletRun.Condition() {
            public boolean holds() {
                unnamed.Structure rabbit = (unnamed.Structure) App.getInstance().getEnemyUnits().findById(5001);
                return rabbit != null && !rabbit.isDead();
            }
        });
        MidletRun.key('#');
        MidletRun.key(MidletRun.FIRE);
        MidletRun.waitFor("the rabbit's death", 20000, new MidletRun.Condition() {
            public boolean holds() {
                return ((unnamed.Structure) App.getInstance().getEnemyUnits().findById(5001)).isDead();
            }
        });
        MidletRun.key(MidletRun.FIRE);
        MidletRun.waitFor("the loot", 5000, new MidletRun.Condition() {
            public boolean holds() throws Exception {
                return InGame.top(game) instanceof unnamed.ItemPickupWindow;
            }
        });
        MidletRun.key(MidletRun.FIRE); // "Nhận"
    }

    /** The line Lan's client is told, once the hero's shows it too. */
    private static String told() throws Exception {
        // The hint's first byte is skipped; the string after it is the line.
        MessageDecoder.In hint = lan.expect(MessageTypes.HINT_REQ);
        hint.b();
        final String line = hint.s();
        // Returns only once the hero's chat log ends with the same text.
        MidletRun.waitFor(line, 3000, new MidletRun.Condition() {
            public boolean holds() {
                ListNode last = ChatManager.getInstance().getChatLog().getLast();
                return last != null && ((PlayerData) last.getValue()).getName().equals(line);
            }
        });
        return line;
    }

    /** The items in the hero's bag. */
    private static int items() {
        // Counts the bag slots whose timestamp is not -1, the value that marks an empty slot.
        int n = 0;
        for (int k = 0; k < hero.getStatsMain().getItems().length; k++) {
            n += hero.getStatsMain().getItems()[k].timestamp == -1 ? 0 : 1;
        }
        return n;
    }

    /**
     * Condition form of items() for waitFor; it holds when the bag has exactly n items.
     */
    private static MidletRun.Condition items(final int n) {
        return new MidletRun.Condition() {
            public boolean holds() {
                return items() == n;
            }
        };
    }

    /**
     * Waits up to 3 s for the hero's team to become null.
     */
    private static void noTeam() throws Exception {
        MidletRun.waitFor("the team to end", 3000, new MidletRun.Condition() {
            public boolean holds() {
                return hero.getTeam() == null;
            }
        });
    }

    /** Sets "Team lời khuyên" and "Chấp nhận lời khuyên của họ" in the settings window and saves. */
    private static void setInvitations(int choice) throws Exception {
        MidletRun.key(MidletRun.LEFT_SOFT);
        MidletRun.key('0'); // "Cài đặt hệ thống"
        MidletRun.key('2'); // "Tùy chọn"
        SettingsWindow w = (SettingsWindow) InGame.top(game);
        ((OptionList) MidletRun.field(w, SettingsWindow.class, "teamAdviceOption")).setSelectedIndex(choice);
        ((OptionList) MidletRun.field(w, SettingsWindow.class, "acceptAdviceOption")).setSelectedIndex(choice);
        // The left soft key saves both options before the menus close.
        MidletRun.key(MidletRun.LEFT_SOFT); // save
        InGame.closeMenus(game);
    }

    /** Waits for the line the client writes in the chat for a blocked invitation; no window opened. */
    private static void blocked(final String line) throws Exception {
        // The chat line is Lan's name followed directly by the text; for example, with players at
        // 7 it begins "Lan7".
        MidletRun.waitFor(line, 3000, new MidletRun.Condition() {
            public boolean holds() {
                ListNode last = ChatManager.getInstance().getChatLog().getLast();
                return last != null && ((PlayerData) last.getValue()).getName().equals("Lan" + players + line);
            }
        });
        // No window may be open, since a blocked invitation only writes to the chat.
        assertNull(InGame.top(game));
    }

    /** Quick menu 6, then this board of its menu. */
    private static Window board(char key) throws Exception {
        MidletRun.key(MidletRun.RIGHT_SOFT);
        MidletRun.key('6');
        // The board key is pressed only after the menu titled "Top" is on top.
        MidletRun.waitFor("the menu", 3000, new MidletRun.Condition() {
            public boolean holds() throws Exception {
                return InGame.top(game) != null && "Top".equals(InGame.top(game).title);
            }
        });
        MidletRun.key(key);
        MidletRun.waitFor("the board", 3000, new MidletRun.Condition() {
            public boolean holds() throws Exception {
                return InGame.top(game) instanceof GuildRankWindow;
            }
        });
        return InGame.top(game);
    }

    /**
     * Waits up to 3 s for an AlertDialog whose message equals the text exactly; it leaves the
     * alert open.
     */
    private static void alert(final String text) throws Exception {
        MidletRun.waitFor("the message " + text, 3000, new MidletRun.Condition() {
            public boolean holds() throws Exception {
                return InGame.top(game) instanceof AlertDialog && ((AlertDialog) InGame.top(game)).getMessage().equals(text);
            }
        });
    }
}
