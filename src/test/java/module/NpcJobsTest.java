/*
 * Drives the client through its key input to check the server-driven NPC windows: a targeted NPC's
 * window and its rows, the shop entry of the left soft menu, server option rows, local functions
 * such as mail and repair, and server confirm and input prompts. Some tests wait for what the
 * connected game server sends back. Others inject a server message with InGame.receive and read
 * the client's reply with SentRequests.capture, which points the client's outgoing link at a local
 * listener only while the action runs. All tests share one PlayingModule entered once in start, so
 * closeAll must leave nothing on top before the next test begins. Private fields such as
 * optionList and items are read by reflection through MidletRun.field.
 */
package module;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.AlertDialog;
import unnamed.ListViewer;
import unnamed.MessageDecoder;
import unnamed.MessageTypes;
import unnamed.NpcWindow;
import unnamed.PacketBuilder;
import unnamed.TextInputField;
import unnamed.Window;

/** The NPC window and the shop entries of the main menu that open server windows. */
public class NpcJobsTest {
    /**
     * Shared by every test and set only once, so a window one test leaves open is still there for
     * the next unless closeAll removes it.
     */
    private static PlayingModule game;

    @BeforeClass
    public static void start() throws Exception {
        // Runs once before all tests, so the hero's position and the loaded map carry over from
        // test to test.
        game = InGame.enter();
    }

    @Test
    public void fireOnTheVillageElderOpensItsWindowWhoseOptionsAreAnswered() throws Exception {
        // the elder, next to the spawn point, as the target (the selection keys are tested on their own)
        unnamed.App.getInstance().getCombatRules().setTargetForced(unnamed.App.getInstance().getEnemyUnits().findById(6001), true);
        // FIRE acts on the forced target; the NPC window arrives as a server reply, so the test
        // polls for up to 5000 ms rather than checking at once.
        MidletRun.key(MidletRun.FIRE);
        MidletRun.waitFor("the elder's window", 5000, new MidletRun.Condition() {
            public boolean holds() throws Exception {
                return InGame.top(game) instanceof NpcWindow;
            }
        });
        assertEquals("Trưởng làng", InGame.top(game).title);
        // Reads the private item array of the window's option list; the 17 rows are what the
        // server sends for this NPC, split as the note says.
        assertEquals(17, ((Object[]) MidletRun.field(options(), ListViewer.class, "items")).length); // 15 options, 2 tasks
        MidletRun.key(MidletRun.FIRE); // Nói chuyện: the answer window
        MidletRun.waitFor("the answer", 5000, new MidletRun.Condition() {
            public boolean holds() throws Exception {
                return InGame.top(game) != null && MidletRun.text(InGame.top(game)).indexOf("Rừng Trúc") >= 0;
            }
        });
        MidletRun.key(MidletRun.FIRE); // Trở lại
        MidletRun.waitFor("the elder's window", 5000, new MidletRun.Condition() {
            public boolean holds() throws Exception {
                // options() is checked for null first, since the top NpcWindow may not have its
                // list yet while it is rebuilt after the answer window.
                return InGame.top(game) instanceof NpcWindow && options() != null
                        && ((Object[]) MidletRun.field(options(), ListViewer.class, "items")).length == 17;
            }
        });
        // One DOWN moves the selection from the first row to the second before FIRE.
        MidletRun.key(MidletRun.DOWN);
        MidletRun.key(MidletRun.FIRE); // Nhận quà: a confirm prompt
        MidletRun.waitFor("the prompt", 5000, new MidletRun.Condition() {
            public boolean holds() throws Exception {
                return InGame.top(game) instanceof AlertDialog;
            }
        });
        assertEquals("Nhận 100 vàng của trưởng làng?", ((AlertDialog) InGame.top(game)).getMessage());
        // Clears the request log so the wait below can only match a request sent by the next key
        // press.
        InGame.clearRequests();
        MidletRun.key(MidletRun.FIRE); // Có
        // The thanks text only comes once the server has the CONFIRM_WINDOW_RES, so the text wait
        // must follow this one.
        InGame.waitForRequest("CONFIRM_WINDOW_RES");
        MidletRun.waitFor("the elder's thanks", 5000, new MidletRun.Condition() {
            public boolean holds() throws Exception {
                return InGame.top(game) != null && MidletRun.text(InGame.top(game)).indexOf("100 vàng cho ngươi") >= 0;
            }
        });
    }

