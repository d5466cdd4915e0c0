/*
 * Decodes the image at a content URI, shrinks it so neither side exceeds 1280 pixels, turns it
 * upright from its EXIF orientation tag, writes it to outputPath as JPEG at quality 90, and
 * reports success or failure to the callback. All the work happens in run(); the constructor only
 * stores the four inputs. Two streams are opened on the same URI, one for ExifInterface and one
 * for BitmapFactory, and the finally block closes every stream whether the steps succeed or fail.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;


import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Background task that downscales an image and saves it as JPEG.
 */
public final class BitmapDownscaler implements Executors.Task {

    public final Context context;
    public final Uri uri;
    public final String outputPath;
    public final ImageSaver.Callback callback;

    @Override
    public void run() {
        boolean result = false;

        // Missing inputs still notify the callback, with false, so the caller still hears back.
        if ((context == null) || (uri == null) || (outputPath == null)) {
            if (callback != null) callback.onSaved(result);
            return;
        }

        InputStream streamForExif = null;
        InputStream stream = null;
        FileOutputStream out = null;
        try {
            // The EXIF reader gets its own stream because reading the tags advances it, so the
            // pixels are decoded from a second, fresh stream.
            streamForExif = context.getContentResolver().openInputStream(uri);
            ExifInterface exif = new ExifInterface(streamForExif);

            BitmapFactory.Options options = new BitmapFactory.Options();
            stream = context.getContentResolver().openInputStream(uri);

            Bitmap decodedBitmap = BitmapFactory.decodeStream(stream, null, options);
            if (decodedBitmap == null) throw new IOException("Image could not be decoded");

            int height = options.outHeight;
            int width = options.outWidth;

            if ((width > 1280) || (height > 1280)) {
                // fit the larger side into 1280 px, keeping the aspect ratio
                double widthRatio = (double) width / (double) 1280;
                double heightRatio = (double) height / (double) 1280;

                // The side with the larger ratio is pinned to 1280 and the other side is divided
                // by that ratio. For example, 4000x3000 gives ratios 3.125 and 2.34375, so the
                // result is 1280x960. Equal ratios take the else branch, so 2560x2560 becomes
                // 1280x1280.
                if (widthRatio > heightRatio) {
                    height = (int) Math.round((double) height / widthRatio);
                    width = 1280;
                } else {
                    width = (int) Math.round((double) width / heightRatio);
                    height = 1280;
                }
            }

            Bitmap scaled = Bitmap.createScaledBitmap(decodedBitmap, width, height, true);

            // A missing tag falls back to ORIENTATION_NORMAL, and only the 90, 180 and 270 values
            // rotate, so other values such as mirrored ones keep the scaled bitmap as it is.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            streamForExif.close();

            Bitmap canvas = scaled;

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    canvas = ImageSaver.rotate(scaled, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    canvas = ImageSaver.rotate(scaled, 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    canvas = ImageSaver.rotate(scaled, 270);
                    break;
            }

            out = new FileOutputStream(outputPath);
            canvas.compress(Bitmap.CompressFormat.JPEG, 90, out);

            stream.close();
            out.close();

            decodedBitmap.recycle();
            scaled.recycle();
            canvas.recycle();

            File outFile = new File(outputPath);
            if (outFile.exists() && (outFile.length() > 0L)) result = true;

        } catch (IOException ignored) {
        } finally {
            closeQuietly(streamForExif);
            closeQuietly(stream);
            closeQuietly(out);
        }

        // Reached after success or after a caught IOException, which includes the failed-decode
        // case above, so the callback hears the outcome once.
        if (callback != null) callback.onSaved(result);
    }

    /**
     * Accepts null and drops any IOException, so one failed close does not skip the others.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    public BitmapDownscaler(Context context, Uri uri, String outputPath, ImageSaver.Callback callback) {
        this.context = context;
        this.uri = uri;
        this.outputPath = outputPath;
        this.callback = callback;
    }
}
