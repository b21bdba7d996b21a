/*
 * Drives the game's interface end to end inside a running session. Each test presses keys through
 * MidletRun, feeds server packets through InGame.receive, and captures or forbids outgoing
 * requests with SentRequests; it then checks the window on top, the player's state and the decoded
 * fields of what was sent. All tests share one PlayingModule entered once, so each must end on the
 * bare map, and closeAll backs out after every test. The private helpers build on each other:
 * elderTask walks to the elder and opens a task, accept and abandon change the hero's task list,
 * and taskMenu opens the list's only task. Shared singletons such as the chat channel, the team,
 * the task groups, the skill table and a setting are restored at the end of a test or in a finally
 * block.
 */
package module;

import static org.junit.Assert.*;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.ActivityWindow;
import unnamed.ArticleSlot;
import unnamed.AlertDialog;
import unnamed.App;
import unnamed.BasePanel;
import unnamed.BattleEntryWindow;
import unnamed.BattleInfoWindow;
import unnamed.Box;
import unnamed.ChatManager;
import unnamed.ChatScreen;
import unnamed.GroupEntry;
import unnamed.Component;
import unnamed.ImplicitChoice;
import unnamed.IndexPair;
import unnamed.InfoPanel;
import unnamed.ItemUseManager;
import unnamed.ListViewer;
import unnamed.MessageDecoder;
import unnamed.MessageTypes;
import unnamed.NpcWindow;
import unnamed.PacketBuilder;
import unnamed.Player2;
import unnamed.PlayerData;
import unnamed.PlayerInfoWindow;
import unnamed.SettingsWindow;
import unnamed.SkillPanel;
import unnamed.SkillWindow;
import unnamed.Structure;
import unnamed.TaskListWindow;
import unnamed.TaskWindow;
import unnamed.Tooltip;
import unnamed.Window;
import unnamed.Window2;

/** Chat, activities, tasks, battlefield, character info, settings and skills, in game against the stand-in. */
public class TaskChatJobsTest {
    /**
     * The one session every test runs in; it is set once before the class, so state one test
     * leaves behind is what the next test starts from.
     */
    private static PlayingModule game;

    @BeforeClass
    public static void enter() throws Exception {
        // Entering once keeps the suite from logging in again for each test; the cost is that
        // every test depends on the cleanup below.
        game = InGame.enter();
    }

    /** Closes what a failed test left open, so the others start on the bare map. */
    @After
    public void closeAll() throws Exception {
        // Bounded to six presses so that a window that ignores the right soft key cannot loop
        // forever; the loop stops as soon as nothing is on top.
        for (int k = 0; k < 6 && InGame.top(game) != null; k++) {
            MidletRun.key(MidletRun.RIGHT_SOFT);
        }
        // Six presses may not be enough for deep menus or dialogs that refuse the soft key, so any
        // window still left is dropped directly.
        if (InGame.top(game) != null) {
            game.clearOverlay();
        }
        // Chat tests switch the display to LCDUI forms; putting the game canvas back makes the
        // next test's key presses reach the game.
        GameControl.instance.getDisplay().setCurrent(GameControl.instance);
    }

    // ---- chat -------------------------------------------------------------------------------

    @Test
    public void starOpensTheChatAndSendsAMessageOnTheChannel() throws Exception {
        // Key code 42 is the '*' character, which opens the chat screen over the map.
        MidletRun.key(42);
        final ChatScreen chat = (ChatScreen) InGame.top(game);
        assertNotNull(chat);
        // A digit key picks channel digit minus one: '2' gives 1 here, '3' gives the private
        // channel 2 and '4' the team channel 3 in the tests below.
        MidletRun.key('2'); // world channel
        assertEquals(1, ChatManager.getInstance().getChannel());
        // A second '*' inside the chat screen opens the LCDUI input form rather than closing the
        // chat.
        MidletRun.key(42); // the input form
        final Form form = (Form) MidletRun.field(chat, ChatScreen.class, "inputForm");
        // The form becomes current through the Display, not synchronously with the key, so the
        // test polls for up to three seconds.
        MidletRun.waitFor("the input form", 3000, new MidletRun.Condition() {
            public boolean holds() {
                return GameControl.instance.getDisplay().getCurrent() == form;
            }
        });
        ((TextField) MidletRun.field(chat, ChatScreen.class, "messageField")).setString("Chào cả nhà");
        // The action runs and the request of this type sent during it comes back as a decoder; its
        // fields must be read in the order they were written.
        MessageDecoder.In sent = SentRequests.capture(MessageTypes.CHAT_MESSAGE_REQ, new SentRequests.Action() {
            public void run() throws Exception {
                chat.commandAction((Command) MidletRun.field(chat, ChatScreen.class, "sendCommand"), form);
            }
        });
        // First the channel, then an int this test skips, then the text; skipping a read would
        // shift every later field.
        assertEquals(1, sent.i()); // channel
        sent.i();
        assertEquals("Chào cả nhà", sent.s());
        // After sending, the display leaves the form on its own; the test waits for that before
        // pressing keys that must reach the canvas again.
        MidletRun.waitFor("the game again", 3000, new MidletRun.Condition() {
            public boolean holds() {
                return GameControl.instance.getDisplay().getCurrent() != form;
            }
        });
        MidletRun.key(MidletRun.RIGHT_SOFT);
        assertNull(InGame.top(game));
        // The channel is a ChatManager singleton setting, so it is reset to 0 for the tests that
        // follow.
        ChatManager.getInstance().setChannel(0);
    }

