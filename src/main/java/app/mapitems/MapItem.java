package app.mapitems;

import x2.BitmapCallback;

/**
 * A static map image that MapBaseActivity makes: drawn at width by height pixels on an off-screen
 * map, snapshotted, cached under key in the tile cache and handed to callback.
 */
public abstract class MapItem {

    /** Names the image in the tile cache: items that would draw the same image share it. */
    public final String key;

    public final int width;

    public final int height;

    public final BitmapCallback callback;

    protected MapItem(final String key, final int width, final int height, final BitmapCallback callback) {
        this.key = key;
        this.width = width;
        this.height = height;
        this.callback = callback;
    }
}
