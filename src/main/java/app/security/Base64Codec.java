package app.security;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64 (no line breaks) of the values that the preference stores keep as text: byte arrays and
 * UTF-8 strings. Decoding text that is no Base64 gives null.
 */
public final class Base64Codec {
    private Base64Codec() {
    }

    public static String encode(byte[] bytes) {
        return bytes == null ? null : Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static String encodeString(String s) {
        return s == null ? null : encode(s.getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] decodeBytes(String base64) {
        if (base64 == null) {
            return null;
        }
        try {
            return Base64.decode(base64, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static String decodeString(String base64) {
        byte[] bytes = decodeBytes(base64);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }
}
