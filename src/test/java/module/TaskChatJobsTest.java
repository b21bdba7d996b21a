package module;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.ActivityWindow;
import unnamed.AlertDialog;
import unnamed.App;
import unnamed.BattleEntryWindow;
import unnamed.BattleInfoWindow;
import unnamed.ChatManager;
import unnamed.ChatScreen;
import unnamed.GameMap;
import unnamed.ImplicitChoice;
import unnamed.ItemInfo;
import unnamed.ListViewer;
import unnamed.MessageDecoder;
import unnamed.MessageTypes;
import unnamed.NpcWindow;
import unnamed.PacketBuilder;
import unnamed.Player2;
import unnamed.PlayerData;
import unnamed.PlayerInfoWindow;
import unnamed.SaveRecord;
import unnamed.SettingsWindow;
import unnamed.SkillWindow;
import unnamed.TaskListWindow;
import unnamed.TaskWindow;
import unnamed.Tooltip;
import unnamed.Window;

/** Chat, activities, tasks, battlefield, character info, settings and skills, in game against the stand-in. */
public class TaskChatJobsTest {
    private static PlayingModule game;

    @BeforeClass
    public static void enter() throws Exception {
        game = InGame.enter();
    }

    /** Closes what a failed test left open, so the others start on the bare map. */
    @After
    public void closeAll() throws Exception {
        for (int k = 0; k < 6 && InGame.top(game) != null; k++) {
            MidletRun.key(MidletRun.RIGHT_SOFT);
        }
        if (InGame.top(game) != null) {
            game.clearOverlay();
        }
        GameControl.instance.getDisplay().setCurrent(GameControl.instance);
    }

    // ---- chat -------------------------------------------------------------------------------

    @Test
    public void starOpensTheChatAndSendsAMessageOnTheChannel() throws Exception {
        MidletRun.key(42);
        final ChatScreen chat = (ChatScreen) InGame.top(game);
        assertNotNull(chat);
        MidletRun.key('2'); // world channel
        assertEquals(1, ChatManager.getInstance().getChannel());
        MidletRun.key(42); // the input form
        final Form form = (Form) MidletRun.field(chat, ChatScreen.class, "inputForm");
        MidletRun.waitFor("the input form", 3000, new MidletRun.Condition() {
            public boolean holds() {
                return GameControl.instance.getDisplay().getCurrent() == form;
            }
        });
        ((TextField) MidletRun.field(chat, ChatScreen.class, "messageField")).setString("Chào cả nhà");
        MessageDecoder.In sent = SentRequests.capture(MessageTypes.CHAT_MESSAGE_REQ, new SentRequests.Action() {
            public void run() throws Exception {
                chat.commandAction((Command) MidletRun.field(chat, ChatScreen.class, "sendCommand"), form);
            }
        });
        assertEquals(1, sent.i()); // channel
        sent.i();
        assertEquals("Chào cả nhà", sent.s());
        assertTrue(GameControl.instance.getDisplay().getCurrent() != form);
        MidletRun.key(MidletRun.RIGHT_SOFT);
        assertNull(InGame.top(game));
        ChatManager.getInstance().setChannel(0);
    }

