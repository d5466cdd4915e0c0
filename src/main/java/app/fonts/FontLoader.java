/*
 * Resolves a font request to a Typeface synchronously. It first checks an in-memory cache by key,
 * otherwise fetches the font entries through FontFetcher, collapses the provider status and
 * per-entry codes into one status, builds the typeface from the entries and caches it. Results
 * come back as FontLoadResult, where status 0 carries a typeface and any other status carries
 * none. Callers build the key with createCacheKey.
 */
package app.fonts;

import androidx.collection.LruCache;
import androidx.collection.SimpleArrayMap;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import app.pool.a_2;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class FontLoader {
    /**
     * Holds up to 16 typefaces, since LruCache counts each entry as size 1 unless sizeOf is
     * overridden; least recently used entries are evicted first.
     */
    public static final LruCache<String, Typeface> cache = new LruCache<>(16);
    /**
     * No core threads, a maximum of one and an unbounded queue mean queued tasks run one at a time
     * in submission order.
     */
    public static final ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 10000, TimeUnit.MILLISECONDS, new LinkedBlockingDeque(), new FontThreadFactory());
    public static final Object lock = new Object();
    public static final SimpleArrayMap<String, ArrayList<a_2<FontLoadResult>>> pendingRequests = new SimpleArrayMap<>();

    /**
     * The Typeface constructor sets status 0 and the int constructor leaves the typeface null, so
     * callers branch on status alone.
     */
    public static final class FontLoadResult {
        public final Typeface typeface;
        public final int status;

        @SuppressLint({"WrongConstant"})
        public FontLoadResult(Typeface typeface) {
            this.typeface = typeface;
            this.status = 0;
        }

        public FontLoadResult(int status) {
            this.status = status;
            this.typeface = null;
        }
    }

    static {
        // Lets the single worker thread exit after 10 seconds idle; a new one starts with the next
        // submitted task.
        executor.allowCoreThreadTimeOut(true);
    }

    public static String createCacheKey(FontQuery mProviderRequest, int mFontStyle) {
        // Example: identifier "q" and style 700 give "q-700", so each identifier and style pair
        // has its own cache slot.
        return mProviderRequest.identifier + "-" + mFontStyle;
    }

    public static FontLoadResult loadFont(String cacheKey, Context context, FontQuery request, int fontType) {
        // A cache hit skips the provider entirely and reports status 0.
        Typeface cached = (Typeface) cache.get(cacheKey);
        if (cached != null) {
            return new FontLoadResult(cached);
        }
        FontResults fetchResults;
        try {
            fetchResults = FontFetcher.fetch(context, request);
        } catch (PackageManager.NameNotFoundException e) {
            // A provider package that cannot be found maps to status -1.
            return new FontLoadResult(-1);
        }
        // Collapse the provider status and the per-font result codes into one status; 0 means every font loaded
        int statusCode;
        if (fetchResults.statusCode == 0) {
            FontEntry[] fonts = fetchResults.fonts;
            // A successful fetch with no entries, null or empty, yields status 1.
            statusCode = 1;
            if (fonts != null && fonts.length != 0) {
                statusCode = 0;
                for (FontEntry font : fonts) {
                    int resultCode = font.resultCode;
                    if (resultCode != 0) {
                        // The first nonzero entry decides: a negative code becomes -3 and a
                        // positive one passes through, so entries 0, 2, -5 give 2.
                        statusCode = resultCode < 0 ? -3 : resultCode;
                        break;
                    }
                }
            }
        } else if (fetchResults.statusCode == 1) {
            // Provider status 1 maps to -2, and any other nonzero provider status to -3.
            statusCode = -2;
        } else {
            statusCode = -3;
        }
        if (statusCode != 0) {
            return new FontLoadResult(statusCode);
        }
        FontEntry[] fonts = fetchResults.fonts;
        Typeface typeface = d0.e_2.a.b(context, fonts, fontType);
        if (typeface != null) {
            // Only a non-null typeface is cached; a null from the call above is reported as -3 and
            // nothing is stored, so the next load with this key fetches again.
            cache.put(cacheKey, typeface);
            return new FontLoadResult(typeface);
        }
        return new FontLoadResult(-3);
    }
}
