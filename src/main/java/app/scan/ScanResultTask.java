/*
 * Runs one of two jobs chosen by kind. Kind 0 performs the Action held by an ActionHolder source.
 * Any other kind turns a barcode ScanResult into a result Intent that carries the text, the
 * format, the raw bytes, selected metadata and, when enabled, the path of a saved JPEG of the
 * frame. That intent is set as the result on manager.a, and manager.a() is called.
 */
package app.scan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.Log;

import com.journeyapps.barcodescanner.b_2$a;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import app.barcode.MetadataType;
import app.callbacks.Action;
import app.scanner.FrameData;
import app.scanner.ScanResult;

public final class ScanResultTask implements Runnable {
   public final int kind;
   public final Object source;
   public final Object payload;

   public final void run() {
      // Numbers the byte-segment extras from 0 upward.
      int segmentIndex = 0;
      switch (this.kind) {
         case 0: {
            Action action = ((ActionHolder) this.source).action;
            new ArrayList<>(0);
            action.perform();
            return;
         }
         default: {
            b_2$a callback = (b_2$a) this.source;
            ScanResult scanResult = (ScanResult) this.payload;
            com.journeyapps.barcodescanner.b_2 manager = callback.this$0;
            String imagePath;
            // The frame is written to disk only when the manager's d flag is set; otherwise no
            // image path extra is added.
            if (manager.d) {
               FrameData frame = scanResult.frame;
               Rect rect = new Rect(0, 0, frame.image.width, frame.image.height);
               YuvImage image = new YuvImage(frame.image.data, frame.format, frame.image.width, frame.image.height, null);
               ByteArrayOutputStream jpegStream = new ByteArrayOutputStream();
               // The raw frame is first compressed to an in-memory JPEG at quality 90 so
               // BitmapFactory can decode it.
               image.compressToJpeg(rect, 90, jpegStream);
               byte[] jpegBytes = jpegStream.toByteArray();
               BitmapFactory.Options options = new BitmapFactory.Options();
               // inSampleSize 2 halves each dimension, so a 1920×1080 frame decodes to 960×540.
               options.inSampleSize = 2;
               Bitmap bitmap = BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.length, options);
               // Rotation is applied only when nonzero; 90 degrees turns 960×540 into 540×960.
               if (frame.rotation != 0) {
                  Matrix matrix = new Matrix();
                  matrix.postRotate(frame.rotation);
                  bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
               }

               try {
                  // createTempFile adds a unique middle part between the prefix and suffix inside
                  // the cache directory.
                  File file = File.createTempFile("barcodeimage", ".jpg", manager.a.getCacheDir());
                  FileOutputStream fileStream = new FileOutputStream(file);
                  bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileStream);
                  fileStream.close();
                  imagePath = file.getAbsolutePath();
               } catch (IOException e) {
                  Log.w("b", "Unable to create temporary file and store bitmap! " + e);
                  imagePath = null;
               }
            } else {
               imagePath = null;
            }

            Intent intent = new Intent("com.google.zxing.client.android.SCAN");
            intent.addFlags(524288);
            intent.putExtra("SCAN_RESULT", scanResult.result.text);
            intent.putExtra("SCAN_RESULT_FORMAT", scanResult.result.format.toString());
            byte[] rawBytes = scanResult.result.rawBytes;
            // Raw bytes are attached only when present and nonempty.
            if (rawBytes != null && rawBytes.length > 0) {
               intent.putExtra("SCAN_RESULT_BYTES", rawBytes);
            }

            Map metadata = scanResult.result.metadata;
            if (metadata != null) {
               MetadataType extensionKey = MetadataType.UPC_EAN_EXTENSION;
               if (metadata.containsKey(extensionKey)) {
                  intent.putExtra("SCAN_RESULT_UPC_EAN_EXTENSION", metadata.get(extensionKey).toString());
               }

               Number orientation = (Number) metadata.get(MetadataType.ORIENTATION);
               if (orientation != null) {
                  intent.putExtra("SCAN_RESULT_ORIENTATION", orientation.intValue());
               }

               String errorCorrectionLevel = (String) metadata.get(MetadataType.ERROR_CORRECTION_LEVEL);
               if (errorCorrectionLevel != null) {
                  intent.putExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL", errorCorrectionLevel);
               }

               // Each segment becomes its own extra: SCAN_RESULT_BYTE_SEGMENTS_0, _1 and so on.
               Iterable segments = (Iterable) metadata.get(MetadataType.BYTE_SEGMENTS);
               if (segments != null) {
                  for (byte[] segment : (Iterable<byte[]>) segments) {
                     intent.putExtra("SCAN_RESULT_BYTE_SEGMENTS_" + segmentIndex, segment);
                     segmentIndex++;
                  }
               }
            }

            if (imagePath != null) {
               intent.putExtra("SCAN_RESULT_IMAGE_PATH", imagePath);
            }

            manager.a.setResult(-1, intent);
            manager.a();
            return;
         }
      }
   }

   /**
    * Arguments come in the order source, payload, kind; kind 0 never reads payload.
    */
   public ScanResultTask(Object source, Object payload, int kind) {
      this.kind = kind;
      this.source = source;
      this.payload = payload;
   }
}
