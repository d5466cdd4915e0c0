/*
 * Connects one trip card's thumbnail to the adapter's loading queue. A request puts the trip at
 * the head of the adapter's pending deque and starts loading. A loaded bitmap is shown in the
 * card's image view. Both steps do nothing once the view holder has been bound to another trip.
 */
package app.ui2;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.talvolia.datamodel.BWTrip;

import app.image.ThumbnailListener;

public final class TripThumbnailCallback implements ThumbnailListener {

	public final TripCardAdapter cache;
	public final BWTrip trip;
	public final TripCardAdapter.TripViewHolder holder;
	public final ImageView imageView;

	@Override
	public final void onThumbnailRequested() {
		// The holder may already have been rebound to a different trip, and a request for this one
		// would be wasted.
		if(trip != holder.trip) {
			return;
		}
		// ImageLoadCallback wraps this object, so the loaded bitmap comes back through
		// onBitmapLoaded.
		TripCardAdapter.TripEntry entry = new TripCardAdapter.TripEntry(trip, new ImageLoadCallback(this));
		entry.trip.getId().toString();
		// replace any queued request for the same trip, dropping the oldest one when the queue is full
		for(TripCardAdapter.TripEntry queued : cache.pendingQueue) {
			if(queued.trip.getId().equals(entry.trip.getId())) {
				cache.pendingQueue.remove(queued);
				// Only the first entry with the same trip id is removed.
				break;
			}
		}
		// New entries go to the head, so the tail is the oldest. With capacity 3 holding A, B, C
		// and a new D, C is dropped and the deque becomes D, A, B.
		if(cache.pendingQueue.remainingCapacity() == 0) {
			cache.pendingQueue.pollLast();
		}
		// Room was made above, so offerFirst does not fail for lack of space.
		cache.pendingQueue.offerFirst(entry);
		cache.loadPendingTrips();
	}

	@Override
	public final void onBitmapLoaded(Bitmap bm) {
		// A bitmap that arrives after the holder was rebound would paint the wrong trip's image.
		if(trip != holder.trip) {
			return;
		}
		imageView.setVisibility(View.VISIBLE);
		imageView.setImageBitmap(bm);
	}

	public TripThumbnailCallback(TripCardAdapter cache, BWTrip trip, TripCardAdapter.TripViewHolder holder, ImageView imageView) {
		this.cache = cache;
		this.trip = trip;
		this.holder = holder;
		this.imageView = imageView;
	}
}
