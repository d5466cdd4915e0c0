package app.image;

import android.graphics.Bitmap;

/**
 * A trip card's thumbnail: onBitmapLoaded with the cached map image, or onThumbnailRequested when
 * the cache has none and one must be drawn.
 */
public interface ThumbnailListener extends BitmapCallback {
    void onBitmapLoaded(Bitmap bitmap);

    void onThumbnailRequested();

    @Override
    default void onLoaded(Bitmap bitmap) {
        onBitmapLoaded(bitmap);
    }

    @Override
    default void onError() {
        onThumbnailRequested();
    }
}