    /** A received message shows on the map and in its channel, and its sender is answered privately. */
    @Test
    public void aMessagesSenderIsAnsweredPrivately() throws Exception {
        // message builds a channel 1 packet from "Lan"; receiving it adds it to the chat log and
        // the channel's list.
        InGame.receive(message(1, "Lan", "Ai có thuốc không?"));
        // The log's last entry holds the message in a PlayerData whose getName returns the text,
        // not the sender.
        assertEquals("Ai có thuốc không?", ((PlayerData) ChatManager.getInstance().getChatLog().getLast().getValue()).getName());
        MidletRun.key(42);
        final ChatScreen chat = (ChatScreen) InGame.top(game);
        MidletRun.key('2');
        // Selecting channel 1 makes the received message current and its sender the reply target.
        assertEquals("Ai có thuốc không?", ChatManager.getInstance().getCurrentMessage().getName());
        assertEquals("Lan", ChatManager.getInstance().getTargetName());
        MidletRun.key(MidletRun.FIRE); // the message's menu
        ImplicitChoice menu = (ImplicitChoice) InGame.top(game).getFocus();
        // The option is searched by its text, moving down at most five rows, so the test does not
        // depend on where the menu places it.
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
        // The private form is the same inputForm, retitled, with the target field filled from the
        // message's sender.
        assertEquals("Chát riêng", form.getTitle());
        assertEquals("Lan", ((TextField) MidletRun.field(chat, ChatScreen.class, "targetField")).getString());
        ((TextField) MidletRun.field(chat, ChatScreen.class, "messageField")).setString("Có đây");
        MessageDecoder.In sent = SentRequests.capture(MessageTypes.CHAT_MESSAGE_REQ, new SentRequests.Action() {
            public void run() throws Exception {
                chat.commandAction((Command) MidletRun.field(chat, ChatScreen.class, "sendCommand"), form);
            }
        });
        // Channel 2 is private; the fields after the text are skipped in order until the
        // recipient's name.
        assertEquals(2, sent.i()); // private
        sent.i();
        assertEquals("Có đây", sent.s());
        sent.l();
        sent.s();
        sent.l();
        sent.i();
        assertEquals("Lan", sent.s()); // to
        // Sending a private reply leaves the chat screen on top, which is why one right soft press
        // then empties the stack.
        assertSame(chat, InGame.top(game));
        MidletRun.key(MidletRun.RIGHT_SOFT);
        assertNull(InGame.top(game));
        ChatManager.getInstance().setChannel(0);
    }

    @Test
    public void aChannelIsClosedFromTheMessageMenu() throws Exception {
        MidletRun.key(42);
        final ChatScreen chat = (ChatScreen) InGame.top(game);
        // Key '3' selects the private channel, index 2, which is what the request's first byte
        // carries below.
        MidletRun.key('3'); // private channel
        MessageDecoder.In sent = SentRequests.capture(MessageTypes.CHAT_CHANNEL_SET_REQ, new SentRequests.Action() {
            public void run() throws Exception {
                // The menu must open inside the capture, because choosing its entry is what sends
                // the request.
                MidletRun.key(MidletRun.FIRE); // the message list's menu
                Window menu = InGame.top(game);
                assertTrue(menu != chat);
                // Entries are picked by their digit; the comment names the entry that comes second
                // in the menu.
                MidletRun.key('2'); // "Đóng Channel" (after "Channel sàn")
            }
        });
        // Two bytes are sent: the channel index chosen with key '3', then 0.
        assertEquals(2, sent.b());
        assertEquals(0, sent.b());
        assertSame(chat, InGame.top(game));
        // After this reply the chat manager reports itself disabled.
        InGame.receive(new PacketBuilder.Out(MessageTypes.CHAT_CHANNEL_SET_RES, 0).bytes(new byte[] {0, 0, 1, 0, 0, 0, 0}));
        assertFalse(ChatManager.getInstance().isEnabled());
        // A second reply, seven zero bytes, is received before leaving; the test asserts nothing
        // on it.
        InGame.receive(new PacketBuilder.Out(MessageTypes.CHAT_CHANNEL_SET_RES, 0).bytes(new byte[7]));
        MidletRun.key(MidletRun.RIGHT_SOFT);
        assertNull(InGame.top(game));
        ChatManager.getInstance().setChannel(0);
    }

    @Test
    public void quickMenuEightSaysAPhraseToTheTeamWhenInOne() throws Exception {
        // This team reply lists the hero and the player 2002 as members, so the quick phrase below
        // goes to the team channel.
        InGame.receive(new PacketBuilder.Out(MessageTypes.TEAM_QUERY_RES, 0).i(77).i(2002).ints(new int[] {App.getInstance().getPlayer().getId(), 2002}).b(0).b(1));
        try {
            MessageDecoder.In sent = SentRequests.capture(MessageTypes.CHAT_MESSAGE_REQ, new SentRequests.Action() {
                public void run() throws Exception {
                    MidletRun.key(MidletRun.RIGHT_SOFT);
                    // The right soft key opens the quick menu and '8' its phrase list, whose title
                    // is checked next.
                    MidletRun.key('8'); // "8 发言"
                    assertEquals("Nhanh chóng phát biểu", InGame.top(game).title);
                    MidletRun.key('1');
                }
            });
            // Channel 3 is the team channel; the text is the first entry of Fonts.speechOptions
            // because '1' was pressed.
            assertEquals(3, sent.i()); // the team channel
            sent.i();
            assertEquals(unnamed.Fonts.speechOptions[0], sent.s());
            assertNull(InGame.top(game));
        } finally {
            // Runs even when an assertion fails, so that later tests, such as the one refused for
            // having no team, start without a team.
            InGame.receive(new PacketBuilder.Out(MessageTypes.TEAM_DISSOLVE_REQ, 0));
        }
    }

    @Test
    public void chatInputIsRefusedOnTheTeamChannelWithoutATeamAndOnAClosedChannel() throws Exception {
        MidletRun.key(42);
        final ChatScreen chat = (ChatScreen) InGame.top(game);
        // Key '4' picks the team channel, index 3; the hero has no team at this point.
        MidletRun.key('4'); // team channel
        MidletRun.key(42);
        // With no team, opening the input form is refused and an alert with this message is shown
        // instead.
        assertEquals("Bạn không tham gia đội pt!", ((AlertDialog) InGame.top(game)).getMessage());
        // Dismissing the alert returns to the chat screen, not to the map.
        MidletRun.key(MidletRun.FIRE);
        assertSame(chat, InGame.top(game));
        // This channel status reply makes the world channel refuse input; the alert's text is
        // matched only on the words "Tin thế giới".
        InGame.receive(new PacketBuilder.Out(MessageTypes.CHAT_CHANNEL_STATUS_RES, 0).bytes(new byte[] {0, 1, 0, 0, 0, 0, 0}));
        MidletRun.key('2'); // the world channel, closed by the server
        MidletRun.key(42);
        assertTrue(((AlertDialog) InGame.top(game)).getMessage().indexOf("Tin thế giới") >= 0);
        MidletRun.key(MidletRun.FIRE);
        assertSame(chat, InGame.top(game));
        // The status reply with seven zero bytes is received again before the test leaves the
        // chat.
        InGame.receive(new PacketBuilder.Out(MessageTypes.CHAT_CHANNEL_STATUS_RES, 0).bytes(new byte[7]));
        // The canvas is made current in case a form was shown, so the right soft key reaches the
        // chat screen.
        GameControl.instance.getDisplay().setCurrent(GameControl.instance);
        MidletRun.key(MidletRun.RIGHT_SOFT);
        assertNull(InGame.top(game));
        ChatManager.getInstance().setChannel(0);
    }

