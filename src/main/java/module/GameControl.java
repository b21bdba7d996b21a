/*
 * Runs the game as a canvas plus a loop that, every 50 ms frame, delivers queued events, advances
 * the clock, ticks the current screen, repaints and sleeps. Key and size callbacks from the
 * canvas, and packet, timeout, close and connect-failure callbacks from the two NetworkClient
 * threads, never act directly; they append to the events vector, which the loop empties in order.
 * Screens register the listener, which gets decoded packets, and the handler, which gets link
 * failures. The left link is the patch/login server and the right link the game server; the
 * GameListener methods send the local player's actions on the right one. Background music follows
 * the name given to showScreen, and setBusy ends the loop and closes both links.
 */
package module;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import unnamed.Clock;
import unnamed.CombatAction;
import unnamed.Combatant;
import unnamed.ConnectionException;
import unnamed.GameHost;
import unnamed.GameListener;
import unnamed.MapUnit;
import unnamed.MessageDecoder;
import unnamed.NetworkClient;
import unnamed.Packet;
import unnamed.PacketBuilder;
import unnamed.Player2;
import unnamed.ProtocolHandlerBase;
import unnamed.ResultHandler;
import unnamed.Screen;
import unnamed.SelectionListener;
import unnamed.SoundPlayer;
import unnamed.Track;
import unnamed.UiHelper;
import unnamed.Window;

/**
 * The game canvas and main loop. It owns the two server links (left = patch/login server, right =
 * game server), receives their socket events and the canvas key events on other threads, and hands
 * them to the current screen, listener and result handler on the loop thread, between ticks and
 * paints.
 */
public final class GameControl extends Canvas implements Runnable, GameHost, SelectionListener, GameListener {
    /**
     * Set by the constructor, so it refers to the most recently created canvas.
     */
    public static GameControl instance;
    /** Platform id sent in VERSION_CHECK, REGISTER and bug reports. */
    public static String platform;
    /** Distribution channel sent in REGISTER. */
    public static String channel = "";
    /** Frame period of the main loop in ms. */
    private static final int FRAME_MS = 50;

    // event kinds queued for the loop
    private static final int EV_PACKET = 0;
    private static final int EV_TIMEOUT = 1;
    private static final int EV_CLOSED = 2;
    private static final int EV_CONNECT_FAILED = 3;
    /**
     * The three key kinds carry the key code as an Integer in the first slot; EV_SIZE carries only
     * an Integer 0 and leads to resetLayout.
     */
    private static final int EV_KEY_DOWN = 4;
    private static final int EV_KEY_UP = 5;
    private static final int EV_KEY_REPEAT = 6;
    private static final int EV_SIZE = 7;

    /** Set before setBusy to open this URL on exit (a forced update). */
    public String redirectUrl;

    private final MIDlet midlet;
    /**
     * The current screen; its tick and key calls happen only on the loop thread.
     */
    private Screen item;
    private ProtocolHandlerBase listener;
    private ResultHandler handler;
    private NetworkClient left;
    private NetworkClient right;
    /**
     * Guarded by synchronizing on itself; each element is Object[]{Integer kind, a, b}, appended
     * at the end by post and taken from the front by deliverEvents, so events arrive first in,
     * first out.
     */
    private final Vector events = new Vector();
    /**
     * Cleared only by setBusy; the loop finishes the frame it is in and then leaves run.
     */
    private boolean running = true;
    private Object payload;
    /**
     * Music is loaded lazily from "/" + musicName + ".mid" and dropped when the name changes.
     */
    private String musicName;
    private SoundPlayer music;

    public GameControl(MIDlet midlet) {
        this.midlet = midlet;
        instance = this;
        String p = System.getProperty("microedition.platform");
        // The system property can be null, so an empty string keeps platform non-null for the
        // requests that send it.
        platform = p == null ? "" : p;
        setFullScreenMode(true);
        Window.setScreen(this);
        Clock.canvas = this;
        GameEntryScreen.loadSettings();
        // setCanvasItem calls onShow at once, so the splash screen starts after the window, clock
        // and settings are set up.
        setCanvasItem(new SplashScreen(this));
    }

