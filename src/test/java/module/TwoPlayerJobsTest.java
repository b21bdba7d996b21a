package module;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.App;
import unnamed.ChatManager;
import unnamed.ChatScreen;
import unnamed.ClientState;
import unnamed.MessageDecoder;
import unnamed.MessageTypes;
import unnamed.PacketBuilder;
import unnamed.ImplicitChoice;
import unnamed.Player2;
import unnamed.PlayerMenu;
import unnamed.Window;
import unnamed.PlayerData;
import unnamed.VersionedKey;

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
        lan.forget(MessageTypes.CHAT_MESSAGE_REQ);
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

    // ---- chat -------------------------------------------------------------------------------------

    @Test
    public void chatReachesTheOtherPlayerOnItsChannelButNotAClosedOne() throws Exception {
        lan.send(PacketBuilder.encodeRecord(message(1, "Chào cả nhà"), new ClientState(), new VersionedKey()));
        MidletRun.waitFor("Lan's message", 3000, new MidletRun.Condition() {
            public boolean holds() {
                return lastChat().equals("Chào cả nhà");
            }
        });
        lan.expect(MessageTypes.CHAT_MESSAGE_REQ); // her own, back
        // the hero whispers to Lan from the chat's private form
        MidletRun.key(42);
        final ChatScreen chat = (ChatScreen) InGame.top(game);
        chat.startTextChat("Lan");
        ((TextField) MidletRun.field(chat, ChatScreen.class, "messageField")).setString("Có đây");
        chat.commandAction((Command) MidletRun.field(chat, ChatScreen.class, "sendCommand"), (Form) MidletRun.field(chat, ChatScreen.class, "inputForm"));
        MessageDecoder.In got = lan.expect(MessageTypes.CHAT_MESSAGE_REQ);
        assertEquals(2, got.i());
        got.i();
        assertEquals("Có đây", got.s());
        // the hero closes the area channel: Lan's area message does not reach it, her next world one does
        MidletRun.key('1');
        int area = ChatManager.getInstance().getCount();
        MidletRun.key(MidletRun.FIRE);
        choose("Đóng Channel");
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
        choose("Mở Channel");
        MidletRun.key(MidletRun.RIGHT_SOFT);
    }

    @Test
    public void aQuickPhraseReachesTheOtherPlayer() throws Exception {
        MidletRun.key(MidletRun.RIGHT_SOFT);
        MidletRun.key('8');
        MidletRun.key('1');
        MessageDecoder.In got = lan.expect(MessageTypes.CHAT_MESSAGE_REQ);
        assertEquals(0, got.i()); // the area
        got.i();
        assertEquals(unnamed.Fonts.speechOptions[0], got.s());
    }

    // ---- helpers -----------------------------------------------------------------------------------

    /** A chat message of Lan's on this channel. */
    private static PlayerData message(int channel, String text) {
        PlayerData m = new PlayerData();
        m.setState(channel);
        m.setName(text);
        m.setTitle("Lan");
        m.setStartTime(lan.id);
        return m;
    }

    private static String lastChat() {
        return ((PlayerData) ChatManager.getInstance().getChatLog().getLast().getValue()).getName();
    }

    /** Moves the top menu's selection to this entry and picks it. */
    private static void choose(String entry) throws Exception {
        Window menu = InGame.top(game);
        ImplicitChoice choice = (ImplicitChoice) (menu instanceof PlayerMenu ? ((PlayerMenu) menu).getMenu() : menu.getFocus());
        for (int k = 0; k < choice.getOptions().length && !choice.getOption(choice.getSelected()).equals(entry); k++) {
            MidletRun.key(MidletRun.DOWN);
        }
        assertEquals(entry, choice.getOption(choice.getSelected()));
        MidletRun.key(MidletRun.FIRE);
    }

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