    @Test
    public void shopEntryRequestsTheMallWindowAndShowsItInPlaceOfTheWaitText() throws Exception {
        InGame.clearRequests();
        // LEFT_SOFT opens the main menu; the first FIRE picks its first entry and the second FIRE
        // picks the first row inside it.
        MidletRun.key(MidletRun.LEFT_SOFT);
        MidletRun.key(MidletRun.FIRE); // Shop cửa hàng
        MidletRun.key(MidletRun.FIRE); // Phôi hàng đầu: the top-up window
        InGame.waitForRequest("QUERY_WINDOW_REQ");
        MidletRun.waitFor("the stand-in's top-up window", 5000, new MidletRun.Condition() {
            public boolean holds() throws Exception {
                return InGame.top(game) instanceof NpcWindow;
            }
        });
        Window top = InGame.top(game);
        assertEquals("Nạp phôi", top.title);
        // Walks from currentDialog down each childWindow until null, so a wait alert nested at any
        // depth fails the test, not only the top one.
        for (Window w = (Window) MidletRun.field(game, PlayingModule.class, "currentDialog"); w != null;
                w = (Window) MidletRun.field(w, Window.class, "childWindow")) {
            assertFalse(w instanceof AlertDialog); // the wait text is gone
        }
    }

    @Test
    public void serverOptionSendsTheChosenRow() throws Exception {
        // Two rows follow the window header, each written as int, label, int, byte, int; their
        // count must equal the 2 passed to window.
        InGame.receive(window(7, "Thợ rèn", 2).i(0).s("Cửa hàng").i(0xffffff).b(1).i(0)
                .i(0).s("Kho").i(0xffffff).b(2).i(0));
        assertTrue(InGame.top(game) instanceof NpcWindow);
        assertEquals(2, ((Object[]) MidletRun.field(options(), ListViewer.class, "items")).length);
        MidletRun.key(MidletRun.DOWN);
        // capture waits up to 5000 ms for the first WINDOW_OPTION_REQ and fails the test if none
        // comes; the real link is restored afterwards.
        MessageDecoder.In sent = SentRequests.capture(MessageTypes.WINDOW_OPTION_REQ, new SentRequests.Action() {
            public void run() throws Exception {
                MidletRun.key(MidletRun.FIRE); // Kho
            }
        });
        // The payload is read in the order it was written; this 0 matches the i(0) that window
        // writes right after the title.
        assertEquals(0, sent.i()); // the NPC (the window's score field)
        assertEquals(7, sent.i()); // the window
        assertEquals(1, sent.i()); // the row
        // Asking the server to act closes the window at once, before any reply, since the spy link
        // answers nothing.
        assertNull(InGame.top(game)); // a visible window closes as it asks
    }

    @Test
    public void localFunctionOpensItsWindow() throws Exception {
        // A row with byte 3 and value 4 leads, as the assertion shows, to the mail list; the
        // repair test's row uses value 1 instead.
        InGame.receive(window(8, "Bưu tá", 1).i(0).s("Hộp thư").i(0xffffff).b(3).i(4));
        InGame.clearRequests();
        MidletRun.key(MidletRun.FIRE);
        InGame.waitForRequest("MAIL_LIST_REQ");
        assertTrue(InGame.top(game) instanceof unnamed.MailListWindow);
    }

    @Test
    public void repairFunctionSendsTheChosenEquipment() throws Exception {
        // The article table and a knapsack holding one sword must arrive first, or the repair list
        // has no equipment to show.
        InGame.receive(ItemJobsTest.articles());
        InGame.receive(ItemJobsTest.knapsack(new long[]{ItemJobsTest.SWORD}, new short[]{1}));
        InGame.receive(window(8, "Thợ rèn", 1).i(0).s("Sửa chữa").i(0xffffff).b(3).i(1));
        InGame.clearRequests();
        MidletRun.key(MidletRun.FIRE);
        InGame.waitForRequest("NPC_REPAIR_QUERY_REQ");
        assertEquals("Thiết bị sửa chữa", InGame.top(game).title);
        MidletRun.key(MidletRun.FIRE); // the sword's menu
        MessageDecoder.In sent = SentRequests.capture(MessageTypes.NPC_REPAIR_REPAIR_REQ, new SentRequests.Action() {
            public void run() throws Exception {
                MidletRun.key(MidletRun.FIRE); // 修理 (repair)
            }
        });
        // The reply starts with a byte and then the sword's long id, so reading them in another
        // order would fail.
        assertEquals(0, sent.b());
        assertEquals(ItemJobsTest.SWORD, sent.l());
        assertTrue(InGame.top(game) instanceof NpcWindow);
    }

