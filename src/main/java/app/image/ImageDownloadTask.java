package app.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.core.Executors;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads one image for a request on the executor: from the request's cache when it holds the URL,
 * else downloaded, decoded and stored in the cache. Then the request is told the bitmap or the
 * error.
 */
public final class ImageDownloadTask implements Executors.Task {
    public final ImageRequest request;
    public final String url;

    public ImageDownloadTask(ImageRequest request, String url) {
        this.request = request;
        this.url = url;
    }

    @Override
    public void run() {
        Bitmap bitmap = this.request.cache != null ? this.request.cache.get(this.url) : null;
        if (bitmap == null) {
            try {
                bitmap = download(this.url);
            } catch (Exception e) {
                this.request.onImageError("Unable to fetch image " + this.url + ": " + e);
                return;
            }
            if (bitmap == null) {
                this.request.onImageError("Unable to decode image " + this.url);
                return;
            }
            if (this.request.cache != null) {
                this.request.cache.put(this.url, bitmap);
            }
        }
        this.request.onImageLoaded(bitmap);
    }

    public static Bitmap download(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try (InputStream in = connection.getInputStream()) {
            return BitmapFactory.decodeStream(in);
        } finally {
            connection.disconnect();
        }
    }
}
