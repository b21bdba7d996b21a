package unnamed;

/**
 * One protocol frame. For a received frame, buffer is the whole frame as read (header included)
 * and type/seq are read from its header; for a request, PacketBuilder fills all three and buffer is
 * the complete frame to write: u32 length (header included), u32 type, u32 seq, payload, all
 * big-endian.
 */
public class Packet {
    /** Header size: length, type and seq. */
    public static final int HEADER = 12;
    public int type;
    public int seq;
    /**
     * For a sent frame, buffer.length equals the length field, and the payload starts at offset
     * HEADER.
     */
    public byte[] buffer;

    /**
     * Leaves buffer null until it is set.
     */
    public Packet() {
    }

    public Packet(int type, int seq, byte[] buffer) {
        this.type = type;
        this.seq = seq;
        this.buffer = buffer;
    }
}
