package app.ui;

import app.mapitems.MapItem;

/**
 * Puts the item at the front of the drawing queue, dropping the oldest
 * item when the queue is full, and starts drawing if idle.
 */
public final class MapItemQueueRunnable implements Runnable {
    public final MapBaseActivity.TileListener owner;


    public MapItemQueueRunnable(MapBaseActivity.TileListener owner) {
        this.owner = owner;
    }


    @Override
    public void run() {
        MapBaseActivity activity = owner.activity;
        MapItem item = owner.item;
        String key = item.key;
        // Items are added at the head and drawn from the head, so the newest miss is drawn first.
        // The tail item dropped here still gets a null bitmap.
        if (activity.pending.remainingCapacity() == 0) {
            MapItem last = activity.pending.pollLast();
            if (last != null) {
                last.callback.onBitmapLoaded(null);
            }
        }
        activity.pending.offerFirst(item);
        if (activity.map != null && activity.running.compareAndSet(false, true)) {
            activity.drawNextItem();
        }
    }
}
