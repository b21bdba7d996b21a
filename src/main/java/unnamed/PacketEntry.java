/*
 * Pairs a short code with a payload array; both fields are final, but the array's bytes can still
 * be changed.
 */
package unnamed;

public final class PacketEntry {
    public final short code;
    public final byte[] payload;

    public PacketEntry(short code, byte[] payload) {
        this.code = code;
        this.payload = payload;
    }
}
