package x2;

import android.graphics.Bitmap;

/**
 * Receives the static map image of a MapItem: the cached tile, or the map snapshot drawn for it.
 * The bitmap is null when no image could be made (no map, or the screen stopped first).
 */
public interface BitmapCallback {
    void onBitmapLoaded(Bitmap bitmap);
}
