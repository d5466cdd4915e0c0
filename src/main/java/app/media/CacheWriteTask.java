/*
 * Moves a downloaded file into a MediaCache and records it. It trims the cache when the file would
 * push it past maxSize, drops any old entry under the same key, copies the file to dir/key/name
 * and deletes the source. It then writes the entry's JSON into the prefs index and adds its size.
 * The Listener hears the outcome: onCached with the new path, or onFailure with the exception.
 */
package app.media;

import android.content.SharedPreferences;

import com.mivaren.context.Diag;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;


public final class CacheWriteTask implements Runnable {
    public final MediaCache cache;
    public final File file;
    public final String key;
    public final MediaCache.Listener listener;
    public final String name;

    public CacheWriteTask(MediaCache cache, File file, String key, String name, MediaCache.Listener listener) {
        this.cache = cache;
        this.file = file;
        this.key = key;
        this.name = name;
        this.listener = listener;
    }

    @Override
    public void run() {
        MediaCache current = cache;
        File file = this.file;
        long newSize = current.size + file.length();
        long capacity = current.maxSize;

        // Example: maxSize 1000, size 900 and a file of 200 give 1100, so trimTo aims for 800,
        // removing the oldest entries until size falls below it.
        if (newSize > capacity) {
            double capacityValue = capacity;
            Double.isNaN(capacityValue);
            MediaCache.trimTo(current, (long) (capacityValue * 0.8d));
        }

        MediaCache lookupCache = cache;
        String lookupKey = key;

        // Removing the old entry first deletes its folder and subtracts its size, so a replaced
        // key is not counted twice.
        CacheEntry existing = lookupCache.get(lookupKey);
        if (existing != null)
            lookupCache.remove(existing);

        CacheEntry entry = new CacheEntry(key, name, file.length(), System.currentTimeMillis());

        MediaCache targetCache = cache;
        String entryKey = entry.key;

        File directory = new File(targetCache.dir.getPath() + File.separator + entryKey);
        directory.mkdirs();

        File outputFile = new File(targetCache.dir.getPath() + entry.relativePath());

        Exception failure = null;
        try {
            try (InputStream in = new FileInputStream(this.file);
                 OutputStream out = new FileOutputStream(outputFile)) {
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) != -1)
                    out.write(buf, 0, len);
                in.close();
                out.flush();
                out.close();
                this.file.delete();
            }
        } catch (Exception e) {
            failure = e;
            // A null outputFile marks failure; the key folder is then deleted so no partial copy
            // stays behind, and nothing is indexed.
            outputFile = null;
        }

        if (outputFile == null) {
            FileUtils.deleteRecursively(directory);
            if (listener != null) {
                Diag.d("ChatService", "Download moving file error: " + this.file);
                listener.onFailure(failure);
            }
            return;
        }

        MediaCache indexCache = cache;
        SharedPreferences.Editor edit = indexCache.prefs.edit();
        edit.putString(entry.key, entry.toJson()).apply();

        indexCache.size += entry.size;

        // The listener (the chat's download) marks the download complete and drops it from the
        // conversation's active downloads.
        if (listener != null) {
            listener.onCached(outputFile.getPath(), entry.name);
        }
    }
}
