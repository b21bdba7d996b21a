package module;

import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import unnamed.MessageDecoder;
import unnamed.NetworkClient;
import unnamed.PacketBuilder;

/**
 * Reads what the client sends: while an action runs, the game link is pointed at a local
 * listener instead of the stand-in (which logs only the request names), and the payload of the
 * first request of a type is handed back. The stand-in's link stays open meanwhile, so pushed
 * server messages still arrive; the stand-in answers nothing the client sent to the listener.
 */
final class SentRequests {
    interface Action {
        void run() throws Exception;
    }

    private static ServerSocket listener;
    private static final Vector frames = new Vector();

    private SentRequests() {
    }

    /** Runs the action and checks that the client sent no request of that type. */
    static void none(int type, Action action) throws Exception {
        // Only 800 ms: this can show only that no such request came within that time.
        if (capture(type, action, 800) != null) {
            fail("the client sent a request of type " + type);
        }
    }

    /** Runs the action and returns a reader over the payload of the first request of that type. */
    static MessageDecoder.In capture(int type, Action action) throws Exception {
        MessageDecoder.In sent = capture(type, action, 5000);
        if (sent == null) {
            fail("the client sent no request of type " + type);
        }
        return sent;
    }

    private static MessageDecoder.In capture(int type, Action action, long wait) throws Exception {
        listen();
        synchronized (frames) {
            // Frames from earlier captures are dropped, so a request of the same type sent before
            // this action is not returned.
            frames.removeAllElements();
        }
        // A second link aimed at the listener. The game's own link object is kept and put back in
        // finally.
        NetworkClient spy = new NetworkClient((byte) 0, "socket://127.0.0.1:" + listener.getLocalPort(), (byte) 0, GameControl.instance);
        spy.start();
        Field right = GameControl.class.getDeclaredField("right");
        right.setAccessible(true);
        Object real = right.get(GameControl.instance);
        // Lets the spy start before the game's field is pointed at it.
        Thread.sleep(200);
        right.set(GameControl.instance, spy);
        try {
            action.run();
            long end = System.currentTimeMillis() + wait;
            while (System.currentTimeMillis() < end) {
                synchronized (frames) {
                    for (int k = 0; k < frames.size(); k++) {
                        byte[] f = (byte[]) frames.elementAt(k);
                        if (PacketBuilder.internalReadUInt32(f, 4, 4) == type) {
                            return new MessageDecoder.In(f);
                        }
                    }
                }
                Thread.sleep(20);
            }
            return null;
        } finally {
            right.set(GameControl.instance, real);
            spy.stop();
        }
    }

    /**
     * The listener is made once and reused. synchronized keeps two callers from both opening one.
     */
    private static synchronized void listen() throws Exception {
        if (listener != null) {
            return;
        }
        // Port 0 lets the system choose a free port. The listener is bound to loopback only.
        listener = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(new Runnable() {
            public void run() {
                while (true) {
                    try {
                        final Socket s = listener.accept();
                        new Thread(new Runnable() {
                            public void run() {
                                read(s);
                            }
                        }).start();
                    } catch (Exception e) {
                        return;
                    }
                }
            }
        });
        // A daemon, so the accept loop does not keep the JVM alive.
        t.setDaemon(true);
        t.start();
    }

    /** Reads one frame, its length included (NetworkClient's framing). */
    static byte[] frame(DataInputStream in) throws java.io.IOException {
        // The length counts its own four bytes. For example, a length of 12 leaves 8 to read. The
        // length bytes are written back big-endian, so f holds the whole frame as sent.
        int length = in.readInt();
        byte[] f = new byte[length];
        f[0] = (byte) (length >> 24);
        f[1] = (byte) (length >> 16);
        f[2] = (byte) (length >> 8);
        f[3] = (byte) length;
        in.readFully(f, 4, length - 4);
        return f;
    }

    private static void read(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            // Every new link opens with two bytes before the first frame. They are skipped.
            in.readUnsignedByte();
            in.readUnsignedByte();
            while (true) {
                byte[] f = frame(in);
                synchronized (frames) {
                    frames.addElement(f);
                }
            }
        } catch (Exception e) {
            // the spy link was closed
        }
    }
}
