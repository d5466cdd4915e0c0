/*
 * Wraps one SharedPreferences file as a process-wide store, created lazily by getInstance and held
 * in the static instance field. Reads go straight to the file. Every write opens an editor and
 * calls apply, which updates memory at once and saves to disk in the background. remove, putInt
 * and putLong forward to the numbered writers, while getObject and putObject keep objects as JSON
 * strings under a key.
 */
package app.settings.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.util.StringUtils;

public final class MivarenPrefs implements LongStore {

    public SharedPreferences prefs;
    /** The same preferences as prefs, under the name that the monitor-mode callers read. */
    public SharedPreferences preferences;
    /**
     * Set on the first getInstance call; assigning it directly changes the store that every later
     * caller gets.
     */
    public static MivarenPrefs instance;

    public MivarenPrefs(final SharedPreferences prefs) {
        this.prefs = prefs;
        this.preferences = prefs;
    }

    /**
     * The store is created on the first call from the "mivaren" file, and later calls ignore c.
     * Callers cast the result to MivarenPrefs.
     */
    public static LongStore getInstance(Context c) {
        if (instance == null) {
            final SharedPreferences p = c.getSharedPreferences("mivaren", Context.MODE_PRIVATE);
            instance = new MivarenPrefs(p);
        }
        return instance;
    }

    //
    // Proxies
    //

    public boolean contains(final String key) { return prefs.contains(key); }

    public boolean getBoolean(final String key, final boolean defaultVal) { return prefs.getBoolean(key, defaultVal); }

    /**
     * Returns null, not an empty string, when the key is absent.
     */
    public String getString(final String key) { return prefs.getString(key, null); }

    public void putInt3(final String key, final int i) {
        prefs.edit().putInt(key, i).apply();
    }

    public void putString3(final String key, final String s) {
        prefs.edit().putString(key, s).apply();
    }

    public void remove3(final String key) {
        prefs.edit().remove(key).apply();
    }

    /**
     * remove, putInt and putLong forward to remove3, putInt3 and putLong2, so either name writes
     * the same key in the same way.
     */
    public void remove(final String key) {
        remove3(key);
    }

    public void putInt(final String key, final int i) {
        putInt3(key, i);
    }

    public void putLong(final String key, final long l) {
        putLong2(key, l);
    }

    //
    // Helpers
    //

    public <M> M getObject(final String keyName, Class<M> mClass) {
        // A missing key gives null here, and Gson turns a null string into a null result rather
        // than throwing.
        final String classAsString = prefs.getString(keyName, null);
        final GsonBuilder gsonBuilder = new GsonBuilder();
        // Example: a field named lastName is read from the JSON key last_name.
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        final Gson gson = gsonBuilder.create();
        final M obj = gson.fromJson(classAsString, mClass);
        return obj;
    }

    public void putObject(final String keyName, final Object o) {

        // Serialised by StringUtils.toJson, not by the Gson built in getObject, so the two must
        // agree on field naming for a round trip to work.
        final String objectAsString = StringUtils.toJson(o);
        prefs.edit().putString(keyName, objectAsString).apply();
    }

    @Override
    public long getNextUpdateNotification() {
        // -1 means no time has been stored yet.
        return prefs.getLong("keyNextUpdateNotification", -1);
    }

    @Override
    public void putLong2(final String key, final long l) {
        prefs.edit().putLong(key, l).apply();
    }
}
