/*
 * Stores booleans, ints, strings and one string set in a SharedPreferences file, in one of two
 * modes fixed by the flag under "ec". When encoded is set, values go through Base64Codec and are
 * stored as strings, then decoded on read. Otherwise the plain SharedPreferences types are used.
 * The mode is saved on first construction and read back later, so data is read in the same mode it
 * was written. In encoded mode, booleans go through the int path as signed random numbers.
 */
package app.settings.store;

import android.content.SharedPreferences;

import java.math.BigInteger;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import app.util.StringUtils;
import app.security.Base64Codec;

public final class SecurePrefs {
    public static SecurePrefs instance;
    public static final Object LOCK = new Object();

    public SharedPreferences preferences;
    /**
     * Chooses between the encoded and plain branch of each method. The constructor loads it from
     * "ec", or decides it and saves it.
     */
    public boolean encoded;

    public SecurePrefs(final SharedPreferences preferences) {
        this.preferences = preferences;
        // Reusing the saved flag keeps old values readable. An int saved in plain mode would not
        // be found by the encoded getInt, which reads a string.
        if (preferences.contains("ec")) {
            encoded = preferences.getBoolean("ec", false);
        }
        else {  // First time: decide from the encoded class name whether to encrypt, and remember it.
            encoded = !StringUtils.isEmpty(Base64Codec.encodeString(SecurePrefs.class.getName()));
            preferences.edit().putBoolean("ec", encoded).apply();
        }
    }

    /**
     * When encoded, booleans are stored as signed ints: positive is true, negative is false, and
     * 0 (missing or undecodable) gives defaultVal.
     */
    public boolean getBoolean(final String key, final boolean defaultVal) {
        if (encoded) {
            // getInt returns 0 for a missing key, which falls through to defaultVal below.
            final int i = getInt(key);
            if (i > 0) return true;
            if (i < 0) return false;
            return defaultVal;
        }
        return preferences.getBoolean(key, defaultVal);
    }

    public int getInt(final String key) {
        if (encoded) {
            String e = preferences.getString(key, null);
            if (e == null) return 0;
            // A null result from the decoder is treated like a missing key.
            final byte[] basemore = Base64Codec.decodeBytes(e);
            if (basemore == null) return 0;
            // BigInteger reads the bytes as big-endian two's complement, reversing putInt2. For
            // example, 437 comes from the bytes 01 B5 and -437 from FE 4B. intValue keeps the low
            // 32 bits.
            final BigInteger bi = new BigInteger(basemore);
            return bi.intValue();
        }
        // In both modes, a stored 0 and a missing key both read as 0.
        return preferences.getInt(key, 0);
    }

    public String getString(final String key) {
        if (encoded) {
            final String base64 = preferences.getString(key, null);
            if (base64 == null) return null;
            final String s = Base64Codec.decodeString(base64);
            return s != null ? s : null;
        }
        return preferences.getString(key, null);
    }

    public void putBoolean2(final String key, final boolean b) {
        if (encoded) {
            final Random random = new Random();
            // Example: one write may store true as 437 and false as -437, and the next write a
            // different number, so only the sign carries the value.
            int i = random.nextInt(1000) + 1;    // non zero by definition.
            putInt2(key, b ? i : -i);
        }
        else {
            preferences.edit().putBoolean(key, b).apply();
        }
    }

    public void putInt2(final String key, final int _i) {
        // toByteArray gives the shortest two's-complement bytes, which getInt turns back into the
        // same int.
        final BigInteger bi = BigInteger.valueOf(_i);
        final byte[] basemore = bi.toByteArray();
        final String base64 = Base64Codec.encode(basemore);
        if (encoded) {
            preferences.edit().putString(key, base64).apply();
        }
        else {
            preferences.edit().putInt(key, _i).apply();
        }
    }

    public void putString2(final String key, final String s) {
        final String base64 = Base64Codec.encodeString(s);
        if (encoded) {
            preferences.edit().putString(key, base64).apply();
        }
        else {
            preferences.edit().putString(key, s).apply();
        }
    }

    /**
     * All sets go under the single key "a_abd". When encoded, each element is encoded
     * separately.
     */
    public void putStringSet2(final Set<String> s) {
        if (encoded) {
            // The encoded elements go into a new HashSet, so the caller's set is not changed.
            final Set<String> b = new HashSet<>();
            for (final String a : s) {
                final String e = Base64Codec.encodeString(a);
                b.add(e);
            }
            // Each call replaces the whole set under "a_abd" rather than adding to it.
            preferences.edit().putStringSet("a_abd", b).apply();
        }
        else {
            preferences.edit().putStringSet("a_abd", s).apply();
        }
    }

    /**
     * Works the same in both modes, since key names are never encoded.
     */
    public void remove2(final String key) {
        preferences.edit().remove(key).apply();
    }
}
