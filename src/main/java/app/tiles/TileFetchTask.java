package app.tiles;

import app.core.Executors;

/**
 * Runs one tile look-up on the background pool.
 */
public final class TileFetchTask implements Executors.Task {

    public final TileLoader loader;

    public final String key;

    public TileFetchTask(final TileLoader loader, final String key) {
        this.loader = loader;
        this.key = key;
    }

    @Override
    public void run() {
        loader.load(key);
    }
}