    /** A received message shows on the map and in its channel, and its sender is answered privately. */
    @Test
    public void aMessagesSenderIsAnsweredPrivately() throws Exception {
        InGame.receive(message(1, "Lan", "Ai có thuốc không?"));
        assertEquals("Ai có thuốc không?", ((PlayerData) ChatManager.getInstance().getChatLog().getLast().getValue()).getName());
        MidletRun.key(42);
        final ChatScreen chat = (ChatScreen) InGame.top(game);
        MidletRun.key('2');
        assertEquals("Ai có thuốc không?", ChatManager.getInstance().getCurrentMessage().getName());
        assertEquals("Lan", ChatManager.getInstance().getTargetName());
        MidletRun.key(MidletRun.FIRE); // the message's menu
        ImplicitChoice menu = (ImplicitChoice) InGame.top(game).getFocus();
        for (int k = 0; k < 5 && !menu.getOption(menu.getSelected()).equals("Gửi tin nhắn"); k++) {
            MidletRun.key(MidletRun.DOWN);
        }
        MidletRun.key(MidletRun.FIRE);
        final Form form = (Form) MidletRun.field(chat, ChatScreen.class, "inputForm");
        MidletRun.waitFor("the private input form", 3000, new MidletRun.Condition() {
            public boolean holds() {
                return GameControl.instance.getDisplay().getCurrent() == form;
            }
        });
        assertEquals("Chát riêng", form.getTitle());
        assertEquals("Lan", ((TextField) MidletRun.field(chat, ChatScreen.class, "targetField")).getString());
        ((TextField) MidletRun.field(chat, ChatScreen.class, "messageField")).setString("Có đây");
        MessageDecoder.In sent = SentRequests.capture(MessageTypes.CHAT_MESSAGE_REQ, new SentRequests.Action() {
            public void run() throws Exception {
                chat.commandAction((Command) MidletRun.field(chat, ChatScreen.class, "sendCommand"), form);
            }
        });
        assertEquals(2, sent.i()); // private
        sent.i();
        assertEquals("Có đây", sent.s());
        sent.l();
        sent.s();
        sent.l();
        sent.i();
        assertEquals("Lan", sent.s()); // to
        assertSame(chat, InGame.top(game));
        MidletRun.key(MidletRun.RIGHT_SOFT);
        assertNull(InGame.top(game));
        ChatManager.getInstance().setChannel(0);
    }

    @Test
    public void aChannelIsClosedFromTheMessageMenu() throws Exception {
        MidletRun.key(42);
        final ChatScreen chat = (ChatScreen) InGame.top(game);
        MidletRun.key('3'); // private channel
        MessageDecoder.In sent = SentRequests.capture(MessageTypes.CHAT_CHANNEL_SET_REQ, new SentRequests.Action() {
            public void run() throws Exception {
                MidletRun.key(MidletRun.FIRE); // the message list's menu
                Window menu = InGame.top(game);
                assertTrue(menu != chat);
                MidletRun.key('2'); // "Đóng Channel" (after "Channel sàn")
            }
        });
        assertEquals(2, sent.b());
        assertEquals(0, sent.b());
        assertSame(chat, InGame.top(game));
        InGame.receive(new PacketBuilder.Out(MessageTypes.CHAT_CHANNEL_SET_RES, 0).bytes(new byte[] {0, 0, 1, 0, 0, 0, 0}));
        assertFalse(ChatManager.getInstance().isEnabled());
        InGame.receive(new PacketBuilder.Out(MessageTypes.CHAT_CHANNEL_SET_RES, 0).bytes(new byte[7]));
        MidletRun.key(MidletRun.RIGHT_SOFT);
        assertNull(InGame.top(game));
        ChatManager.getInstance().setChannel(0);
    }

    @Test
    public void quickMenuEightSaysAPhraseToTheTeamWhenInOne() throws Exception {
        InGame.receive(new PacketBuilder.Out(MessageTypes.TEAM_QUERY_RES, 0).i(77).i(2002).ints(new int[] {App.getInstance().getPlayer().getId(), 2002}).b(0).b(1));
        try {
            MessageDecoder.In sent = SentRequests.capture(MessageTypes.CHAT_MESSAGE_REQ, new SentRequests.Action() {
                public void run() throws Exception {
                    MidletRun.key(MidletRun.RIGHT_SOFT);
                    MidletRun.key('8'); // "8 发言"
                    assertEquals("Nhanh chóng phát biểu", InGame.top(game).title);
                    MidletRun.key('1');
                }
            });
            assertEquals(3, sent.i()); // the team channel
            sent.i();
            assertEquals(unnamed.Fonts.speechOptions[0], sent.s());
            assertNull(InGame.top(game));
        } finally {
            InGame.receive(new PacketBuilder.Out(MessageTypes.TEAM_DISSOLVE_REQ, 0));
        }
    }