    @Test
    public void theFirstEmoticonIsInsertedIntoTheMessage() throws Exception {
        MidletRun.key(42);
        final ChatScreen chat = (ChatScreen) InGame.top(game);
        MidletRun.key('2');
        MidletRun.key(42); // the input form
        final Form form = (Form) MidletRun.field(chat, ChatScreen.class, "inputForm");
        // The emotion command is called directly on the form, as LCDUI would call it, and the
        // picker opens over the chat screen.
        chat.commandAction((Command) MidletRun.field(chat, ChatScreen.class, "emotionCommand"), form);
        // Waits for the queued events so the picker is on top before it is checked.
        MidletRun.settle();
        assertTrue(InGame.top(game) != chat); // the emoticons, the first one focused
        MidletRun.key(MidletRun.FIRE);
        String text = ((TextField) MidletRun.field(chat, ChatScreen.class, "messageField")).getString();
        // The first emoticon is written into the text as "/00", so its presence is enough to show
        // it was inserted.
        assertTrue("no /00 in \"" + text + "\"", text.indexOf("/00") >= 0);
        assertSame(chat, InGame.top(game));
        // Picking an emoticon returns to both the chat screen and its input form.
        assertSame(form, GameControl.instance.getDisplay().getCurrent());
        GameControl.instance.getDisplay().setCurrent(GameControl.instance);
        ChatManager.getInstance().setChannel(0);
    }

    @Test
    public void aTaskInsertedIntoAMessageIsSentWithItWhenTheTextIsNotKept() throws Exception {
        // Defines task 73 so the chat's task picker has a task to offer.
        InGame.receive(task(new PacketBuilder.Out(MessageTypes.TASK_QUERY_TASK_RES, 0), 73, "Hái nấm", new long[0]).h(0));
        // Puts task 73 into one task group named "Chính tuyến"; the finally block empties the
        // groups again.
        InGame.receive(new PacketBuilder.Out(MessageTypes.TASK_QUERY_ENTITIES_RES, 0).h(1).i(73).s("").i(0).l(0L).shorts(new short[0])
                .i(0).i(0).strs(new String[] {"Chính tuyến"}).ints(new int[] {1}));
        try {
            MidletRun.key(42);
            final ChatScreen chat = (ChatScreen) InGame.top(game);
            MidletRun.key('2');
            MidletRun.key(42);
            final Form form = (Form) MidletRun.field(chat, ChatScreen.class, "inputForm");
            ((ChoiceGroup) MidletRun.field(chat, ChatScreen.class, "keepChatOption")).setSelectedIndex(0, false); // keep text: off
            chat.commandAction((Command) MidletRun.field(chat, ChatScreen.class, "insertQuestCommand"), form);
            // When the current group is not already open, FIRE opens it before DOWN can reach its
            // task.
            if (!App.getInstance().getPlayer().getCurrentSkillGroup().isSpaced()) {
                MidletRun.key(MidletRun.FIRE); // opens the group
            }
            MidletRun.key(MidletRun.DOWN); // its task
            MidletRun.key(MidletRun.FIRE);
            // '2' picks the entry that inserts the task into the message.
            MidletRun.key('2'); // "插入任务"
            MessageDecoder.In sent = SentRequests.capture(MessageTypes.CHAT_MESSAGE_REQ, new SentRequests.Action() {
                public void run() throws Exception {
                    chat.commandAction((Command) MidletRun.field(chat, ChatScreen.class, "sendCommand"), form);
                }
            });
            sent.i();
            sent.i();
            // The inserted task is marked in the text by "/-2".
            assertTrue(sent.s().indexOf("/-2") >= 0); // the task's place in the text
            // These reads skip the sender's and the target's fields in the order they were
            // written.
            sent.l(); sent.s(); sent.l(); sent.i(); sent.s(); sent.l(); sent.i(); // sender, target
            // The item link comes next and is empty here; reading it is still needed to reach the
            // task link.
            sent.i(); sent.s(); sent.l(); // no item
            // The task link carries the task's caption and then its id, 73.
            assertEquals("Hái nấm", sent.s());
            assertEquals(73, sent.l());
        } finally {
            InGame.receive(new PacketBuilder.Out(MessageTypes.TASK_QUERY_ENTITIES_RES, 0).h(0).strs(new String[0]).ints(new int[0]));
            ChatManager.getInstance().setChannel(0);
        }
    }

    // ---- activities ---------------------------------------------------------------------------

    @Test
    public void quickMenuOneShowsTheActivitiesAndXemShowsTheEventsText() throws Exception {
        // The right soft key opens the quick menu and '1' its activities window.
        MidletRun.key(MidletRun.RIGHT_SOFT);
        MidletRun.key('1');
        final ActivityWindow w = (ActivityWindow) InGame.top(game);
        // The activities arrive from the server, so the list is null until then; the test waits up
        // to five seconds.
        MidletRun.waitFor("the stand-in's events", 5000, new MidletRun.Condition() {
            public boolean holds() {
                return w.getItems(null) != null;
            }
        });
        // The label of the first event ends with its name, so endsWith tolerates whatever is drawn
        // before it.
        assertTrue(w.getLabel(w.getItems(null)[0]).endsWith("Săn thỏ hoang"));
        MidletRun.key(MidletRun.FIRE); // the event's menu
        // "Xem" asks the server for the picked event's text, which lands in Tooltip.textCache
        // keyed by the event.
        MidletRun.key('1'); // "Xem": the stand-in's text for the picked event's id
        final Object event = w.getItems(null)[0];
        MidletRun.waitFor("the event's text", 5000, new MidletRun.Condition() {
            public boolean holds() {
                return Tooltip.textCache.get(event) != null;
            }
        });
        // Mode 1 is the popup's full text view; the skill window test shows that the right soft
        // key brings it back to mode 0.
        assertEquals(1, w.getPopup().getMode());
        MidletRun.key(MidletRun.RIGHT_SOFT); // back to the list
        MidletRun.key(MidletRun.RIGHT_SOFT);
        assertNull(InGame.top(game));
    }

    // ---- tasks --------------------------------------------------------------------------------

