/*
 * Checks the cache reached through Cacher.getInstance, where set stores a value under a key with a
 * lifetime in milliseconds and get returns it, or null. Before each test the stored entries are
 * deleted and the instance destroyed, so every test starts from an empty store with a newly built
 * instance. The tests also look at the store directly through CacheAdapter and at the files of the
 * cache directory, to show where an entry lives after expiry, clearing and deleting.
 */
package com.fendatra.cacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fendatra.cacher.sql.CacheAdapter;
import com.fendatra.space.FendatraApplication;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The cache: kept in memory and on disk, expiring after its life, within its memory limit. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FendatraApplication.class)
public class CacherTest {

    private Context context;

    @Before
    public void emptyCache() {
        context = RuntimeEnvironment.getApplication();
        // Deleting needs an instance. Destroy then drops that instance, so the next getInstance
        // builds a new one instead of reusing one whose memory or memory limit an earlier test
        // changed.
        Cacher.getInstance(context).deleteCache();
        Cacher.destroy();
    }

    @Test
    public void aResourceIsKeptOnDiskAndOutlivesTheInstance() {
        Cacher cacher = Cacher.getInstance(context);
        assertTrue(cacher.set("https://ray.example/news", "[\"a\",\"b\"]", 60000));
        assertEquals("[\"a\",\"b\"]", cacher.get("https://ray.example/news"));
        assertTrue(cacher.set("https://ray.example/news", "[\"c\"]", CacheType.CACHE_NEVER_DIE));

        // The same key was set again with CACHE_NEVER_DIE. Destroying empties memory, so the value
        // read next comes from the store, and it is the later "[\"c\"]".
        Cacher.destroy();
        Cacher again = Cacher.getInstance(context);
        assertEquals("[\"c\"]", again.get("https://ray.example/news"));
        assertNull(again.get("https://ray.example/other"));
    }

    @Test
    public void aResourceExpiresAfterItsLife() throws Exception {
        Cacher cacher = Cacher.getInstance(context);
        // The entry has 500 ms of life, and the sleep of 600 ms passes that by 100 ms.
        cacher.set("short", "lived", 500);
        assertEquals("lived", cacher.get("short"));
        Thread.sleep(600);
        assertNull(cacher.get("short"));
        // Expiry removes the entry from the store as well, not only from get's answers.
        assertNull(new CacheAdapter(context).getResource("short"));
    }

    @Test
    public void onlyWhatFitsTheMemoryLimitIsServedFromMemory() {
        Cacher cacher = Cacher.getInstance(context);
        // "tiny" has 4 characters and fits under the limit of 10. The 26-character "far too long
        // for ten bytes" does not fit.
        cacher.setMaxMemoryToUse(10);
        cacher.set("small", "tiny", 60000);
        cacher.set("large", "far too long for ten bytes", 60000);
        deleteFiles();
        // the small one is still in memory; the large one was only on disk, now gone, and its entry is dropped
        assertEquals("tiny", cacher.get("small"));
        assertNull(cacher.get("large"));
        assertNull(new CacheAdapter(context).getResource("large"));
    }

    @Test
    public void clearingTheMemoryFallsBackToDiskAndDeletingClearsBoth() {
        Cacher cacher = Cacher.getInstance(context);
        cacher.set("key", "value", 60000);
        // Memory is emptied but the store is kept, so get still finds the value there.
        cacher.clearRamCache();
        assertEquals("value", cacher.get("key"));

        cacher.deleteCache();
        assertNull(cacher.get("key"));
        assertEquals(0, new CacheAdapter(context).getResources().size());
    }

    private void deleteFiles() {
        for (File file : context.getCacheDir().listFiles()) {
            file.delete();
        }
    }
}
