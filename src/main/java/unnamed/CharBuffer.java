/*
 * Keeps a fixed-capacity character array plus a count of the characters in use, at the front of
 * the array. It inserts one character at a time, deletes ranges by shifting the tail left, and
 * copies the live part out as an array or String. Capacity is fixed by the constructor and never
 * grows, so an insert into a full buffer throws instead of reallocating.
 */
package unnamed;

public final class CharBuffer {
    /**
     * Backing storage; only indices 0 to length-1 hold live characters, and the rest is spare
     * capacity.
     */
    public char[] chars;
    public int length;

    public CharBuffer(int capacity) {
        this((char[])null, capacity);
    }

    private CharBuffer(char[] data, int capacity) {
        // Capacity must be positive; zero or a negative value throws before any array is made.
        if (capacity <= 0) {
            throw new IllegalArgumentException();
        } else {
            this.chars = new char[capacity];
        }
    }

    /**
     * Clamps index into [0, length] and returns the position actually used, so callers learn where
     * the character landed: with length 3, insert(7, 'x') appends at 3 and insert(-2, 'x') inserts
     * at 0.
     */
    public final int insert(int index, char ch) {
        char[] source = new char[]{ch};
        int position = index;
        int count = 1;
        int start = 0;

        if (position < 0) {
            position = 0;
        } else if (position > this.length) {
            position = this.length;
        }

        if (start >= 0 && start <= source.length && start + count <= source.length) {
            // No growth: with capacity 4 and length 4, any insert throws here.
            if (this.length + count > this.chars.length) {
                throw new IllegalArgumentException();
            } else {
                if (count != 0) {
                    // Shifts the tail right by one to open the slot; arraycopy copes with the
                    // overlapping source and target ranges.
                    System.arraycopy(this.chars, position, this.chars, position +
                            count, this.length - position);
                    System.arraycopy(source, start, this.chars, position, count);
                    this.length += count;
                }

                return position;
            }
        } else {
            throw new ArrayIndexOutOfBoundsException();
        }
    }

    public final char[] toCharArray() {
        char[] copy = new char[this.length];
        System.arraycopy(this.chars, 0, copy, 0, copy.length);
        return copy;
    }

    public final void delete(int offset, int count) {
        // The offset + count >= 0 test rejects pairs whose sum overflows int. Example: length 5,
        // delete(1, 2) copies chars 3..4 to 1..2 and leaves length 3.
        if (offset >= 0 && count >= 0 && offset + count >= 0 && offset + count <= this.length) {
            // When the range ends at length, there is no tail to move and only the count shrinks.
            if (offset + count < this.length) {
                System.arraycopy(this.chars, offset + count, this.chars,
                        offset, this.length - (offset + count));
            }

            this.length -= count;
        } else {
            throw new StringIndexOutOfBoundsException();
        }
    }

    public final char charAt(int pos) {
        if (pos >= 0 && pos <= this.length) {
            return this.chars[pos];
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public final String toString() { return String.valueOf(this.chars, 0, this.length); }
}
