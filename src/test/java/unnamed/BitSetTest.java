/*
 * Checks that a BitSet sized for one bit grows to hold bits 3 and 200, and that other bits, even
 * far past the end, read false.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class BitSetTest {

    @Test
    public void growingKeepsEarlierBitsAndUnsetBitsReadFalse() {
        BitSet set = new BitSet(1);
        set.set(3);
        set.set(200);
        assertTrue(set.get(3));
        assertTrue(set.get(200));
        assertFalse(set.get(199));
        assertFalse(set.get(5000));
        assertEquals("{3, 200}", set.toString());
    }
}
