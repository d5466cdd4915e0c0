package app.image;

import android.content.res.Resources;

/**
 * A theme image request: loads into ThemeManager's cache and tells the listener on the download's
 * own thread. resources is where the caller turns the bitmap into a drawable.
 */
public final class BitmapLoader extends ImageRequest {
    public final Resources resources;

    public BitmapLoader(Resources resources, ImageCache cache, BitmapLoadListener listener) {
        super(cache, listener, null);
        this.resources = resources;
    }
}
