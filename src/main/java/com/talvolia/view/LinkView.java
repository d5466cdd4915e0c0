/*
 * Shows an inline preview of a link: its host and path, and for a full preview also a title,
 * description and image. These come from a shared EntryCache or are fetched by a
 * LinkPreviewLoader. showLink serves a cached entry at once. Otherwise it clears the views and
 * starts a load whose listener applies the result only if the view still shows that url. Every
 * LinkView uses the same cache through EntryCache.instance, which is created lazily under
 * EntryCache.LOCK.
 */
package com.talvolia.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aware360.iDriveAware.R;
import com.squareup.picasso.Picasso;

import java.net.URI;

import app.core.EntryCache;
import app.core.TypefaceCache;

import app.preview.LinkPreviewListener;
import app.preview.LinkPreviewLoader;
import app.preview.LinkPreviewParser;

/**
 * <p>Inline link preview view.</p>
 */
public class LinkView extends LinearLayout {

    /**
     * The latest url passed to showLink; load results for any other url are discarded.
     */
    public String url;

    public View container;
    public ImageView imageView;
    public TextView titleView;
    public TextView urlView;
    public TextView descriptionView;
    public ImageView disclosureView;

    public EntryCache linkCache;
    public LinkPreviewLoader previewLoader;

    public LinkView(Context context, AttributeSet attrs) {
        super(context, attrs);

        container = inflate(context, R.layout.view_link, this);
        imageView = container.findViewById(R.id.iv_image);
        titleView = container.findViewById(R.id.tv_title);
        urlView = container.findViewById(R.id.tv_url);
        descriptionView = container.findViewById(R.id.tv_description);
        disclosureView = container.findViewById(R.id.iv_disclosure);

        final Typeface regular = TypefaceCache.getTypeface(context, "fonts/Lato-Regular.ttf");
        final Typeface bold = TypefaceCache.getTypeface(context, "fonts/Lato-Bold.ttf");

        titleView.setTypeface(bold);
        urlView.setTypeface(regular);
        descriptionView.setTypeface(regular);

        // Creating the shared cache inside the lock keeps two views built at the same time from
        // each making their own instance.
        EntryCache cache;
        synchronized (EntryCache.LOCK) {
            if (EntryCache.instance == null) {
                EntryCache.instance = new EntryCache();
            }
            cache = EntryCache.instance;
        }
        linkCache = cache;
        previewLoader = new LinkPreviewLoader();
    }

    private void setContent(EntryCache.CacheEntry entry) {

        // reset url view when task in progress
        setUrl(this.url);

        // The entry holds the page's title in name, its description in data, its image in label.
        titleView.setText(entry.name);
        descriptionView.setText(entry.data);

        Picasso.get().load(entry.label).into(imageView);
    }

    private void setUrl(String url) {

        // A url with host h and path /p shows as h/p, dropping the scheme, query and fragment. A
        // string the URI parser rejects, or null, is shown unchanged.
        try {
            URI uri = new URI(url);
            urlView.setText(uri.getHost() + uri.getPath());
        } catch (Exception e) {

            // Just display the link
            urlView.setText(url);
        }
    }

    public final void showLink(String url, boolean isFullPreview) {
        this.url = url;
        if(isFullPreview) {

            setViewsVisible(true);

            // A cache hit refreshes the entry's lastAccessTime and shows its content without any
            // network load.
            EntryCache.CacheEntry entry = linkCache.entries.get(url);
            if (entry != null) {
                entry.lastAccessTime = System.currentTimeMillis();
            }

            if(entry != null) {
                setContent(entry);
                return;
            }

            // Clearing first keeps a reused view from showing the previous link's title and image
            // while the new load runs.
            clearContent();

            LinkPreviewLoader loader = this.previewLoader;
            LinkPreviewListener listener = new LinkPreviewListener() {
                @Override
                public void onPreviewLoaded(String loadedUrl, EntryCache.CacheEntry entry) {
                    // A view that shows another link by now keeps its content.
                    if (loadedUrl.equals(LinkView.this.url)) {
                        applyContent(LinkView.this, entry);
                    }
                }
            };
            String currentUrl = this.url;
            LinkPreviewParser parser = new LinkPreviewParser();
            // The listener is set before the new PreviewTask starts so the task has somewhere to
            // report. The url check inside the listener drops results for a link this view no
            // longer shows.
            loader.listener = listener;
            // cancel a preview that is still loading
            loader.cancel();
            loader.task = loader.new PreviewTask(parser).execute(currentUrl);
        }
        else {

            // A compact link hides the title, description and image and shows the disclosure icon
            // instead.
            setViewsVisible(false);
            clearContent();
        }
    }

    public final void clearContent() {

        setUrl(this.url);
        titleView.setText(null);
        descriptionView.setText(null);
        imageView.setImageDrawable(null);
    }

    public final void setViewsVisible(boolean visible) {

        titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
        descriptionView.setVisibility(visible ? View.VISIBLE : View.GONE);
        imageView.setVisibility(visible ? View.VISIBLE : View.GONE);
        disclosureView.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    public static void applyContent(LinkView view, EntryCache.CacheEntry entry) {
        view.setContent(entry);
    }

    /**
     * Cancels any load still running when the view is garbage collected.
     */
    @Override
    public final void finalize() {
        previewLoader.cancel();
    }
}
