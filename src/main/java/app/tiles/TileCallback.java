package app.tiles;

import android.graphics.Bitmap;

/**
 * Answer of a tile cache look-up.
 */
public interface TileCallback {

    void onTile(Bitmap tile);

    /** No tile is cached under the key. */
    void onTileFailed();
}
