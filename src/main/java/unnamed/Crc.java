/*
 * Computes the standard reflected CRC-32 over a byte range, building its lookup table on first
 * use, and puts or reads big-endian ints in a byte array.
 */
package unnamed;

/**
 * The CRC-32 of PNG chunks, and big-endian int access, for rebuilding packed PNG images.
 */
public final class Crc {
    private static int[] table;

    public static int compute(byte[] data, int offset, int length) {
        // Each table entry is its byte value shifted through eight rounds of the reflected
        // polynomial.
        if (table == null) {
            int[] t = new int[256];
            for (int n = 0; n < 256; ++n) {
                int c = n;
                for (int k = 0; k < 8; ++k) {
                    c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
                }
                t[n] = c;
            }
            table = t;
        }
        // The register starts as all ones and is inverted at the end, so an empty range yields 0.
        int c = -1;
        for (int i = offset; i < offset + length; ++i) {
            c = table[(c ^ data[i]) & 0xFF] ^ (c >>> 8);
        }
        return ~c;
    }

    public static void putInt(int value, byte[] data, int offset) {
        data[offset] = (byte) (value >>> 24);
        data[offset + 1] = (byte) (value >>> 16);
        data[offset + 2] = (byte) (value >>> 8);
        data[offset + 3] = (byte) value;
    }

    /**
     * Each byte is masked with 0xFF so sign extension does not spill into the higher bits.
     */
    public static int readInt(byte[] data, int offset) {
        return (data[offset] & 0xFF) << 24 | (data[offset + 1] & 0xFF) << 16 | (data[offset + 2] & 0xFF) << 8 | data[offset + 3] & 0xFF;
    }
}
