package app.preview;

import app.core.EntryCache;

/**
 * Hears that the preview of a link has been read (LinkPreviewLoader); the entry is already in
 * the shared EntryCache by then, so a view that shows the link again finds it there.
 */
public interface LinkPreviewListener {
    default void onPreviewLoaded(String url, EntryCache.CacheEntry entry) {
    }
}