    public static MIDlet midletOf(GameControl game) {
        return game.midlet;
    }

    /** Called when a login succeeds and before a register; the host keeps no whitelist. */
    public void requestWhitelist() {
    }

    /**
     * Repeats until running is false. For example, if a frame's work takes 32 ms, wait is 18 and
     * it sleeps 18 ms; if it takes 60 ms, wait is -10 and it sleeps the 5 ms floor.
     */
    public void run() {
        long last = System.currentTimeMillis();
        while (this.running) {
            long now = System.currentTimeMillis();
            try {
                deliverEvents();
                Clock.setClock(Clock.getTime());
                Clock.nextFrame();
                if (this.item != null) {
                    // The delta runs from the previous frame's start to this one's, so it is 0 on
                    // the first frame and grows after a slow frame.
                    this.item.tick(now - last);
                }
            } catch (Throwable e) {
                Clock.logError(e, "main loop");
            }
            last = now;
            repaint();
            // Blocks until paint has run, so drawing never overlaps the next frame's event
            // delivery or tick.
            serviceRepaints();
            long wait = FRAME_MS - (System.currentTimeMillis() - now);
            try {
                // Even an overrunning frame sleeps 5 ms, which leaves time for the key and socket
                // threads to post.
                Thread.sleep(wait > 5 ? wait : 5);
            } catch (InterruptedException e) {
            }
        }
    }

    private void post(int kind, Object a, Object b) {
        synchronized (this.events) {
            this.events.addElement(new Object[]{new Integer(kind), a, b});
        }
    }

    /**
     * The lock is held only while one event is taken, so posting threads are not held up while
     * handlers run; events posted during delivery are still handled in this same pass.
     */
    private void deliverEvents() {
        while (true) {
            Object[] ev;
            synchronized (this.events) {
                if (this.events.isEmpty()) {
                    return;
                }
                ev = (Object[]) this.events.elementAt(0);
                this.events.removeElementAt(0);
            }
            try {
                deliver(((Integer) ev[0]).intValue(), ev[1], ev[2]);
            } catch (Throwable e) {
                // Each event has its own try, so a failing one is logged by kind and the rest of
                // the queue is still delivered.
                Clock.logError(e, "deliver event " + ev[0]);
            }
        }
    }

    /**
     * When the target (listener, handler or screen) is null the event is dropped, not kept for
     * later.
     */
    private void deliver(int kind, Object a, Object b) {
        switch (kind) {
            case EV_PACKET:
                if (this.listener != null) {
                    try {
                        MessageDecoder.decode((Packet) a, this.listener);
                    } catch (ConnectionException e) {
                        // A packet that fails to decode is logged by its type; the loop carries on
                        // with the next event.
                        Clock.logError(e, "decode type " + ((Packet) a).type);
                    }
                }
                break;
            case EV_TIMEOUT:
                if (this.handler != null) {
                    // Posted as (client, request); only the request packet reaches the handler.
                    this.handler.handleResult((Packet) b);
                }
                break;
            case EV_CLOSED:
                if (this.handler != null) {
                    // The pending packets in the first slot are not passed on; the handler only
                    // clears its result.
                    this.handler.clearResult();
                }
                break;
            case EV_CONNECT_FAILED:
                if (this.handler != null) {
                    // Only the code reaches the handler; the message in the second slot is
                    // discarded.
                    this.handler.select(((Integer) a).intValue());
                }
                break;
            // Reached by the three key kinds and EV_SIZE; any other kind would also fall through
            // to resetLayout.
            default:
                if (this.item != null) {
                    int key = ((Integer) a).intValue();
                    if (kind == EV_KEY_DOWN) {
                        this.item.handleKeyDown(key);
                    } else if (kind == EV_KEY_UP) {
                        this.item.handleKeyUp(key);
                    } else if (kind == EV_KEY_REPEAT) {
                        this.item.onKeyRepeated(key);
                    } else {
                        this.item.resetLayout();
                    }
                }
        }
    }