    @Test
    public void aTaskOfferedByTheServerIsAccepted() throws Exception {
        // Defines task 71 first, because the window opened by the next packet needs its
        // definition.
        InGame.receive(task(new PacketBuilder.Out(MessageTypes.TASK_QUERY_TASK_RES, 0), 71, "Diệt thỏ", new long[0]).h(0));
        // The server asking to open the accept window puts a TaskWindow on top with the task's
        // caption in its title.
        InGame.receive(new PacketBuilder.Out(MessageTypes.OPEN_ACCEPT_TASK_WINDOW_REQ, 0).i(71));
        Window w = InGame.top(game);
        assertTrue(w instanceof TaskWindow);
        assertTrue(w.title.endsWith("Diệt thỏ"));
        // The description is drawn on its own line, indented by two spaces, below the hint's
        // label.
        assertTrue(MidletRun.drawn().contains("  Thỏ phá ruộng của cả làng")); // one line below the hint's coloured label
        MessageDecoder.In sent = SentRequests.capture(MessageTypes.TASK_SEND_ACTION_REQ, new SentRequests.Action() {
            public void run() throws Exception {
                MidletRun.key(MidletRun.LEFT_SOFT);
            }
        });
        // Action 1 accepts; in the list test share sends 4 and abandon 3, each followed by the
        // task id.
        assertEquals(1, sent.b());
        assertEquals(71, sent.i());
        assertNull(InGame.top(game));
    }

    @Test
    public void theEldersTaskIsAcceptedFromItsWindowAndAbandonedFromTheList() throws Exception {
        TaskWindow w = elderTask(1);
        assertEquals("Truy cập nhiệm vụ:Diệt thỏ hoang", w.title);
        // the text panels are as tall as their lines: the task's detail shows in the window
        InfoPanel detail = panel(w, "Diệt 1 Thỏ hoang");
        // The detail panel and 40 pixels below it still fit in the window, which holds only if
        // panels are as tall as their lines.
        assertTrue(40 + detail.getY() + detail.getHeight() <= w.getHeight());
        // the box ends above the soft keys, and the rewards below the texts scroll into it
        Box box = (Box) MidletRun.field(detail, Component.class, "owner");
        assertTrue(box.getY() + box.getHeight() <= w.getHeight() - Window2.titleHeight);
        // Moves down at most thirty times until a reward slot takes the focus, so a layout change
        // fails instead of hanging.
        for (int k = 0; k < 30 && !(w.getFocus() instanceof ArticleSlot); k++) {
            MidletRun.key(MidletRun.DOWN);
        }
        Component reward = w.getFocus();
        assertTrue(reward instanceof ArticleSlot);
        int scrollY = ((Integer) MidletRun.field(box, BasePanel.class, "scrollY")).intValue();
        // A negative scrollY means the box scrolled; the focused reward's bottom must then lie
        // inside the box.
        assertTrue(scrollY < 0 && scrollY + reward.getY() + reward.getHeight() <= box.getHeight());
        assertTrue(MidletRun.drawn().contains("Đồng ý")); // the left soft key's label
        // The task is accepted and abandoned again so the hero ends the test without it.
        accept(1);
        assertNull(InGame.top(game));
        abandon(1);
    }

    @Test
    public void aTaskPickedBeforeItsDefinitionHasArrivedOpensWhenItArrives() throws Exception {
        elderTask(2);
        // Backing out of the task window returns to the elder's window with the task's row still
        // selected.
        MidletRun.key(MidletRun.RIGHT_SOFT); // back to the elder's window, on the task's row
        assertTrue(InGame.top(game) instanceof NpcWindow);
        // Clearing the cached definitions forces the FIRE below to wait for the definition before
        // the window can open.
        ItemUseManager.getInstance().clear(); // as when the definition is still on its way
        MidletRun.key(MidletRun.FIRE);
        // The accept window has to appear by itself once the definition arrives, within five
        // seconds.
        MidletRun.waitFor("the accept window", 5000, new MidletRun.Condition() {
            public boolean holds() throws Exception {
                return InGame.top(game) instanceof TaskWindow;
            }
        });
        assertEquals("Truy cập nhiệm vụ:Sói Rừng Trúc", InGame.top(game).title);
        InGame.closeMenus(game);
    }

    @Test
    public void aKillCountsTowardsTheTaskWhichIsHandedInAtTheElderForTheChosenReward() throws Exception {
        final Player2 me = App.getInstance().getPlayer();
        elderTask(1);
        accept(1);
        taskMenu();
        MidletRun.key('1'); // "寻找目标": to the rabbit
        // Waits near the rabbit: five tiles right and one down of the elder, 120 and 24 pixels.
        arrive(5 * 24, 24);
        // Forcing enemy 5001 as the target makes each FIRE strike the rabbit.
        App.getInstance().getCombatRules().setTargetForced((Structure) App.getInstance().getEnemyUnits().findById(5001), true);
        // At most twelve strikes half a second apart, about six seconds, stopping as soon as the
        // task's goal is complete.
        for (int k = 0; k < 12 && !me.findGroupItem(1).isComplete(); k++) {
            MidletRun.key(MidletRun.FIRE); // strikes the rabbit till it dies
            Thread.sleep(500);
        }
        assertTrue(me.findGroupItem(1).isComplete());
        // Used bag slots, weapons, experience and gold are read before the hand in so the rewards
        // can be checked as differences.
        final int stacks = stacks();
        final int weapons = me.getStatsMain().countItem("Kiếm sắt");
        // Level and experience are folded into one number at 100 per level, so a level up still
        // compares: level 3 with 40 gives 340, and 50 more gives 390.
        final int exp = me.getLevel() * 100 + me.getExp();
        final long gold = me.getGold();
        TaskWindow w = elderTask(1);
        assertEquals("Nhiệm vụ:Diệt thỏ hoang", w.title);
        assertTrue(MidletRun.drawn().contains("Xong")); // the left soft key's label
        // With no reward chosen, the left soft key only shows an alert; FIRE dismisses it and
        // focuses the first reward.
        MidletRun.key(MidletRun.LEFT_SOFT); // no reward chosen yet: the alert, then the first reward
        MidletRun.key(MidletRun.FIRE);
        assertEquals("Bình máu", ((ArticleSlot) w.getFocus()).getItem().getName());
        MidletRun.key(MidletRun.DOWN); // the second reward, one weapon
        assertEquals("Kiếm sắt", ((ArticleSlot) w.getFocus()).getItem().getName());
        // FIRE marks the focused weapon as the chosen reward before the second left soft press
        // hands the task in.
        MidletRun.key(MidletRun.FIRE);
        MidletRun.key(MidletRun.LEFT_SOFT);
        assertEquals("Nhiệm vụ đã được hoàn thành", InGame.top(game).title);
        assertTrue(MidletRun.drawn().contains("Xong"));
        // The weapon must take a new bag slot, so both the used slot count and the weapon count
        // rise by one.
        MidletRun.waitFor("the task gone, the weapon in the bag, the exp and gold given", 5000, new MidletRun.Condition() {
            public boolean holds() {
                return me.findGroupItem(1) == null && stacks() == stacks + 1 && me.getStatsMain().countItem("Kiếm sắt") == weapons + 1
                        && me.getLevel() * 100 + me.getExp() == exp + 50 && me.getGold() == gold + 100;
            }
        });
        InGame.closeMenus(game);
    }