    @Test
    public void chatInputIsRefusedOnTheTeamChannelWithoutATeamAndOnAClosedChannel() throws Exception {
        MidletRun.key(42);
        final ChatScreen chat = (ChatScreen) InGame.top(game);
        MidletRun.key('4'); // team channel
        MidletRun.key(42);
        assertEquals("Bạn không tham gia đội pt!", ((AlertDialog) InGame.top(game)).getMessage());
        MidletRun.key(MidletRun.FIRE);
        assertSame(chat, InGame.top(game));
        InGame.receive(new PacketBuilder.Out(MessageTypes.CHAT_CHANNEL_STATUS_RES, 0).bytes(new byte[] {0, 1, 0, 0, 0, 0, 0}));
        MidletRun.key('2'); // the world channel, closed by the server
        MidletRun.key(42);
        assertTrue(((AlertDialog) InGame.top(game)).getMessage().indexOf("Tin thế giới") >= 0);
        MidletRun.key(MidletRun.FIRE);
        assertSame(chat, InGame.top(game));
        InGame.receive(new PacketBuilder.Out(MessageTypes.CHAT_CHANNEL_STATUS_RES, 0).bytes(new byte[7]));
        GameControl.instance.getDisplay().setCurrent(GameControl.instance);
        MidletRun.key(MidletRun.RIGHT_SOFT);
        assertNull(InGame.top(game));
        ChatManager.getInstance().setChannel(0);
    }

    // ---- activities ---------------------------------------------------------------------------

    @Test
    public void quickMenuOneShowsTheActivitiesAndXemAsksForTheActivity() throws Exception {
        InGame.clearRequests();
        MidletRun.key(MidletRun.RIGHT_SOFT);
        MidletRun.key('1');
        InGame.waitForRequest("QUERY_ACTIVITIES_INFO_REQ");
        final ActivityWindow w = (ActivityWindow) InGame.top(game);
        assertNotNull(w);
        PacketBuilder.Out info = new PacketBuilder.Out(MessageTypes.QUERY_ACTIVITIES_INFO_RES, 0);
        for (int day = 0; day < 7; day++) {
            info.h(1).i(3).l(9000L + day).s("Săn boss").i(100).i(120).z(false).s("20:00").s("Săn boss ngày " + day);
        }
        InGame.receive(info);
        MessageDecoder.In sent = SentRequests.capture(MessageTypes.QUERY_ACTIVITIES_DETAIL_REQ, new SentRequests.Action() {
            public void run() throws Exception {
                MidletRun.key(MidletRun.FIRE); // the event's menu
                MidletRun.key('1'); // "Xem"
            }
        });
        long id = sent.l();
        assertEquals(((SaveRecord) w.getItems(null)[0]).getTimestamp(), id); // the picked event's id
        InGame.receive(new PacketBuilder.Out(MessageTypes.QUERY_ACTIVITIES_DETAIL_RES, 0).l(id).s("Tiêu diệt boss ở rừng"));
        assertEquals(1, w.getPopup().getMode());
        assertNotNull(Tooltip.textCache.get(w.getPopup().contentKey));
        MidletRun.key(MidletRun.RIGHT_SOFT); // back to the list
        MidletRun.key(MidletRun.RIGHT_SOFT);
        assertNull(InGame.top(game));
    }

    // ---- tasks --------------------------------------------------------------------------------

    @Test
    public void aTaskOfferedByTheServerIsAccepted() throws Exception {
        InGame.receive(task(new PacketBuilder.Out(MessageTypes.TASK_QUERY_TASK_RES, 0), 71, "Diệt thỏ", new long[0]).h(0));
        InGame.receive(new PacketBuilder.Out(MessageTypes.OPEN_ACCEPT_TASK_WINDOW_REQ, 0).i(71));
        Window w = InGame.top(game);
        assertTrue(w instanceof TaskWindow);
        assertTrue(w.title.endsWith("Diệt thỏ"));
        MessageDecoder.In sent = SentRequests.capture(MessageTypes.TASK_SEND_ACTION_REQ, new SentRequests.Action() {
            public void run() throws Exception {
                MidletRun.key(MidletRun.LEFT_SOFT);
            }
        });
        assertEquals(1, sent.b());
        assertEquals(71, sent.i());
        assertNull(InGame.top(game));
    }

