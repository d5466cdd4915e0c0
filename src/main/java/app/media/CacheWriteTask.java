package app.media;

import android.content.SharedPreferences;

import com.mivaren.context.Diag;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.service.DownloadJob;
import app.service.MessageDownloadListener;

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
        // The full file length is counted even when it replaces an entry under the same key, which
        // is only removed afterwards.
        long newSize = current.size + file.length();
        long capacity = current.capacity;

        // Overflow trims down to 80% of capacity. E.g. capacity 100 MB trims until under 80 MB.
        if (newSize > capacity) {
            double capacityValue = capacity;
            Double.isNaN(capacityValue);
            MediaCache.trimTo(current, (long) (capacityValue * 0.8d));
        }

        MediaCache lookupCache = cache;
        String lookupKey = key;

        // An older entry under the same key loses its files, index record and size before the new
        // copy is written.
        CacheEntry existing = lookupCache.get(lookupKey);
        if (existing != null)
            lookupCache.remove(existing);

        // The write time becomes accessTime, so list() puts this entry last and trims reach it
        // last.
        CacheEntry entry = new CacheEntry(key, name, file.length(), System.currentTimeMillis());

        MediaCache targetCache = cache;
        String entryKey = entry.key;

        File directory = new File(targetCache.dir.getPath() + File.separator + entryKey);
        directory.mkdirs();

        File outputFile = new File(targetCache.dir.getPath() + entry.relativePath());

        // The source is deleted only after the copy and close complete without an exception.
        try {
            InputStream in = new FileInputStream(this.file);
            OutputStream out = new FileOutputStream(outputFile);
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1)
                out.write(buf, 0, len);
            in.close();
            out.flush();
            out.close();
            this.file.delete();
        } catch (Exception e) {
            outputFile = null;
        }

        // On failure the key directory is deleted, and neither the index nor size changes.
        if (outputFile == null) {
            FileUtils.deleteRecursively(directory);
            if (listener != null) {
                // Any non-null listener must be a DownloadJob.MoveCallback, or this cast throws.
                DownloadJob.MoveCallback callback = (DownloadJob.MoveCallback) this.listener;
                Diag.d("ChatService", "Download moving file error: " + callback.outer.request.source);
                MessageDownloadListener downloadListener = callback.outer.request.downloadListener;
                downloadListener.conversation.onDownloadError(downloadListener.messageId);
            }
            return;
        }

        // The index record and size change only after a successful copy.
        MediaCache indexCache = cache;
        SharedPreferences.Editor edit = indexCache.prefs.edit();
        edit.putString(entry.key, entry.toJson()).apply();

        indexCache.size += entry.size;

        if (listener != null) {
            DownloadJob.MoveCallback callback = (DownloadJob.MoveCallback) this.listener;
            // Marks the download complete at 100 of 100, then drops it from the conversation's
            // active downloads.
            callback.outer.request.downloadListener.channel.update(100L, 100L);
            MessageDownloadListener messageDownloadListener = callback.outer.request.downloadListener;
            messageDownloadListener.channel.bytesDone = messageDownloadListener.channel.bytesTotal;
            messageDownloadListener.channel.state = DownloadProgress.DownloadState._complete_;
            messageDownloadListener.lifecycleOwner.j(messageDownloadListener.channel);
            MessageDownloadListener finishedListener = callback.outer.request.downloadListener;
            finishedListener.conversation.activeDownloads.remove(finishedListener.messageId);
        }
    }
}
