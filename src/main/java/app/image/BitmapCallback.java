package app.image;

import android.graphics.Bitmap;

/** Told, on the screen's thread, the bitmap an ImageRequest loaded, or that it could not. */
public interface BitmapCallback {
    void onLoaded(Bitmap bitmap);

    void onError();
}