    // ---- Canvas ----

    protected void paint(Graphics g) {
        if (this.item != null) {
            try {
                this.item.paint(g);
            } catch (Throwable e) {
                // Drawing errors are logged so the paint call returns normally.
                Clock.logError(e, "paint");
            }
        }
    }

    protected void keyPressed(int keyCode) {
        post(EV_KEY_DOWN, new Integer(keyCode), null);
    }

    protected void keyReleased(int keyCode) {
        post(EV_KEY_UP, new Integer(keyCode), null);
    }

    protected void keyRepeated(int keyCode) {
        post(EV_KEY_REPEAT, new Integer(keyCode), null);
    }

    protected void sizeChanged(int w, int h) {
        // The new width and height are not forwarded; resetLayout gets no size.
        post(EV_SIZE, new Integer(0), null);
    }

    // ---- SelectionListener: socket threads ----

    public void onItemSelected(Packet packet) {
        // This and the next three callbacks run on a NetworkClient thread and only queue the event
        // for the loop.
        post(EV_PACKET, packet, null);
    }

    public void onItemChosen(NetworkClient client, Packet request) {
        post(EV_TIMEOUT, client, request);
    }

    public void onItemsSelected(Packet[] pending) {
        post(EV_CLOSED, pending, null);
    }

    public void onTextSelected(int code, String message) {
        post(EV_CONNECT_FAILED, new Integer(code), message);
    }

    // ---- GameHost ----

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public void showMenu() {
        // Does nothing while SoundPlayer.logging is off or no screen name has been given.
        if (!SoundPlayer.logging || this.musicName == null) {
            return;
        }
        if (this.music == null) {
            try {
                // If loading fails, music stays null, so the next call tries the load again.
                this.music = new SoundPlayer(Clock.readResource(this, "/" + this.musicName + ".mid"), "audio/midi", true);
            } catch (Throwable e) {
                // no music shipped for this screen
                return;
            }
        }
        this.music.play(100, null);
    }

    public void hideMenu() {
        if (this.music != null) {
            this.music.stop();
        }
    }

    public void showScreen(String name) {
        // The same name only resumes the current player; a new name stops and discards it so
        // showMenu loads the new file. name must not be null, since equals is called on it.
        if (!name.equals(this.musicName)) {
            hideMenu();
            this.music = null;
            this.musicName = name;
        }
        showMenu();
    }

    public void flushScreen() {
        // A non-null log of errors gathered through Clock.logError is sent as a bug report
        // together with the platform id.
        String log = Clock.drainLog();
        if (log != null) {
            UiHelper.reportBug(log, platform, "WDD176x208", "1.33");
        }
    }

    public Display getDisplay() {
        return Display.getDisplay(this.midlet);
    }

    public void resetState() {
        if (this.item != null) {
            this.item.clearOverlay();
        }
    }

    public void close() {
        resetState();
    }

    /** The canvas always fills the screen; there are no bounds to set. */
    public void setBounds(int x, int y, int width, int height) {
    }

    public MIDlet getMidlet() {
        return this.midlet;
    }

    public void setCanvasItem(Screen screen) {
        this.item = screen;
        if (screen != null) {
            screen.onShow();
        }
    }

    public Screen getCanvasItem() {
        return this.item;
    }

    /** Exits the game, first opening redirectUrl when one is set. */
    public void setBusy(boolean busy) {
        // The busy argument is not read; the loop is stopped and music and both links are shut
        // before the midlet exits or the redirect thread starts.
        this.running = false;
        hideMenu();
        clearMessage();
        dismiss();
        if (this.redirectUrl != null) {
            new Thread(new PlatformLinkTask(this)).start();
        } else {
            this.midlet.notifyDestroyed();
        }
    }

    public void quit(boolean busy) {
        setBusy(busy);
    }

    public void setListener(ProtocolHandlerBase listener) {
        this.listener = listener;
    }

    public void setCommandHandler(ResultHandler handler) {
        this.handler = handler;
    }

    public NetworkClient getLeftCommand() {
        return this.left;
    }

