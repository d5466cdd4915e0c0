package app.image;

import android.content.Context;

/** Gives the screens the cache that their image requests load through: the shared one. */
public final class ImageLoaderFactory {
    private ImageLoaderFactory() {
    }

    public static ImageCache getLoader(Context context) {
        return ImageCache.getInstance(context);
    }
}
