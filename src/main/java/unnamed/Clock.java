/*
 * Provides static helpers shared across the game: a serial-number counter, stream and big-endian
 * byte utilities, a de-duplicated error log buffer, per-frame counters and server-adjusted time.
 * Several methods near the end only forward to others under different names.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public final class Clock {
    private static int serial = 10000000;
    public static int statusCode;
    private static long clock;
    public static Random random = new Random();
    public static GameHost canvas;
    private static StringBuffer logBuffer = new StringBuffer();
    private static long lastLogTime;

    /**
     * Starts at 10000000 and increments without synchronisation.
     */
    public static int nextSerial() {
        return serial++;
    }

    /**
     * Starts with a buffer the size of available(), or 64 bytes when that is zero. The buffer
     * doubles whenever a read fills it and is trimmed to the bytes read at end of stream. For
     * example, 100 bytes with available() 0 fill 64 bytes, grow the buffer to 128, and return a
     * 100-byte copy.
     */
    public static byte[] readAll(final InputStream in) throws IOException {
        int offset = 0;
        int avail;
        byte[] buffer = new byte[(avail = in.available()) <= 0 ? (avail + 64) : avail];
        int n;
        while ((n = in.read(buffer, offset, buffer.length - offset)) != -1) {
            if ((offset += n) == buffer.length) {
                final byte[] tmp = new byte[buffer.length << 1];
                System.arraycopy(buffer, 0, tmp, 0, offset);
                buffer = tmp;
            }
        }
        if (offset == buffer.length) {
            return buffer;
        }
        final byte[] r = new byte[offset];
        System.arraycopy(buffer, 0, r, 0, offset);
        return r;
    }

    public static byte[] readResource(final Object owner, final String name) throws IOException {
        InputStream in;
        byte[] b = readAll(in = owner.getClass().getResourceAsStream(name));
        in.close();
        return b;
    }

    /**
     * Always produces 8 bytes, most significant first; 0x0102 gives six zero bytes followed by 01
     * 02.
     */
    public static byte[] longToBytes(long i, int length) {
        byte[] b = new byte[8];
        for (int j = 0; j < 8; ++j) {
            b[j] = (byte) (i >> 8 * (7 - j) & 0xff);
        }
        return b;
    }

    /**
     * Reads length bytes as an unsigned big-endian number; bytes 01 02 give 258.
     */
    public static long bytesToLong(byte[] b, int offset, int length) {
        long res = 0;
        for (int i = 0; i < length; ++i) {
            res |= (long) (b[offset + i] & 0xff) << (8 * (length - 1 - i));
        }
        return res;
    }

    /**
     * Writes the low 16 bits in big-endian order.
     */
    public static void writeShort(byte[] buffer, int offset, int value) {
        buffer[offset] = (byte) (value >>> 8);
        buffer[offset + 1] = (byte) value;
    }

    /**
     * 阻塞读指定字节数
     *
     * @param buffer 指定缓冲区
     * @param offset 开始位置
     * @param length 读取字节数
     */
    public static void readFully(InputStream in, byte[] buffer, int offset, int length) throws IOException {
        // A read returning 0 or -1 before length bytes arrive ends with an IOException rather than
        // a partly filled buffer.
        int n, m = 0;
        while (m < length) {
            if ((n = in.read(buffer, offset + m, length - m)) > 0) {
                m += n;
            } else {
                throw new IOException("socket closed by peer! count=" + n + ",offset=" + offset + ",length=" + length + ",n=" + m);
            }
        }
    }

    public static void setClock(long value) {
        Clock.clock = value;
    }

    public static long getClock() {
        return clock;
    }

    public static long getClockValue() {
        return clock;
    }

    /**
     * Returns null when nothing was logged. Otherwise it returns all the text and starts a new,
     * empty buffer.
     */
    public static String drainLog() {
        String text = null;
        synchronized (logBuffer) {
            if (logBuffer.length() > 0) {
                text = logBuffer.toString();
                logBuffer = null;
                logBuffer = new StringBuffer();
            }
        }
        return text;
    }

    /**
     * Each entry is the class name, message and log joined by @@ and ended by a newline, and text
     * already in the buffer is not added again. The screen is flushed at most once per 3000 ms,
     * and canvas must be set beforehand.
     */
    public static void logError(final Throwable error, final String log) {
        error.printStackTrace();
        final StringBuffer buffer = new StringBuffer();
        buffer.append(error.getClass().getName()).append("@@");
        buffer.append(error.getMessage()).append("@@");
        buffer.append(log).append('\n');
        final String logText = buffer.toString();
        String currentLog = null;
        synchronized (logBuffer) {
            currentLog = logBuffer.toString();
        }
        if (currentLog != null && currentLog.indexOf(logText) < 0) {
            synchronized (logBuffer) {
                logBuffer.append(logText);
            }
        }
        if (System.currentTimeMillis() - lastLogTime > 3000) {
            canvas.flushScreen();
            lastLogTime = System.currentTimeMillis();
        }
    }

    /** Frame counters read under these names (blink and tile animation); they advance with statusCode. */
    public static int frame;
    public static int ticks;

    /** Called once per main-loop frame. */
    public static void nextFrame() {
        // The three counters always advance together.
        ++statusCode;
        ++frame;
        ++ticks;
    }

    /** Server time: local time plus the offset TIME_SETTING_REQ stored (NetworkClient.setSentBytes). */
    public static long getTime() {
        return System.currentTimeMillis() + NetworkClient.getSentBytes();
    }

    public static long now() {
        return getTime();
    }

    public static long currentTime() {
        return getTime();
    }

    public static long getTicks() {
        return getTime();
    }

    public static byte[] loadResource(final Object owner, final String name) throws IOException {
        return readResource(owner, name);
    }

    public static long readUnsigned(byte[] b, int offset, int length) {
        return bytesToLong(b, offset, length);
    }

    public static void report(final Throwable error, final String log) {
        logError(error, log);
    }

    public static void log(final Throwable error, final String log) {
        logError(error, log);
    }
}
