package app.tiles;

import android.content.Context;

import java.io.File;

/**
 * The cache of static map images (map_tiles in the app's cache directory), which keeps snapshots
 * across screens and starts, so a journey card or chat location draws its map once.
 */
public final class TileCache {

    private static final String DIRECTORY = "map_tiles";

    private TileCache() {
    }

    public static TileEditor open(final Context context) {
        return new TileEditor(new File(context.getCacheDir(), DIRECTORY));
    }
}