    public NetworkClient getRightCommand() {
        return this.right;
    }

    public NetworkClient getConnection() {
        // The same link as getRightCommand.
        return this.right;
    }

    public void showMessage(String url, byte clientId, byte serverId) {
        clearMessage();
        // Any earlier login link is stopped first, so at most one left link exists.
        this.left = new NetworkClient(clientId, url, serverId, this);
        this.left.start();
    }

    public void clearMessage() {
        if (this.left != null) {
            this.left.stop();
            this.left = null;
        }
    }

    public void showAlert(String url, byte clientId, byte serverId) {
        // Any earlier game link is drained for up to 1000 ms and stopped before the new one
        // starts.
        dismiss();
        this.right = new NetworkClient(clientId, url, serverId, this);
        this.right.start();
    }

    public void dismiss() {
        if (this.right != null) {
            this.right.drain(1000L);
            this.right.stop();
            this.right = null;
        }
    }

    /** Sends on the game-server link; nothing is sent while it is closed. */
    public void setTransition(Packet packet, boolean wait) {
        // Reads the field once, so a dismiss on another thread that nulls right cannot cause a
        // null dereference between the check and the send.
        NetworkClient client = this.right;
        if (client != null && packet != null) {
            client.send(packet, wait);
        }
    }

    public void send(Packet packet, boolean wait) {
        setTransition(packet, wait);
    }

    public void sendPacket(Packet packet, boolean wait) {
        setTransition(packet, wait);
    }

    /** Sends on the patch/login link; nothing is sent while it is closed. */
    public void startTransition(Packet packet, boolean wait) {
        NetworkClient client = this.left;
        if (client != null && packet != null) {
            client.send(packet, wait);
        }
    }

    // ---- GameListener: the local player's actions go to the game server ----
    // (MapUnit.getSlot() is the unit id, CombatAction.getLevel() the skill id.)

    public void onMoveRoute(Player2 player, long arrivalTime, short speed, short endX, short endY, short[] weights) {
        // Each GameListener method builds one packet and sends it on the game link without
        // waiting.
        setTransition(PacketBuilder.buildMove(arrivalTime, speed, endX, endY, weights), false);
    }

    public void onChanged(Player2 player) {
        setTransition(PacketBuilder.buildPlayerChanged((short) player.getX(), (short) player.getY(), player.getAnimState()), false);
    }

    /** The new route: where it starts, then its later points as x, y pairs. */
    public void onPathUpdated(Player2 player) {
        Track track = player.getMovePath();
        // A track of n points gives 2(n-1) shorts, since its first point is sent as the player's x
        // and y; for xs {10,12,15} and ys {4,4,6} path is {12,4,15,6}. A null track gives an empty
        // array and the loop is skipped.
        short[] path = new short[track == null ? 0 : (track.xs.length - 1) * 2];
        for (int i = 0; i < path.length / 2; i++) {
            path[2 * i] = track.xs[i + 1];
            path[2 * i + 1] = track.ys[i + 1];
        }
        setTransition(PacketBuilder.buildPathUpdate((short) player.getX(), (short) player.getY(), path), false);
    }

    public void onAttack(CombatAction action, Combatant target) {
        // The target must be a MapUnit, otherwise the cast throws ClassCastException.
        setTransition(PacketBuilder.buildAttack(target.getKind(), ((MapUnit) target).getSlot(), action.getLevel(), (byte) 0), false);
    }

    public void onActionAt(CombatAction action, int targetX, int targetY) {
        // The target coordinates are narrowed to short for the packet.
        setTransition(PacketBuilder.buildSkillAt(action.getLevel(), (byte) 0, (short) targetX, (short) targetY), false);
    }

    public void onCode(int code) {
        setTransition(PacketBuilder.buildActionCode(code), false);
    }

    public void onRaw(byte kind, short value, byte extra) {
        setTransition(PacketBuilder.buildRawAction(kind, value, extra), false);
    }

    public void onTrigger(int triggerId) {
        setTransition(PacketBuilder.buildTrigger(triggerId), false);
    }
}