    @Test
    public void autoPathWalksToTheEldersTasksAndThroughThePortalToATargetAndBack() throws Exception {
        final Player2 me = App.getInstance().getPlayer();
        availableTask();
        // The first tab of available tasks walks to the elder, at the elder's own place.
        arrive(0, 0);
        elderTask(2);
        accept(2);
        taskMenu();
        // The wolf target lies in another map, so the walk goes through a portal first.
        MidletRun.key('1'); // "寻找目标": the wolf is in the other map, so through the portal
        // Up to thirty seconds for the map change, then for a path ending at 288, 240 in the
        // bamboo forest.
        MidletRun.waitFor("the walk on to the wolf beyond the portal", 30000, new MidletRun.Condition() {
            public boolean holds() {
                return "Rừng Trúc".equals(me.getName2()) && me.getMovePath() != null
                        && me.getMovePath().getLastX() == 288 && me.getMovePath().getLastY() == 240;
            }
        });
        // The hero is stopped before reaching the wolf; only the path's target was checked.
        me.stopAndNotify(true);
        abandon(2);
        // Walking to the available task again leads back through the portal to the village.
        availableTask(); // the elder, back through the portal
        MidletRun.waitFor("the village", 30000, new MidletRun.Condition() {
            public boolean holds() {
                return "Làng Tân Thủ".equals(me.getName2());
            }
        });
        arrive(0, 0);
    }

    @Test
    public void aTaskSharedFromTheListIsOfferedToTheTeammate() throws Exception {
        final Player2 me = App.getInstance().getPlayer();
        // Opens a second client connection as the player "Lan", closed in the finally block.
        SecondPlayer lan = new SecondPlayer("Lan");
        try {
            // Lan asks to join the hero's team; the request appears on top of the hero's screen.
            lan.send(PacketBuilder.encodeInt3845(me.getId())); // Lan asks to join the hero's team
            MidletRun.waitFor("the request", 5000, new MidletRun.Condition() {
                public boolean holds() throws Exception {
                    return InGame.top(game) != null;
                }
            });
            // FIRE accepts the request, and the team exists once the server's reply has arrived.
            MidletRun.key(MidletRun.FIRE);
            MidletRun.waitFor("the team", 5000, new MidletRun.Condition() {
                public boolean holds() {
                    return me.getTeam() != null;
                }
            });
            elderTask(1);
            accept(1);
            taskMenu();
            MidletRun.key('3'); // "共享任务": Lan gets the task's accept window
            // Sharing makes the server ask Lan's client to open the accept window for task 1.
            assertEquals(1, lan.expect(MessageTypes.OPEN_ACCEPT_TASK_WINDOW_REQ).i());
            // Lan leaving ends the team, so later tests find the hero without one.
            lan.send(PacketBuilder.encodeEmpty3844()); // Lan leaves, the team of one ends
            MidletRun.waitFor("no team", 5000, new MidletRun.Condition() {
                public boolean holds() {
                    return me.getTeam() == null;
                }
            });
        } finally {
            lan.close();
        }
        InGame.closeMenus(game);
        // Menus are closed first because abandon starts from the bare map.
        abandon(1);
    }