    @Test
    public void aFinishedTaskIsHandedInAtItsNpcWithTheChosenReward() throws Exception {
        // task 72 with two reward items to choose from, no steps left (so it is finished), given
        // by "Lão làng" standing next to the hero
        InGame.receive(task(new PacketBuilder.Out(MessageTypes.TASK_QUERY_TASK_RES, 0), 72, "Giao thư", new long[] {8001, 8002}).h(0));
        InGame.receive(new PacketBuilder.Out(MessageTypes.TASK_QUERY_ENTITIES_RES, 0).h(1).i(72).s("").i(0).l(0L).shorts(new short[0])
                .i(0).i(0).strs(new String[] {"Chính tuyến"}).ints(new int[] {1}));
        Player2 hero = App.getInstance().getPlayer();
        PacketBuilder.Out npc = new PacketBuilder.Out(MessageTypes.AROUND_CHANGE_REQ, 0).h(0).h(1).i(6001).h(hero.getX() + 16)
                .h(hero.getY()).h(3);
        npc.b(0).i(0).b(22).b(5).bytes("Lão làng".getBytes("UTF-8"));
        npc.b(0).i(0).b(34).b(0).bytes(new byte[] {1});
        npc.b(0).i(0).b(42).b(6).bytes(new byte[] {1});
        InGame.receive(npc.h(0).h(0).h(0).h(0).h(0).h(0));
        GameMap map = App.getInstance().getScreen();
        ItemInfo[] scripts = map.scripts;
        ItemInfo giver = new ItemInfo();
        giver.name = "Lão làng";
        giver.taskIds = new short[] {72};
        map.scripts = new ItemInfo[] {giver};
        try {
            // the NPC's window (asked for by FIRE on the NPC) lists the task
            InGame.receive(new PacketBuilder.Out(MessageTypes.QUERY_WINDOW_RES, 0).i(6001).s("Lão làng").i(6001).z(true).s("Chào con")
                    .i(0).i(0).z(true).h(0));
            Window npcWindow = InGame.top(game);
            assertTrue(npcWindow instanceof NpcWindow);
            MidletRun.key(MidletRun.FIRE);
            final TaskWindow w = (TaskWindow) InGame.top(game);
            assertTrue(w.title.endsWith("Giao thư"));
            MidletRun.key(MidletRun.LEFT_SOFT); // no reward chosen yet
            assertTrue(InGame.top(game) instanceof AlertDialog);
            MidletRun.key(MidletRun.FIRE);
            assertSame(w, InGame.top(game));
            MessageDecoder.In sent = SentRequests.capture(MessageTypes.TASK_SEND_ACTION_REQ, new SentRequests.Action() {
                public void run() throws Exception {
                    MidletRun.key(MidletRun.DOWN); // the second reward
                    MidletRun.key(MidletRun.FIRE);
                    MidletRun.key(MidletRun.LEFT_SOFT);
                }
            });
            assertEquals(2, sent.b());
            assertEquals(72, sent.i());
            assertEquals(1, sent.b());
            Window done = InGame.top(game);
            assertEquals("Nhiệm vụ đã được hoàn thành", done.title);
            MidletRun.key(MidletRun.RIGHT_SOFT);
            InGame.closeMenus(game);
        } finally {
            map.scripts = scripts;
            InGame.receive(new PacketBuilder.Out(MessageTypes.TASK_QUERY_ENTITIES_RES, 0).h(0).strs(new String[0]).ints(new int[0]));
        }
    }

