package app.core;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Saving a picked picture for upload: BitmapDownscaler writes the downscaled copy and reports
 * through Callback; rotate turns a bitmap upright by its EXIF orientation.
 */
public final class ImageSaver {
    private ImageSaver() {
    }

    /** Told whether the downscaled file was written (it exists and is not empty). */
    public interface Callback {
        void onSaved(boolean success);
    }

    /** A copy of bitmap turned clockwise by degrees; 90 and 270 swap width and height. */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
