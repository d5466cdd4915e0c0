package compat;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Resource and permission look-ups that work the same on every API level (through
 * ContextCompat): colours and drawables by id, and whether a runtime permission is granted.
 */
public final class DrawableLoader {
    private DrawableLoader() {
    }

    /** The colour of a colour resource, in the context's theme. */
    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static int loadColor(Context context, int colorRes) {
        return getColor(context, colorRes);
    }

    /** The drawable of a resource id (a drawable or a colour), or null when there is none. */
    public static Drawable getDrawable(Context context, int drawableRes) {
        return ContextCompat.getDrawable(context, drawableRes);
    }

    public static Drawable load(Context context, int drawableRes) {
        return getDrawable(context, drawableRes);
    }

    /**
     * Loads an icon only to check it: throws Resources.NotFoundException when the id names no
     * drawable, so a caller can fall back to a notification without an icon.
     */
    public static void validateIcon(Context context, int iconRes) {
        if (getDrawable(context, iconRes) == null) {
            throw new android.content.res.Resources.NotFoundException("icon " + iconRes);
        }
    }

    /** PackageManager.PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1) for this app. */
    public static int checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    public static int checkPermission(Context context, String permission) {
        return checkSelfPermission(context, permission);
    }
}
