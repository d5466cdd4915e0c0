package map;

import android.graphics.Bitmap;

import com.talvolia.messaging.ui.viewHolder.MessageLocationViewHolder;

import x2.BitmapCallback;

/**
 * Puts the map tile of a shared location into its chat bubble. A null tile keeps the placeholder.
 */
public final class TileLoadListener implements BitmapCallback {

    public final MessageLocationViewHolder holder;

    public TileLoadListener(final MessageLocationViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onBitmapLoaded(final Bitmap bitmap) {
        if (bitmap != null) {
            holder.imageView.setImageBitmap(bitmap);
        }
    }
}
