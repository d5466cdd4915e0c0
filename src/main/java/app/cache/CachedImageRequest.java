package app.cache;

import android.app.Activity;

import app.image.ImageCache;
import app.image.ImageRequest;
import app.image.ThumbnailListener;

/**
 * A trip card's thumbnail request: answered from the cache alone, and a miss asks the card to draw
 * the thumbnail (ThumbnailListener.onThumbnailRequested).
 */
public final class CachedImageRequest extends ImageRequest {
    public CachedImageRequest(ImageCache cache, ThumbnailListener callback, Activity activity) {
        super(cache, callback, activity);
    }
}