    @Test
    public void theTaskListSharesAndAbandonsATask() throws Exception {
        InGame.receive(task(new PacketBuilder.Out(MessageTypes.TASK_QUERY_TASK_RES, 0), 73, "Hái nấm", new long[0]).h(0));
        InGame.receive(new PacketBuilder.Out(MessageTypes.TASK_QUERY_ENTITIES_RES, 0).h(1).i(73).s("").i(0).l(0L).shorts(new short[0])
                .i(0).i(0).strs(new String[] {"Chính tuyến"}).ints(new int[] {1}));
        // a team, so that the task can be shared
        InGame.receive(new PacketBuilder.Out(MessageTypes.TEAM_QUERY_RES, 0).i(77).i(2002).ints(new int[] {App.getInstance().getPlayer().getId(), 2002}).b(0).b(1));
        try {
            MidletRun.key(MidletRun.LEFT_SOFT);
            MidletRun.key('5'); // "Nhận nhiệm vụ"
            final Window list = InGame.top(game);
            assertTrue(list instanceof TaskListWindow);
            MessageDecoder.In sent = SentRequests.capture(MessageTypes.TASK_SEND_ACTION_REQ, new SentRequests.Action() {
                public void run() throws Exception {
                    if (!App.getInstance().getPlayer().getCurrentSkillGroup().isSpaced()) {
                        MidletRun.key(MidletRun.FIRE); // opens the group
                    }
                    MidletRun.key(MidletRun.DOWN); // its task
                    MidletRun.key(MidletRun.FIRE);
                    assertTrue(InGame.top(game) != list);
                    MidletRun.key('3'); // share
                }
            });
            assertEquals(4, sent.b());
            assertEquals(73, sent.i());
            assertSame(list, InGame.top(game));
            sent = SentRequests.capture(MessageTypes.TASK_SEND_ACTION_REQ, new SentRequests.Action() {
                public void run() throws Exception {
                    MidletRun.key(MidletRun.FIRE);
                    MidletRun.key('4'); // abandon
                    assertTrue(InGame.top(game) instanceof AlertDialog);
                    MidletRun.key(-4); // "是"
                    MidletRun.key(MidletRun.FIRE);
                }
            });
            assertEquals(3, sent.b());
            assertEquals(73, sent.i());
            assertSame(list, InGame.top(game));
            MidletRun.key(MidletRun.RIGHT_SOFT);
            MidletRun.key(MidletRun.RIGHT_SOFT);
            assertNull(InGame.top(game));
        } finally {
            InGame.receive(new PacketBuilder.Out(MessageTypes.TEAM_DISSOLVE_REQ, 0));
            InGame.receive(new PacketBuilder.Out(MessageTypes.TASK_QUERY_ENTITIES_RES, 0).h(0).strs(new String[0]).ints(new int[0]));
        }
    }

    // ---- battlefield and player info -------------------------------------------------------------

    @Test
    public void aBattlefieldIsJoinedFromTheCharacterMenu() throws Exception {
        InGame.clearRequests();
        MidletRun.key(MidletRun.LEFT_SOFT);
        MidletRun.key('3'); // "Thông tin nhân vật"
        MidletRun.key('2'); // "Battlefield ứng dụng"
        final BattleEntryWindow w = (BattleEntryWindow) InGame.top(game);
        assertNotNull(w);
        InGame.waitForRequest("QUERY_BATTLEFIELDLIST_REQ");
        InGame.receive(new PacketBuilder.Out(MessageTypes.QUERY_BATTLEFIELDLIST_RES, 0).h(1).s("bf1").s("Trận chiến sông Hoài").i(0).s("")
                .s("Sông Hoài"));
        assertTrue(w.getLabel(w.getItems(null)[0]).startsWith("Sông Hoài"));
        MessageDecoder.In sent = SentRequests.capture(MessageTypes.BATTLEFIELD_APPLY_REQ, new SentRequests.Action() {
            public void run() throws Exception {
                MidletRun.key(MidletRun.FIRE);
                MidletRun.key('2'); // "Team nhập"
            }
        });
        assertEquals("bf1", sent.s());
        assertEquals(2, sent.i());
        assertSame(w, InGame.top(game));
        MidletRun.key(MidletRun.RIGHT_SOFT);
        InGame.closeMenus(game);
    }

