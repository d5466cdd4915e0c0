/*
 * Sets the marker tile for a single-stop journey on its card. The captured journey id is compared
 * with the holder's current journey, so a bitmap arriving after the card was rebound is ignored.
 */
package app.journey2;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import x2.BitmapCallback;

public final class SinglePointImageCallback implements BitmapCallback {

    public final @NonNull JourneyAdapter.JourneyViewHolder holder;
    public final @NonNull String journeyId;

    public SinglePointImageCallback(@NonNull JourneyAdapter.JourneyViewHolder holder, @NonNull String journeyId) {
        this.holder = holder;
        this.journeyId = journeyId;
    }

    @Override
    public final void onBitmapLoaded(@NonNull Bitmap bitmap) {
        if (!holder.journey.id.equals(journeyId)) {
            return; // avoid race condition
        }
        holder.imageView.setImageBitmap(bitmap);
    }
}