    @Test
    public void serverConfirmPromptSendsThePickedButton() throws Exception {
        // Prompt id 9 and two button labels; FIRE picks the first button, so the reply carries
        // button index 0 and then the same id 9.
        InGame.receive(new PacketBuilder.Out(MessageTypes.CONFIRM_WINDOW_REQ, 0).i(9).s("Vào phó bản?")
                .strs(new String[]{"Có", "Không"}));
        assertEquals("Vào phó bản?", ((AlertDialog) InGame.top(game)).getMessage());
        MessageDecoder.In sent = SentRequests.capture(MessageTypes.CONFIRM_WINDOW_RES, new SentRequests.Action() {
            public void run() throws Exception {
                MidletRun.key(MidletRun.FIRE);
            }
        });
        assertEquals(0, sent.b());
        assertEquals(9, sent.i());
        assertNull(InGame.top(game));
    }

    @Test
    public void serverInputPromptSendsTheTypedText() throws Exception {
        // Prompt id 11, title, text, two bytes and two button labels; the first FIRE below lands
        // on the text field, not on a button.
        InGame.receive(new PacketBuilder.Out(MessageTypes.INPUT_WINDOW_REQ, 0).i(11).s("Mật mã").s("Nhập mật mã:")
                .b(2).b(20).s("Được").s("Hủy"));
        Window prompt = InGame.top(game);
        assertEquals("Mật mã", prompt.title);
        MidletRun.key(MidletRun.FIRE); // the text field opens its text box
        // The field is fetched here because its command listener is called directly once the
        // native TextBox is up.
        final TextInputField field = PlayingModule.getInputField(game);
        MidletRun.waitFor("the text box", 3000, new MidletRun.Condition() {
            public boolean holds() {
                return GameControl.instance.getDisplay().getCurrent() instanceof TextBox;
            }
        });
        TextBox box = (TextBox) GameControl.instance.getDisplay().getCurrent();
        box.setString("rồng xanh");
        // okCommand is a static field, hence the null instance; calling commandAction directly
        // does what pressing OK on the phone's box would.
        field.commandAction((Command) MidletRun.field(null, TextInputField.class, "okCommand"), box);
        // DOWN moves the focus from the text field to the OK button.
        MidletRun.key(MidletRun.DOWN);
        MessageDecoder.In sent = SentRequests.capture(MessageTypes.INPUT_WINDOW_RES, new SentRequests.Action() {
            public void run() throws Exception {
                MidletRun.key(MidletRun.FIRE); // OK
            }
        });
        assertEquals(11, sent.i());
        assertEquals("rồng xanh", sent.s());
        assertNull(InGame.top(game));
    }

    /** A QUERY_WINDOW_RES up to its option count. */
    private static PacketBuilder.Out window(int id, String title, int options) {
        // Writes the fixed part of a window message ending with the row count; each caller appends
        // exactly that many rows.
        return new PacketBuilder.Out(MessageTypes.QUERY_WINDOW_RES, 0).i(id).s(title).i(0).z(false).s("Xin chào")
                .i(0).i(0).z(true).h(options);
    }

    private static ListViewer options() throws Exception {
        // The NpcWindow's private option list, read by reflection; callers must check that the top
        // window is an NpcWindow first.
        return (ListViewer) MidletRun.field(InGame.top(game), NpcWindow.class, "optionList");
    }

    @After
    public void closeAll() throws Exception {
        // Up to six RIGHT_SOFT presses, one per nested window; a test that leaves more than six
        // open fails the assertion below.
        for (int i = 0; i < 6 && InGame.top(game) != null; i++) {
            MidletRun.key(MidletRun.RIGHT_SOFT);
        }
        assertNull(InGame.top(game));
    }
}
