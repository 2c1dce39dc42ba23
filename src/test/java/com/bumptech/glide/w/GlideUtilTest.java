/*
 * Robolectric tests of three Glide utilities. MarkEnforcingInputStream must cap reads at the mark
 * limit. ViewPreloadSizeProvider must report a view's laid-out size. FactoryPools must reuse
 * objects and tell each one whether it is released.
 */
package com.bumptech.glide.w;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.core.util.Pools;

import com.bumptech.glide.w.o.FactoryPools;
import com.bumptech.glide.w.o.StateVerifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GlideUtilTest {

    @Test
    public void markLimitsReadsAndSkipsUntilReset() throws Exception {
        // BufferedInputStream supplies the mark and reset support that the wrapper needs.
        MarkEnforcingInputStream stream = new MarkEnforcingInputStream(new BufferedInputStream(new ByteArrayInputStream(new byte[] {1, 2, 3, 4, 5, 6})));
        stream.mark(3);
        byte[] buffer = new byte[6];
        assertEquals(2, stream.read(buffer, 0, 2));
        // After mark(3) and 2 bytes read, only 1 byte is left under the limit. So skip(5) skips 1,
        // and the stream then reports end and 0 available, although 3 bytes remain underneath.
        assertEquals(1, stream.skip(5));
        assertEquals(-1, stream.read());
        assertEquals(0, stream.available());
        // reset rewinds to the mark and lifts the limit, so all six bytes read again.
        stream.reset();
        assertEquals(6, stream.read(buffer, 0, 6));
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6}, buffer);
    }

    @Test
    public void preloadSizeIsTheMeasuredViewSize() {
        View view = new View(RuntimeEnvironment.getApplication());
        ViewPreloadSizeProvider<String> provider = new ViewPreloadSizeProvider<>();
        // Before a view is set, there is no size to report and the result is null.
        assertNull(provider.getPreloadSize("item", 0, 0));
        // layout gives the view a 120 by 80 size without attaching it to a window.
        view.layout(0, 0, 120, 80);
        provider.setView(view);
        assertArrayEquals(new int[] {120, 80}, provider.getPreloadSize("item", 0, 0));
    }

    static class Item implements FactoryPools.Poolable {
        boolean released;
        /**
         * The verifier records each released flag the pool passes it, so the test can see release
         * and acquire.
         */
        final StateVerifier verifier = isReleased -> released = isReleased;

        @Override
        public StateVerifier getVerifier() {
            return verifier;
        }
    }

    @Test
    public void poolsRecycleAndReset() {
        int[] created = {0};
        // The pool holds one item, and the factory counts how many items it builds.
        Pools.Pool<Item> pool = FactoryPools.simple(1, () -> {
            created[0]++;
            return new Item();
        });
        Item item = pool.acquire();
        assertTrue(pool.release(item));
        assertTrue(item.released);
        // The released item itself comes back, marked not released, and the factory has run only
        // once.
        assertSame(item, pool.acquire());
        assertFalse(item.released);
        assertEquals(1, created[0]);

        Pools.Pool<List<String>> lists = FactoryPools.threadSafeList();
        List<String> list = lists.acquire();
        list.add("x");
        lists.release(list);
        assertSame(list, lists.acquire());
        // The recycled list comes back emptied, so no earlier contents leak into the next user.
        assertTrue(list.isEmpty());
    }
}
