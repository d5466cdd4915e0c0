/*
 * A disk cache for messaging media under the app cache directory at messaging/media, with one
 * folder per key. It is indexed in a SharedPreferences file that maps each key to a CacheEntry's
 * JSON. size is an in-memory total rebuilt from that index at construction, then kept in step by
 * remove and CacheWriteTask; trimTo evicts by oldest access. Tasks go through a single-thread
 * executor with an unbounded queue, so queued work runs one task at a time, in order.
 */
package app.media;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivaren.util.Digest;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class MediaCache {
    public static final HashMap<String, MediaCache> instances = new HashMap<>();
    /** The most bytes the cache holds; a write beyond it trims the oldest entries (CacheWriteTask). */
    public long maxSize;

    /**
     * The sum of indexed entry sizes, recomputed from the index only in the constructor.
     */
    public long size;
    public ThreadPoolExecutor executor;
    public SharedPreferences prefs;
    public File dir;

    public MediaCache(Context context) throws FileNotFoundException {
        this.dir = new File(context.getCacheDir().getPath() + "/messaging/media");
        // Stays true when the directory already existed and turns false when it had to be created;
        // a failed mkdirs throws FileNotFoundException.
        boolean isEmpty = true;
        if (!this.dir.exists()) {
            isEmpty = false;
            if (!this.dir.mkdirs())
                throw new FileNotFoundException();
        }

        this.prefs = context.getSharedPreferences(
                new StringBuilder("file_cache_")
                        .append(Digest.Sha256("/messaging/media"))
                        .toString(), 0);

        this.executor = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<>());

        for (CacheEntry entry : this.list()) {
            this.size = this.size + entry.size;
        }

        long cachedSize = this.size;
        // Queues a trim to zero when the directory had to be created yet the index still gives a
        // positive size.
        if (cachedSize > 0 && !isEmpty)
            this.executor.execute(new CacheTrimTask(this));
    }

    // Removes entries, oldest access first, until the cache is below the given size.
    public static void trimTo(MediaCache cache, long targetSize) {
        // list is sorted oldest access first, and the size check comes after each removal, so at
        // least one entry goes if any exist. Example: sizes 300, 300 and 400 with target 800
        // remove only the first, leaving 700.
        List<CacheEntry> list = cache.list();
        Objects.requireNonNull(list);
        Iterator<CacheEntry> it = list.iterator();
        while (it.hasNext()) {
            CacheEntry next = it.next();
            long accessTime = next.accessTime;
            cache.remove(next);
            if (cache.size < targetSize)
                break;
        }
    }

    public final void remove(CacheEntry entry) {
        File file = new File(this.dir.getPath() + File.separator + entry.key);
        FileUtils.deleteRecursively(file);
        this.prefs.edit().remove(entry.key).apply();
        this.size = this.size - entry.size;
    }

    public final CacheEntry get(String key) {
        String query = this.prefs.getString(key, null);
        if (query != null) {
            try {
                JSONObject object = new JSONObject(query);
                String entryKey = object.getString("hey");
                String entryName = object.getString("name");
                long entrySize = object.getLong("size");
                long accessTime = object.getLong("access");
                return new CacheEntry(entryKey, entryName, entrySize, accessTime);
            } catch (JSONException e) {
            }
        }
        return null;
    }

    public final List<CacheEntry> list() {
        Set<String> keySet = this.prefs.getAll().keySet();
        // Every key in the prefs file is tried; keys whose JSON is missing or fails to parse are
        // skipped.
        ArrayList entries = new ArrayList(keySet.size());
        for (String key : keySet) {
            CacheEntry entry = get(key);
            if (entry != null) {
                entries.add(entry);
            }
        }
        Collections.sort(entries);
        return entries;
    }

    /** Hears how a write into the cache ended (CacheWriteTask). */
    public interface Listener {
        /** The file now stands at path in the cache, under name. */
        void onCached(String path, String name);

        /** The copy failed; the cache is as it was. */
        void onFailure(Throwable error);
    }
}
