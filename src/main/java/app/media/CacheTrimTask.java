/*
 * Empties a MediaCache: trims toward zero, then forces the tracked size to zero.
 */
package app.media;

public final class CacheTrimTask implements Runnable {
    public final MediaCache owner;

    public CacheTrimTask(MediaCache owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        MediaCache.trimTo(owner, 0);
        owner.size = 0;
    }
}
