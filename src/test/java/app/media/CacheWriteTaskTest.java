/*
 * Exercises CacheWriteTask, which moves a downloaded file into MediaCache under a folder per
 * message id, reports to a MediaCache.Listener, and updates the cache's byte size and index. Each
 * download is UTF-8 text, so its byte length gives the expected size. The listener saves the last
 * cached path or error in fields that the assertions read. The cases cover a move followed by a
 * same-name replacement, a missing source file, and eviction once maxSize is passed.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A downloaded chat file moving into the media cache: indexed, counted, replaced, or left out on failure. */
@RunWith(RobolectricTestRunner.class)
public class CacheWriteTaskTest {

    private Context context;
    private MediaCache cache;
    private String cachedPath;
    private Throwable failure;

    /**
     * Both fields start null, so a null cachedPath or failure shows that this callback never ran.
     */
    private final MediaCache.Listener listener = new MediaCache.Listener() {
        @Override
        public void onCached(String path, String name) {
            cachedPath = path;
        }

        @Override
        public void onFailure(Throwable error) {
            failure = error;
        }
    };

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        cache = new MediaCache(context);
        // A 1024-byte limit keeps these few-byte files clear of eviction unless a test lowers it.
        cache.maxSize = 1024;
    }

    private File download(String text) throws IOException {
        // createTempFile gives each call a new unique name, so two downloads in one test never
        // overwrite each other before they are moved.
        File file = File.createTempFile("download", ".tmp", context.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    @Test
    public void aDownloadIsMovedInAndASecondCopyReplacesTheFirst() throws IOException {
        File first = download("abc");
        new CacheWriteTask(cache, first, "msg1", "photo.jpg", listener).run();

        assertEquals(new File(cache.dir, "msg1/photo.jpg").getPath(), cachedPath);
        assertEquals("abc", new String(Files.readAllBytes(new File(cachedPath).toPath()), StandardCharsets.UTF_8));
        assertFalse(first.exists());
        // Size counts bytes: "abc" is 3 UTF-8 bytes.
        assertEquals(3, cache.size);
        assertNotNull(cache.get("msg1"));

        new CacheWriteTask(cache, download("hello"), "msg1", "photo.jpg", listener).run();
        // The same message id and name replace the entry, so the size is 5 for "hello", not 3 + 5
        // = 8, and the index still holds one entry.
        assertEquals(5, cache.size);
        assertEquals(1, cache.list().size());
    }

    @Test
    public void aFailedCopyLeavesTheCacheAsItWas() {
        // This source file is never created, so the copy must fail.
        new CacheWriteTask(cache, new File(context.getCacheDir(), "missing.tmp"), "msg2", "a.jpg", listener).run();

        assertNotNull(failure);
        assertNull(cachedPath);
        assertEquals(0, cache.size);
        assertNull(cache.get("msg2"));
        // Not even the message folder is left behind after the failure.
        assertFalse(new File(cache.dir, "msg2").exists());
    }

    @Test
    public void aWriteBeyondTheLimitDropsTheOldestEntries() throws IOException {
        // With a 10-byte limit, two 6-byte files total 12, so writing "new" must evict "old" and
        // leave 6.
        cache.maxSize = 10;
        new CacheWriteTask(cache, download("123456"), "old", "a", listener).run();
        new CacheWriteTask(cache, download("7890ab"), "new", "b", listener).run();

        assertNull(cache.get("old"));
        assertNotNull(cache.get("new"));
        assertEquals(6, cache.size);
        assertTrue(new File(cache.dir, "new/b").exists());
    }
}
