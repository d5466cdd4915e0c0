package app.download;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL into a local file on its own thread and reports to its listener: progress in
 * percent while the size is known, then onComplete, or onError with the reason (the partial file
 * is deleted).
 */
public final class DownloadManager {
    /** What a download reports. onProgress hands on to onUpdate; a listener overrides either. */
    public interface DownloadListener {
        void onComplete();

        void onError(String message);

        default void onProgress(int progress) {
            onUpdate(progress);
        }

        default void onUpdate(int progress) {
        }
    }

    public final Context context;
    public final String url;
    public final File file;
    public final DownloadListener listener;

    public DownloadManager(Context context, String url, File file, DownloadListener listener) {
        this.context = context;
        this.url = url;
        this.file = file;
        this.listener = listener;
    }

    public DownloadManager(Context context, String url, String path, DownloadListener listener) {
        this(context, url, path == null ? null : new File(path), listener);
    }

    /** Starts the download in the background; the listener is called on that thread. */
    public void start() {
        new Thread(this::download, "DownloadManager").start();
    }

    void download() {
        if (url == null || url.isEmpty() || file == null) {
            listener.onError("Nothing to download: url " + url + ", file " + file);
            return;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            int status = connection.getResponseCode();
            if (status / 100 != 2) {
                listener.onError("HTTP " + status);
                return;
            }
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            long total = connection.getContentLengthLong();
            long done = 0;
            int lastPercent = -1;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        int percent = (int) (done * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            listener.onProgress(percent);
                        }
                    }
                }
            }
            listener.onComplete();
        } catch (IOException | RuntimeException e) {
            file.delete();
            listener.onError(String.valueOf(e.getMessage()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
