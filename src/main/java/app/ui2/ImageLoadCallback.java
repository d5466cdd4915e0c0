/*
 * Puts a loaded trip thumbnail into its image view, but only while the row holder still shows the
 * trip the image was loaded for.
 */
package app.ui2;

import android.graphics.Bitmap;
import android.view.View;

public final class ImageLoadCallback implements TripCardAdapter.TripListener {
    public final TripThumbnailCallback owner;

    public ImageLoadCallback(TripThumbnailCallback owner) {
        this.owner = owner;
    }

    public final void onBitmapLoaded(Bitmap bitmap) {
        // A null bitmap is ignored. Trips are compared by reference, and the check is repeated in
        // the runnable because the holder can be rebound to another trip before it runs.
        if (bitmap != null && this.owner.trip == this.owner.holder.trip) {
            this.owner.cache.activity.runIfActive(new Runnable() {
                @Override
                public final void run() {
                    if (ImageLoadCallback.this.owner.trip == ImageLoadCallback.this.owner.holder.trip) {
                        ImageLoadCallback.this.owner.imageView.setVisibility(View.VISIBLE);
                        ImageLoadCallback.this.owner.imageView.setImageBitmap(bitmap);
                    }
                }
            });
        }
    }
}
