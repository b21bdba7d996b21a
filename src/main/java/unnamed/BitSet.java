/*
 * A growable set of non-negative bit indices packed into long words, 64 bits per word. wordsInUse
 * marks how many words set has touched; get treats higher indices as clear, and equals ignores
 * trailing zero words. No bit can be cleared.
 */
package unnamed;

public final class BitSet  {
    private long[] words;
    private transient int wordsInUse = 0;

    public BitSet() {
        this(64);
    }

    /**
     * Allocates enough words for bitsize bits: 64 gives one word, 65 gives two, and 0 gives an
     * empty array.
     */
    public BitSet(int bitsize) {
        if (bitsize < 0) {
            throw new NegativeArraySizeException(new StringBuffer().append("nbits < 0: ").append(bitsize).toString());
        }
        this.words = new long[((bitsize - 1) >> 6) + 1];
    }

    /**
     * Negative indices are silently ignored, unlike in get. For example, bit 130 needs word 2, so
     * three words; a one-word array grows to max(2, 3) = 3 words, and wordsInUse becomes 3.
     */
    public final void set(int bit) {
        if (bit < 0) {
            return;
        }
        int wordIndex = bit >> 6;
        int wordsRequired = wordIndex + 1;
        if (this.wordsInUse < wordsRequired) {
            if (this.words.length < wordsRequired) {
                long[] newWords = new long[Math.max(2*words.length, wordsRequired)];
                System.arraycopy(this.words, 0, newWords, 0, this.wordsInUse);
                this.words = newWords;
            }
            long[] wordArray = this.words;
            wordArray[wordIndex] = wordArray[wordIndex] | (1L << (bit & 63));
            this.wordsInUse = wordsRequired;
            return;
        }
        long[] wordArray = this.words;
        wordArray[wordIndex] = wordArray[wordIndex] | (1L << (bit & 63));
    }

    /**
     * Indices beyond the words in use read as false, not as an error.
     */
    public final boolean get(int bit) {
        if (bit < 0) {
            throw new IndexOutOfBoundsException(new StringBuffer().append("bitIndex < 0: ").append(bit).toString());
        }
        boolean result = false;
        int wordIndex = bit >> 6;
        if (wordIndex < this.wordsInUse) {
            result = (this.words[wordIndex] & (1L << (bit & 63))) != 0;
        }
        return result;
    }


    /**
     * Compares the common words, then requires every extra word of the longer set to be zero, so
     * capacity alone never makes two sets unequal.
     */
    public final boolean equals(Object obj) {
        if (!(obj instanceof BitSet)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        BitSet set = (BitSet) obj;
        int n = Math.min(this.wordsInUse, set.wordsInUse);
        for (int i = 0; i < n; i++) {
            if (this.words[i] != set.words[i]) {
                return false;
            }
        }
        if (this.wordsInUse > n) {
            for (int i = n; i < this.wordsInUse; i++) {
                if (this.words[i] != 0) {
                    return false;
                }
            }
        } else {
            for (int i = n; i < set.wordsInUse; i++) {
                if (set.words[i] != 0) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Checks every bit up to wordsInUse * 64 and lists the set ones, e.g. "{1, 5}".
     */
    public final String toString() {
        int max = this.wordsInUse << 6;
        StringBuffer stringBuffer = new StringBuffer((max * 8) + 2);
        String separator = "";
        stringBuffer.append('{');
        for (int i = 0; i < max; i++) {
            if (get(i)) {
                stringBuffer.append(separator);
                separator = ", ";
                stringBuffer.append(i);
            }
        }
        stringBuffer.append('}');
        return stringBuffer.toString();
    }

}