    @Test
    public void theTaskListSharesAndAbandonsATask() throws Exception {
        InGame.receive(task(new PacketBuilder.Out(MessageTypes.TASK_QUERY_TASK_RES, 0), 73, "Hái nấm", new long[0]).h(0));
        InGame.receive(new PacketBuilder.Out(MessageTypes.TASK_QUERY_ENTITIES_RES, 0).h(1).i(73).s("").i(0).l(0L).shorts(new short[0])
                .i(0).i(0).strs(new String[] {"Chính tuyến"}).ints(new int[] {1}));
        // a team, so that the task can be shared
        InGame.receive(new PacketBuilder.Out(MessageTypes.TEAM_QUERY_RES, 0).i(77).i(2002).ints(new int[] {App.getInstance().getPlayer().getId(), 2002}).b(0).b(1));
        try {
            // The left soft key opens the main menu and '5' the task list.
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
                    // '3' shares the task; the team from the reply above is what allows sharing.
                    MidletRun.key('3'); // share
                }
            });
            // Action 4 is share, and the list stays on top after it.
            assertEquals(4, sent.b());
            assertEquals(73, sent.i());
            assertSame(list, InGame.top(game));
            sent = SentRequests.capture(MessageTypes.TASK_SEND_ACTION_REQ, new SentRequests.Action() {
                public void run() throws Exception {
                    MidletRun.key(MidletRun.FIRE);
                    MidletRun.key('4'); // abandon
                    assertTrue(InGame.top(game) instanceof AlertDialog);
                    // Key -4 moves the alert's choice as the comment says, and FIRE confirms it.
                    MidletRun.key(-4); // "是"
                    MidletRun.key(MidletRun.FIRE);
                }
            });
            // Action 3 is abandon, again for task 73.
            assertEquals(3, sent.b());
            assertEquals(73, sent.i());
            assertSame(list, InGame.top(game));
            MidletRun.key(MidletRun.RIGHT_SOFT);
            MidletRun.key(MidletRun.RIGHT_SOFT);
            assertNull(InGame.top(game));
        } finally {
            // The team and the task groups are cleared even on failure, because they are shared
            // state for later tests.
            InGame.receive(new PacketBuilder.Out(MessageTypes.TEAM_DISSOLVE_REQ, 0));
            InGame.receive(new PacketBuilder.Out(MessageTypes.TASK_QUERY_ENTITIES_RES, 0).h(0).strs(new String[0]).ints(new int[0]));
        }
    }

    // ---- battlefield and player info -------------------------------------------------------------

    @Test
    public void aBattlefieldIsJoinedFromTheCharacterMenuAndItsInfoShown() throws Exception {
        final Player2 me = App.getInstance().getPlayer();
        MidletRun.key(MidletRun.LEFT_SOFT);
        // '3' opens the character menu, and '2' its battlefield entry.
        MidletRun.key('3'); // "Thông tin nhân vật"
        MidletRun.key('2'); // "Battlefield ứng dụng"
        final BattleEntryWindow w = (BattleEntryWindow) InGame.top(game);
        // The battlefields come from the server; the list is null until they arrive.
        MidletRun.waitFor("the stand-in's battlefields", 5000, new MidletRun.Condition() {
            public boolean holds() {
                return w.getItems(null) != null;
            }
        });
        assertTrue(w.getLabel(w.getItems(null)[0]).startsWith("Trận chiến sông Hoài"));
        MidletRun.key(MidletRun.FIRE);
        // '1' joins the picked battlefield; the hero counts as in battle once the server has
        // answered.
        MidletRun.key('1'); // "Trận dòng"
        MidletRun.waitFor("the hero in the battlefield", 5000, new MidletRun.Condition() {
            public boolean holds() {
                return me.isInBattle();
            }
        });
        // The right soft key leaves the battlefield list for the character menu, where '3' asks
        // for the battlefield's details.
        MidletRun.key(MidletRun.RIGHT_SOFT);
        MidletRun.key('3'); // "Thông tin chi tiết của chiến trường"
        MidletRun.waitFor("the battlefield's info", 5000, new MidletRun.Condition() {
            public boolean holds() throws Exception {
                return InGame.top(game) instanceof BattleInfoWindow && MidletRun.text(InGame.top(game)).indexOf("Trận chiến sông Hoài") >= 0;
            }
        });
        MidletRun.key(MidletRun.RIGHT_SOFT);
        // Reopens the battlefield entry with '2' to reach the leave option.
        MidletRun.key('2');
        MidletRun.key(MidletRun.FIRE);
        MidletRun.key('1'); // "Để lại chiến trường"
        MidletRun.waitFor("the hero out of the battlefield", 5000, new MidletRun.Condition() {
            public boolean holds() {
                return !me.isInBattle();
            }
        });
        InGame.closeMenus(game);
    }

    @Test
    public void theBattlefieldInfoEntrySaysWhenTheHeroIsInNoBattle() throws Exception {
        MidletRun.key(MidletRun.LEFT_SOFT);
        MidletRun.key('3');
        // Asserts that no battlefield info request is sent while the hero is in no battle; an
        // alert shows instead.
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
        // An info reply that arrives without being asked for opens the info window on its own.
        PacketBuilder.Out o = new PacketBuilder.Out(MessageTypes.QUERY_BATTLEFIELD_INFO_RES, 0).s("Trận chiến sông Hoài").z(true)
                .s("Còn 10 phút").h(1);
        // One row for a player, fields in the order the reply is read.
        o.i(0).s("Lan").s("").s("Hạ 3").i(3).i(0).i(0).i(0).i(0).i(0).i(0).i(5);
        InGame.receive(o);
        Window w = InGame.top(game);
        assertTrue(w instanceof BattleInfoWindow);
        assertTrue(MidletRun.text(w).indexOf("Trận chiến sông Hoài") >= 0);
        MidletRun.key(MidletRun.RIGHT_SOFT);
        assertNull(InGame.top(game));
    }

    @Test
    public void theCharacterInfoShowsTheAttributesTheBuffAndTheReputations() throws Exception {
        final Player2 me = App.getInstance().getPlayer();
        MidletRun.key(MidletRun.LEFT_SOFT);
        MidletRun.key('3');
        MidletRun.key('1'); // "Ký tự thuộc tính"
        final PlayerInfoWindow w = (PlayerInfoWindow) InGame.top(game);
        MidletRun.waitFor("the attributes and the buff", 5000, new MidletRun.Condition() {
            public boolean holds() {
                // The test waits for both the strength value and the single buff, which arrive
                // separately.
                return me.getStrength() == 12 && me.getOwnedCount() == 1;
            }
        });
        // the attribute rows are a cell apart, the grid scrolls
        Box rows = (Box) MidletRun.field(w, PlayerInfoWindow.class, "itemGrid");
        // Neighbouring rows are exactly one cell apart, so the grid can scroll one row per cell.
        assertEquals(unnamed.Fonts.cellSize, rows.getChild(1).getY() - rows.getChild(0).getY());
        assertEquals("Chúc phúc", me.getOwnedItems()[0].getName());
        // Key -4 moves to the next tab, the reputations, which fill App's tiles field once
        // received.
        MidletRun.key(-4); // "Uy tín"
        MidletRun.waitFor("the reputations", 5000, new MidletRun.Condition() {
            public boolean holds() {
                return App.getInstance().tiles != null;
            }
        });
        assertTrue(w.getLabel(App.getInstance().tiles[0]).startsWith("Làng Tân Thủ"));
        MidletRun.key(MidletRun.RIGHT_SOFT);
        InGame.closeMenus(game);
    }

    @Test
    public void anHonourTitleIsReadAndWornFromTheCharacterInfo() throws Exception {
        final Player2 me = App.getInstance().getPlayer();
        MidletRun.key(MidletRun.LEFT_SOFT);
        MidletRun.key('3');
        MidletRun.key('1');
        final PlayerInfoWindow w = (PlayerInfoWindow) InGame.top(game);
        // Three presses of -4 move three tabs to the titles.
        MidletRun.key(-4);
        MidletRun.key(-4);
        MidletRun.key(-4); // "Tiêu đề"
        MidletRun.waitFor("the honours", 5000, new MidletRun.Condition() {
            public boolean holds() {
                return App.getInstance().effects != null;
            }
        });
        MidletRun.key(MidletRun.DOWN); // into the list
        // The list's first row is the group "Chiến công", opened by FIRE before its title can be
        // picked.
        MidletRun.key(MidletRun.FIRE); // opens the group "Chiến công"
        MidletRun.key(MidletRun.DOWN);
        MidletRun.key(MidletRun.FIRE);
        MidletRun.key('1'); // "Xem"
        MidletRun.waitFor("the honour's text", 5000, new MidletRun.Condition() {
            public boolean holds() {
                // The title's text is cached under the popup's contentKey once the server has sent
                // it.
                return Tooltip.textCache.get(w.getPopup().contentKey) != null;
            }
        });
        MidletRun.key(MidletRun.FIRE);
        // '2' wears the title; the hero's suffix and the entry change once the server answers.
        MidletRun.key('2'); // "Thiết bị": the title shows under the hero's name and is marked worn
        MidletRun.waitFor("the title worn", 5000, new MidletRun.Condition() {
            public boolean holds() {
                return "Anh hùng".equals(me.getSuffix())
                        && ((GroupEntry) App.getInstance().effects[0].getChildren().elementAt(0)).getCost() == 0xffff00;
            }
        });
        // The label gets "(Thiết bị)" appended while the title is worn.
        assertEquals("Anh hùng(Thiết bị)", w.getLabel(App.getInstance().effects[0].getChildren().elementAt(0)));
        assertSame(w, InGame.top(game));
        MidletRun.key(MidletRun.RIGHT_SOFT);
        InGame.closeMenus(game);
    }

    // ---- settings and skills --------------------------------------------------------------------

    @Test
    public void settingsFromTheSystemMenuAreSentToTheServerAndTakeEffect() throws Exception {
        // Saved so the setting can be put back at the end, since App is shared by all tests.
        boolean names = App.getInstance().showPaths;
        // Clearing the recorded requests makes the wait below match only the request this test
        // sends.
        InGame.clearRequests();
        MidletRun.key(MidletRun.LEFT_SOFT);
        MidletRun.key('0'); // "Cài đặt hệ thống"
        MidletRun.key('2'); // "Tùy chọn"
        assertTrue(InGame.top(game) instanceof SettingsWindow);
        // Six DOWN presses reach the monster name row; this depends on the rows' order in the
        // settings window.
        for (int k = 0; k < 6; k++) {
            MidletRun.key(MidletRun.DOWN); // to "Monster Tên:"
        }
        // Key -4 switches the row to its other choice.
        MidletRun.key(-4); // its other choice
        // The left soft key saves: the request goes to the server and showPaths flips at once.
        MidletRun.key(MidletRun.LEFT_SOFT);
        InGame.waitForRequest("CLIENT_SETTING_REQ");
        assertEquals(!names, App.getInstance().showPaths); // the map draws the monsters' names or not
        assertFalse(InGame.top(game) instanceof SettingsWindow);
        InGame.closeMenus(game);
        App.getInstance().showPaths = names;
    }

    @Test
    public void theSkillWindowShowsTheFocusedSkillsText() throws Exception {
        InGame.clearRequests();
        MidletRun.key(MidletRun.LEFT_SOFT);
        MidletRun.key('4'); // "Kỹ năng của nhân vật "
        final SkillWindow w = (SkillWindow) InGame.top(game);
        assertNotNull(w);
        // FIRE asks the server for the focused skill's full text, which must be requested before
        // it can show.
        MidletRun.key(MidletRun.FIRE); // the focused skill's full text
        InGame.waitForRequest("QUERY_SKILLINFO_REQ");
        MidletRun.waitFor("the skill's text", 5000, new MidletRun.Condition() {
            public boolean holds() {
                return w.getPopup().contentKey != null && Tooltip.textCache.get(w.getPopup().contentKey) != null;
            }
        });
        assertEquals(1, w.getPopup().getMode());
        // The first right soft press only returns to the short lines; the second leaves the skill
        // window.
        MidletRun.key(MidletRun.RIGHT_SOFT); // back to the short lines
        assertEquals(0, w.getPopup().getMode());
        MidletRun.key(MidletRun.RIGHT_SOFT);
        assertFalse(InGame.top(game) instanceof SkillWindow);
        MidletRun.key(MidletRun.RIGHT_SOFT);
        assertNull(InGame.top(game));
    }

    @Test
    public void theSkillWindowsCursorReachesASkillPastEmptyRows() throws Exception {
        // Saved so that the finally block can put the real skill table back.
        IndexPair table = App.getInstance().getSkillTable();
        // the stand-in's table with its second skill needing 11 points: row 3, rows 1 and 2 empty
        PacketBuilder.Out c = new PacketBuilder.Out(MessageTypes.QUERY_CAREER_INFO_RES, 0).ints(new int[0]).ints(new int[0])
                .strs(new String[] {"Chủ động", "Bị động"}).h(3);
        c.b(0).i(1).i(10).i(0).i(0).s("Chém mạnh").i(0).b(0);
        // The second skill needs 11 points, which places it on row 3 and leaves rows 1 and 2
        // empty.
        c.b(0).i(2).i(10).i(0).i(11).s("Xoáy kiếm").i(0).b(2);
        c.b(1).i(3).i(10).i(0).i(0).s("Thân thể cường tráng").i(0).b(0);
        InGame.receive(c.b(2));
        try {
            MidletRun.key(MidletRun.LEFT_SOFT);
            MidletRun.key('4'); // "Kỹ năng của nhân vật "
            SkillPanel panel = (SkillPanel) MidletRun.field(InGame.top(game), SkillWindow.class, "panel");
            // DOWN must skip the empty rows and land on "Xoáy kiếm"; UP must return over them to
            // "Chém mạnh".
            MidletRun.key(MidletRun.DOWN);
            assertEquals("Xoáy kiếm", panel.getSelectedSkill().getLabel());
            MidletRun.key(MidletRun.UP);
            assertEquals("Chém mạnh", panel.getSelectedSkill().getLabel());
        } finally {
            InGame.closeMenus(game);
            App.getInstance().setSkillTable(table);
        }
    }

    // ---- helpers --------------------------------------------------------------------------------

    /** Walks to the village elder (the auto path's NPC tab), talks to it and opens its task id. */
    private static TaskWindow elderTask(final int id) throws Exception {
        // The left soft key and '6' open the auto path window, -4 moves to its NPC tab, and FIRE
        // starts the walk.
        MidletRun.key(MidletRun.LEFT_SOFT);
        MidletRun.key('6');
        MidletRun.key(-4); // "NPC"
        MidletRun.key(MidletRun.FIRE);
        arrive(0, 0);
        // Forcing NPC 6001 as the target makes the next FIRE talk to the elder.
        App.getInstance().getCombatRules().setTargetForced((Structure) App.getInstance().getEnemyUnits().findById(6001), true);
        MidletRun.key(MidletRun.FIRE);
        MidletRun.waitFor("the elder's window and its tasks", 5000, new MidletRun.Condition() {
            public boolean holds() throws Exception {
                // Both the elder's window and task id's definition are needed before the row can
                // be opened.
                return InGame.top(game) instanceof NpcWindow && ItemUseManager.getInstance().load(id) != null;
            }
        });
        ListViewer options = (ListViewer) MidletRun.field(InGame.top(game), NpcWindow.class, "optionList");
        // Moves down at most twenty times until the option list's first entry is the task id.
        for (int k = 0; k < 20 && !Integer.valueOf(id).equals(options.getEntries().firstElement()); k++) {
            MidletRun.key(MidletRun.DOWN);
        }
        MidletRun.key(MidletRun.FIRE);
        // The cast throws a ClassCastException if the task window did not open.
        return (TaskWindow) InGame.top(game);
    }

    /** Accepts the task in its open accept window, and waits till it stands in the list. */
    private static void accept(final int id) throws Exception {
        // The left soft key is the accept button of the open accept window.
        MidletRun.key(MidletRun.LEFT_SOFT);
        MidletRun.waitFor("the task in the list", 5000, new MidletRun.Condition() {
            public boolean holds() {
                // Accepting ends when the server's reply has put the task into the hero's list.
                return App.getInstance().getPlayer().findGroupItem(id) != null;
            }
        });
    }

    /** Walks by the auto path to the first of the stand-in's tasks to take, at the elder. */
    private static void availableTask() throws Exception {
        MidletRun.key(MidletRun.LEFT_SOFT);
        MidletRun.key('6');
        MidletRun.key(-4);
        // Two presses of -4 reach the tab of tasks to take.
        MidletRun.key(-4); // "可接任务"
        MidletRun.waitFor("the tasks", 5000, new MidletRun.Condition() {
            public boolean holds() {
                // The server's list holds two tasks; FIRE walks to the first.
                return ItemUseManager.getInstance().items.length == 2;
            }
        });
        MidletRun.key(MidletRun.FIRE);
    }

    /** Waits till the hero has stopped within a tile of the elder's place moved by dx, dy. */
    private static void arrive(final int dx, final int dy) throws Exception {
        final Player2 me = App.getInstance().getPlayer();
        MidletRun.waitFor("the walk's end", 15000, new MidletRun.Condition() {
            public boolean holds() {
                // A stopped hero within 24 pixels of (168 + dx, 216 + dy): arrive(120, 24) accepts
                // x from 264 to 312 and y from 216 to 264.
                return me.getMovePath() == null && Math.abs(me.getX() - 168 - dx) <= 24 && Math.abs(me.getY() - 216 - dy) <= 24;
            }
        });
    }

    /** Opens the task list and the menu of its (only) task. */
    private static void taskMenu() throws Exception {
        MidletRun.key(MidletRun.LEFT_SOFT);
        MidletRun.key('5'); // "Nhận nhiệm vụ"
        // An open group shows its tasks directly, so FIRE is pressed only for a closed one.
        if (!App.getInstance().getPlayer().getCurrentSkillGroup().isSpaced()) {
            MidletRun.key(MidletRun.FIRE); // opens the group
        }
        // DOWN goes from the group's row to its task, and FIRE opens the task's menu.
        MidletRun.key(MidletRun.DOWN);
        MidletRun.key(MidletRun.FIRE);
    }

    /** Abandons the task from the list; the stand-in drops it from the hero's tasks. */
    private static void abandon(final int id) throws Exception {
        taskMenu();
        MidletRun.key('3'); // "放弃任务"
        // Key -4 moves the confirm alert's choice as the comment says, and FIRE confirms it.
        MidletRun.key(-4); // "是"
        MidletRun.key(MidletRun.FIRE);
        MidletRun.waitFor("the task gone", 5000, new MidletRun.Condition() {
            public boolean holds() {
                return App.getInstance().getPlayer().findGroupItem(id) == null;
            }
        });
        // The list stays open after abandoning, so it is closed to give later steps the bare map.
        InGame.closeMenus(game);
    }

    /** The bag's used slots. */
    private static int stacks() {
        int n = 0;
        for (int k = 0; k < App.getInstance().getPlayer().getStatsMain().getItems().length; k++) {
            // Counts slots holding anything: counts of 3, 0 and 1 give 2. A reward that joins an
            // existing stack would not change it.
            n += App.getInstance().getPlayer().getStatsMain().getItems()[k].count > 0 ? 1 : 0;
        }
        return n;
    }

    /** The text panel in c whose text contains these words. */
    private static InfoPanel panel(Component c, String words) {
        // Depth first: c itself is returned when its text contains the words, before any child is
        // searched.
        if (c instanceof InfoPanel && ((InfoPanel) c).getText().indexOf(words) >= 0) {
            return (InfoPanel) c;
        }
        // The loop runs only for a Box, so a panel without the words or any other component gives
        // null.
        for (int k = 0; c instanceof Box && k < ((Box) c).getChildCount(); k++) {
            InfoPanel p = panel(((Box) c).getChild(k), words);
            if (p != null) {
                return p;
            }
        }
        return null;
    }



    /** A chat message from another player (MessageDecoder.readPlayerData, then item and task links). */
    static PacketBuilder.Out message(int channel, String from, String text) {
        // The channel and text come first and the sender's name after them; the sender id 2002 is
        // the one used as a teammate in the team replies.
        return new PacketBuilder.Out(MessageTypes.CHAT_MESSAGE_REQ, 0).i(channel).i(0).s(text).l(0L).s(from).l(2002L).i(0).s("")
                .l(0L).i(0).i(0).s("").l(0L).s("").l(-1L);
    }

    /** A task definition (MessageDecoder.readItemData) with these reward items. */
    static PacketBuilder.Out task(PacketBuilder.Out o, int id, String caption, long[] rewards) {
        // Each reward is given a count of one; with no rewards both arrays are empty.
        byte[] counts = new byte[rewards.length];
        for (int k = 0; k < counts.length; k++) {
            counts[k] = 1;
        }
        // The two texts after the caption are the goal and the description, drawn in the accept
        // window; the reward ids and their counts follow near the end.
        return o.i(id).s(caption).i(1).shorts(new short[] {0, 0, 5, 10, 15}).s("").b(0).s("Lão làng").s("").i(64).i(64).s("Diệt 5 con thỏ")
                .s("Thỏ phá ruộng của cả làng").s("").s("Xong rồi").s("Cảm ơn").i(10).i(20).longs(rewards).bytes(counts)
                .strs(new String[0]).ints(new int[0]).i(0).l(-1L);
    }
}
