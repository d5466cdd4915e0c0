/*
 * Tints a drawable with one colour or with a colour state list. mutate comes first so the tint
 * does not spread to other drawables that share the same state, and callers must use the returned
 * wrapper.
 */
package app.core;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

public final class DrawableTint {
    public static Drawable tint(Drawable drawable, int color) {
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }

    public static Drawable tintList(Drawable drawable, ColorStateList colorStateList) {
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTintList(wrapped, colorStateList);
        return wrapped;
    }
}
