package app.image;

import android.app.Activity;
import android.graphics.Bitmap;

import com.mivaren.context.Diag;

/**
 * One image to load through a cache: ImageDownloadTask reads it from cache or downloads it, then
 * calls onImageLoaded or onImageError. The callback runs on the activity's UI thread, or on the
 * caller's thread when there is no activity.
 */
public class ImageRequest {
    public final ImageCache cache;
    public final BitmapCallback callback;
    public final Activity activity;

    public ImageRequest(ImageCache cache, BitmapCallback callback, Activity activity) {
        this.cache = cache;
        this.callback = callback;
        this.activity = activity;
    }

    public void onImageLoaded(final Bitmap bitmap) {
        deliver(new Runnable() {
            @Override
            public void run() {
                callback.onLoaded(bitmap);
            }
        });
    }

    public void onImageError(String message) {
        Diag.d("ImageRequest", message);
        deliver(new Runnable() {
            @Override
            public void run() {
                callback.onError();
            }
        });
    }

    private void deliver(Runnable runnable) {
        if (this.callback == null) {
            return;
        }
        if (this.activity != null) {
            this.activity.runOnUiThread(runnable);
        } else {
            runnable.run();
        }
    }
}
