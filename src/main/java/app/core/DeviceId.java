/*
 * Turns the Android ID into a name-based UUID once and caches it, so the same device gives the
 * same UUID. A random UUID is used only when UTF-8 is reported unsupported.
 */
package app.core;

import android.content.Context;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public final class DeviceId {
    public static UUID uuid;

    public static void init(Context context) {
        if (uuid != null) {
            return;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        try {
            uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
        } catch (UnsupportedEncodingException e) {
            uuid = UUID.randomUUID();
            e.getStackTrace().toString();
        }
    }
}
