package module;

import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Vector;

import unnamed.MessageDecoder;
import unnamed.MessageTypes;
import unnamed.Packet;
import unnamed.PacketBuilder;

/**
 * A second player for the tests (one MIDlet runs per JVM): a socket client of the stand-in's game
 * server that makes a character, enters the map, sends requests built by the client's own
 * PacketBuilder and reads what the stand-in passes to it with MessageDecoder.
 */
final class SecondPlayer {
    private final Socket socket;
    private final OutputStream out;
    private final Vector frames = new Vector();
    final int id;

    /** Enters the map with a new character of this name, in an account of the same name. */
    SecondPlayer(String name) throws Exception {
        socket = new Socket("127.0.0.1", 5002);
        out = socket.getOutputStream();
        // Two bytes open the link before any frame, as SentRequests.read skips on its own links.
        out.write(new byte[] {0, 0});
        // The reader starts before the first request, so no answer arrives unread. Frames wait in
        // the queue until expect() takes them.
        new Thread(new Runnable() {
            public void run() {
                read();
            }
        }).start();
        send(PacketBuilder.encodeTwoStrings(name, "")); // the account's characters
        expect(MessageTypes.QUERY_PLAYER_RES);
        send(PacketBuilder.encodeStringBytesFlagLong(name, (byte) 0, (byte) 0, (byte) 0, false, 0L));
        expect(MessageTypes.CREATE_PLAYER_RES);
        send(PacketBuilder.encodeTwoStrings(name, ""));
        MessageDecoder.In heroes = expect(MessageTypes.QUERY_PLAYER_RES);
        heroes.h(); // count, map, frames, palette, then the id
        heroes.s();
        heroes.bytes();
        heroes.bytes();
        id = heroes.i();
        send(PacketBuilder.buildPlayerEnter(name, ""));
        expect(MessageTypes.PLAYER_ENTER_RES);
        send(PacketBuilder.buildEnterGame(id, "", ""));
        expect(MessageTypes.ENTER_GAME_RES);
        send(PacketBuilder.buildClientReady());
    }

    void send(Packet p) throws Exception {
        synchronized (out) {
            out.write(p.buffer);
            out.flush();
        }
    }

    /** Waits for the first message of this type not read yet, and reads past its header. */
    MessageDecoder.In expect(int type) throws Exception {
        // Scans the queue every 20 ms for up to 5 s. Frames of other types stay queued for later
        // expect() or forget() calls.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            synchronized (frames) {
                for (int k = 0; k < frames.size(); k++) {
                    byte[] f = (byte[]) frames.elementAt(k);
                    // The message type is the 4-byte value right after the 4-byte length.
                    if (PacketBuilder.internalReadUInt32(f, 4, 4) == type) {
                        frames.removeElementAt(k);
                        return new MessageDecoder.In(f);
                    }
                }
            }
        }
        // fail() throws, so the null is never returned.
        fail("the second player got no message of type " + type);
        return null;
    }

    /** Drops the messages of this type not read yet. */
    void forget(int type) {
        synchronized (frames) {
            // Walks backwards, so removing a frame does not shift the ones not yet checked.
            for (int k = frames.size() - 1; k >= 0; k--) {
                if (PacketBuilder.internalReadUInt32((byte[]) frames.elementAt(k), 4, 4) == type) {
                    frames.removeElementAt(k);
                }
            }
        }
    }

    void close() throws Exception {
        socket.close();
    }

    /**
     * Ends quietly when the socket closes or a frame cannot be read.
     */
    private void read() {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                byte[] f = SentRequests.frame(in);
                synchronized (frames) {
                    frames.addElement(f);
                }
            }
        } catch (Exception e) {
            // closed
        }
    }
}