    @Test
    public void theBattlefieldInfoEntrySaysWhenTheHeroIsInNoBattle() throws Exception {
        MidletRun.key(MidletRun.LEFT_SOFT);
        MidletRun.key('3');
        SentRequests.none(MessageTypes.QUERY_BATTLEFIELD_INFO_REQ, new SentRequests.Action() {
            public void run() throws Exception {
                MidletRun.key('3'); // "Thông tin chi tiết của chiến trường"
            }
        });
        assertEquals("Bạn không có trong chiến trường", ((AlertDialog) InGame.top(game)).getMessage());
        MidletRun.key(MidletRun.FIRE);
        InGame.closeMenus(game);
    }

    @Test
    public void theServersBattlefieldInfoOpensTheInfoWindow() throws Exception {
        PacketBuilder.Out o = new PacketBuilder.Out(MessageTypes.QUERY_BATTLEFIELD_INFO_RES, 0).s("Trận chiến sông Hoài").z(true)
                .s("Còn 10 phút").h(1);
        o.i(0).s("Lan").s("").s("Hạ 3").i(3).i(0).i(0).i(0).i(0).i(0).i(0).i(5);
        InGame.receive(o);
        Window w = InGame.top(game);
        assertTrue(w instanceof BattleInfoWindow);
        assertTrue(MidletRun.text(w).indexOf("Trận chiến sông Hoài") >= 0);
        MidletRun.key(MidletRun.RIGHT_SOFT);
        assertNull(InGame.top(game));
    }

    @Test
    public void theCharacterInfoSwitchesToTheReputationTab() throws Exception {
        InGame.clearRequests();
        MidletRun.key(MidletRun.LEFT_SOFT);
        MidletRun.key('3');
        MidletRun.key('1'); // "Ký tự thuộc tính"
        PlayerInfoWindow w = (PlayerInfoWindow) InGame.top(game);
        assertNotNull(w);
        InGame.waitForRequest("QUERY_REPUTE_REQ");
        MidletRun.key(-4); // "Uy tín"
        InGame.receive(new PacketBuilder.Out(MessageTypes.QUERY_REPUTE_RES, 0).h(1).s("Phái Nga My").i(2).i(150).s("Thân thiện"));
        ListViewer reputations = null;
        for (int k = 0; k < w.getChildCount(); k++) {
            if (w.getChild(k) instanceof ListViewer) {
                reputations = (ListViewer) w.getChild(k);
            }
        }
        assertNotNull(reputations);
        assertTrue(w.getLabel(reputations.getEntries().firstElement()).indexOf("Phái Nga My") >= 0);
        MidletRun.key(MidletRun.RIGHT_SOFT);
        InGame.closeMenus(game);
    }

    @Test
    public void anHonourTitleIsReadAndWornFromTheCharacterInfo() throws Exception {
        MidletRun.key(MidletRun.LEFT_SOFT);
        MidletRun.key('3');
        MidletRun.key('1');
        final PlayerInfoWindow w = (PlayerInfoWindow) InGame.top(game);
        MidletRun.key(-4);
        MidletRun.key(-4);
        MidletRun.key(-4); // "Tiêu đề"
        InGame.receive(new PacketBuilder.Out(MessageTypes.QUERY_HONOR_RES, 0).h(1).i(31).s("Anh hùng").s("Chiến công").i(0xffffff));
        MidletRun.key(MidletRun.DOWN); // into the list
        MidletRun.key(MidletRun.FIRE); // opens the group "Chiến công"
        MidletRun.key(MidletRun.DOWN);
        MessageDecoder.In sent = SentRequests.capture(MessageTypes.QUERY_HONOR_INFO_REQ, new SentRequests.Action() {
            public void run() throws Exception {
                MidletRun.key(MidletRun.FIRE);
                MidletRun.key('1'); // "Xem"
            }
        });
        assertEquals(31, sent.i());
        InGame.receive(new PacketBuilder.Out(MessageTypes.QUERY_HONOR_INFO_RES, 0).i(31).s("Giết 100 quái"));
        assertNotNull(Tooltip.textCache.get(w.getPopup().contentKey));
        sent = SentRequests.capture(MessageTypes.HONOR_ACTION_REQ, new SentRequests.Action() {
            public void run() throws Exception {
                MidletRun.key(MidletRun.FIRE);
                MidletRun.key('2'); // "Thiết bị"
            }
        });
        assertEquals(0, sent.b());
        assertEquals(31, sent.i());
        assertSame(w, InGame.top(game));
        MidletRun.key(MidletRun.RIGHT_SOFT); // the title's text
        MidletRun.key(MidletRun.RIGHT_SOFT);
        InGame.closeMenus(game);
    }

