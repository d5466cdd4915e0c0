package app.tiles;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Looks a tile up in the cache for the activity that asked, and answers its callback with the
 * tile or with a miss. It reads files, so it runs off the main thread (TileFetchTask).
 */
public final class TileLoader {

    public final TileEditor cache;

    public final TileCallback callback;

    public TileLoader(final TileEditor cache, final TileCallback callback, final Context context) {
        this.cache = cache;
        this.callback = callback;
    }

    public void load(final String key) {
        final Bitmap tile = cache.get(key);
        if (tile != null) {
            callback.onTile(tile);
        } else {
            callback.onTileFailed();
        }
    }
}
