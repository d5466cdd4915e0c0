/*
 * Reads boolean and string entries from the app's own manifest meta-data, fetching the package
 * info with GET_META_DATA on each call. A missing bundle yields the caller's default or null. A
 * failed package lookup becomes an IllegalStateException, and any other failure becomes a
 * RuntimeException wrapping the cause.
 */
package app.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class AppMetaData {
    public static boolean getBooleanMetaData(Context ctx, String key, boolean defaultValue) {
        try {
            ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(
                    ctx.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data entries, which is why both
            // methods check it before reading.
            Bundle metaData = ai.metaData;
            if (metaData != null) {
                return metaData.getBoolean(key, defaultValue);
            } else
                return defaultValue;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Failed to read package info missing");
        } catch (Exception ex) {
            throw new RuntimeException("Package manager has died", ex);
        }

    }

    public static String getStringMetaData(Context ctx, String key) {
        try {
            ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(
                    ctx.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            if (metaData != null) {
                // Bundle.getString returns null when the key is absent or holds a non-string
                // value.
                return metaData.getString(key);
            } else
                return null;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Failed to read package info missing");
        } catch (Exception ex) {
            throw new RuntimeException("Package manager has died", ex);
        }

    }
}
