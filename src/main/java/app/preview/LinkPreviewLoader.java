package app.preview;

import android.os.AsyncTask;

import app.core.EntryCache;

/**
 * Loads one link preview at a time in the background (task), keeps it in the shared EntryCache
 * and tells listener. cancel() drops a load still running.
 */
public final class LinkPreviewLoader {
    public LinkPreviewListener listener;
    public AsyncTask<String, Void, EntryCache.CacheEntry> task;

    public void cancel() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }

    /** Reads the page with its parser; a page that can't be read gives no preview. */
    public final class PreviewTask extends AsyncTask<String, Void, EntryCache.CacheEntry> {
        final LinkPreviewParser parser;
        String url;

        public PreviewTask(LinkPreviewParser parser) {
            this.parser = parser;
        }

        @Override
        protected EntryCache.CacheEntry doInBackground(String... urls) {
            url = urls[0];
            try {
                return parser.parse(url);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(EntryCache.CacheEntry entry) {
            if (entry == null || isCancelled()) {
                return;
            }
            synchronized (EntryCache.LOCK) {
                if (EntryCache.instance == null) {
                    EntryCache.instance = new EntryCache();
                }
                EntryCache.instance.entries.put(url, entry);
            }
            if (listener != null) {
                listener.onPreviewLoaded(url, entry);
            }
        }
    }
}
