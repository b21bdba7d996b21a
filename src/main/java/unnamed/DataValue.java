/*
 * Holds flags, a count, a subtype, a type code and raw bytes, and turns the bytes into a boxed
 * value picked by the type code each time getValue is called.
 */
package unnamed;

public final class DataValue {
    private byte flags;
    private int count;
    private byte subtype;
    private byte type;
    private byte[] raw;

    public final byte getFlags() { return flags; }

    public final void setFlags(byte f) { flags = f; }

    public final int getCount() { return count; }

    public final void setCount(int c) { count = c; }

    public final byte getSubtype() { return subtype; }

    public final void setSubtype(byte s) { subtype = s; }

    public final void setType(byte t) { type = t; }

    public final void setRaw(byte[] r) { raw = r; }

    public final Object getValue() {
        // Yields null until setRaw has supplied bytes.
        return raw != null ? decode(type, raw): null;
    }

    private static Object decode(byte type, byte[] data) {
        // Codes 1 to 4 read 2, 4, 8 and 2 bytes through Clock.readUnsigned and narrow the result.
        // Code 5 decodes UTF-8, and falls back to the platform charset if that throws. Code 6 is
        // true only when the first byte is exactly 1. Code 7 returns the stored array itself. Any
        // other code gives null.
        switch(type) {
            case 0: return new Byte(data[0]);
            case 1: return new Short((short)Clock.readUnsigned(data, 0, 2));
            case 2: return new Integer((int)Clock.readUnsigned(data, 0, 4));
            case 3: return new Long(Clock.readUnsigned(data, 0, 8));
            case 4: return new Character((char)(int)Clock.readUnsigned(data, 0, 2));
            case 5:
                try {
                    return new String(data, "UTF-8");
                } catch(Exception ex) {
                    return new String(data);
                }
            case 6: return new Boolean(data[0] == 1);
            case 7: return data;
            default: return null;
        }
    }
}
