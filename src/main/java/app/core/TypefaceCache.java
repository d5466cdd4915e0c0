/*
 * Loads each typeface from the app's assets once per path and keeps it in a process-wide table, so
 * later calls return the same Typeface.
 */
package app.core;

import android.content.Context;
import android.graphics.Typeface;

import com.mivaren.context.Diag;

import java.util.Hashtable;

public final class TypefaceCache {
    public static final Hashtable<String, Typeface> cache = new Hashtable<>();

    public static Typeface getTypeface(Context context, String assetPath) {
        Typeface typeface;
        Hashtable<String, Typeface> hashtable = cache;
        synchronized (hashtable) {
            if (!hashtable.containsKey(assetPath)) {
                try {
                    hashtable.put(assetPath, Typeface.createFromAsset(context.getAssets(), assetPath));
                } catch (Exception e) {
                    Diag.ThrowableString("Could not get typeface '" + assetPath + "' because ", e);
                    return null;
                }
            }
            typeface = hashtable.get(assetPath);
        }
        return typeface;
    }
}
