package app.image;

import android.graphics.Bitmap;

/** The BitmapCallback of a BitmapLoader, under the names ThemeManager gives it. */
public interface BitmapLoadListener extends BitmapCallback {
    void onBitmapLoaded(Bitmap bitmap);

    void onBitmapFailed();

    @Override
    default void onLoaded(Bitmap bitmap) {
        onBitmapLoaded(bitmap);
    }

    @Override
    default void onError() {
        onBitmapFailed();
    }
}
