/*
 * Checks two things. FileSize.format must write a size in the largest unit it reaches, with two
 * decimals. Pair2 equality and hashing must compare both parts, null parts included.
 */
package app.common.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;

public class ModelTest {

    @Test
    public void sizesFormatInTheLargestUnitReached() {
        assertEquals("1023.00 B", FileSize.format(1023));
        // 1023 stays in bytes while 1536 / 1024 = 1.5, so one KB here is 1024 bytes.
        assertEquals("1.50 KB", FileSize.format(1536));
        assertEquals("1.00 MB", FileSize.format(FileSize.MB.getBytes()));
        assertEquals("2.50 GB", FileSize.format(FileSize.GB.getBytes() * 5 / 2));
    }

    @Test
    public void pairsWithEqualPartsAreEqual() {
        Pair2<String, Integer> pair = new Pair2<>("a", 1);
        assertEquals(pair, new Pair2<>("a", 1));
        assertEquals(pair.hashCode(), new Pair2<>("a", 1).hashCode());
        assertNotEquals(pair, new Pair2<>("a", 2));
        assertNotEquals(pair, "a");
    }

    @Test
    public void pairsWithNullPartsCompareAndHash() {
        assertEquals(new Pair2<>(), new Pair2<>());
        assertNotEquals(new Pair2<>(null, 1), new Pair2<>("a", 1));
        assertEquals(new Pair2<>("a", null).hashCode(), new Pair2<>("a", null).hashCode());
        // The two empty pairs collapse into one set entry, which needs equal hash codes when both
        // parts are null.
        assertEquals(1, new HashSet<>(Arrays.asList(new Pair2<>(), new Pair2<>())).size());
    }
}