    // ---- settings and skills --------------------------------------------------------------------

    @Test
    public void settingsFromTheSystemMenuAreSentToTheServer() throws Exception {
        MidletRun.key(MidletRun.LEFT_SOFT);
        MidletRun.key('0'); // "Cài đặt hệ thống"
        MidletRun.key('2'); // "Tùy chọn"
        assertTrue(InGame.top(game) instanceof SettingsWindow);
        MessageDecoder.In sent = SentRequests.capture(MessageTypes.CLIENT_SETTING_REQ, new SentRequests.Action() {
            public void run() throws Exception {
                MidletRun.key(MidletRun.LEFT_SOFT);
            }
        });
        assertTrue(sent.i() >= 1);
        assertTrue(sent.i() > 0);
        assertFalse(InGame.top(game) instanceof SettingsWindow);
        InGame.closeMenus(game);
    }

    @Test
    public void theSkillWindowShowsTheFocusedSkillsText() throws Exception {
        InGame.clearRequests();
        MidletRun.key(MidletRun.LEFT_SOFT);
        MidletRun.key('4'); // "Kỹ năng của nhân vật "
        final SkillWindow w = (SkillWindow) InGame.top(game);
        assertNotNull(w);
        MidletRun.key(MidletRun.FIRE); // the focused skill's full text
        InGame.waitForRequest("QUERY_SKILLINFO_REQ");
        MidletRun.waitFor("the skill's text", 5000, new MidletRun.Condition() {
            public boolean holds() {
                return w.getPopup().contentKey != null && Tooltip.textCache.get(w.getPopup().contentKey) != null;
            }
        });
        assertEquals(1, w.getPopup().getMode());
        MidletRun.key(MidletRun.RIGHT_SOFT); // back to the short lines
        assertEquals(0, w.getPopup().getMode());
        MidletRun.key(MidletRun.RIGHT_SOFT);
        assertFalse(InGame.top(game) instanceof SkillWindow);
        MidletRun.key(MidletRun.RIGHT_SOFT);
        assertNull(InGame.top(game));
    }

    // ---- helpers --------------------------------------------------------------------------------



    /** A chat message from another player (MessageDecoder.readPlayerData, then item and task links). */
    static PacketBuilder.Out message(int channel, String from, String text) {
        return new PacketBuilder.Out(MessageTypes.CHAT_MESSAGE_REQ, 0).i(channel).i(0).s(text).l(0L).s(from).l(2002L).i(0).s("")
                .l(0L).i(0).i(0).s("").l(0L).s("").l(-1L);
    }

    /** A task definition (MessageDecoder.readItemData) with these reward items. */
    static PacketBuilder.Out task(PacketBuilder.Out o, int id, String caption, long[] rewards) {
        byte[] counts = new byte[rewards.length];
        for (int k = 0; k < counts.length; k++) {
            counts[k] = 1;
        }
        return o.i(id).s(caption).i(1).shorts(new short[] {0, 0, 5, 10, 15}).s("").b(0).s("Lão làng").s("").i(64).i(64).s("Diệt 5 con thỏ")
                .s("Thỏ phá ruộng").s("").s("Xong rồi").s("Cảm ơn").i(10).i(20).longs(rewards).bytes(counts)
                .strs(new String[0]).ints(new int[0]).i(0).l(-1L);
    }
}
