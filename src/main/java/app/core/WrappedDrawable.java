/*
 * Drawable that passes drawing, alpha, colour filter and bounds to an inner drawable, and reports
 * that drawable's current bounds as its own intrinsic size. With a null inner drawable it draws
 * nothing, reports a size of 0 and returns UNKNOWN opacity.
 */
package app.core;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public final class WrappedDrawable extends Drawable {
    public final Drawable wrapped;

    public WrappedDrawable(Drawable drawable) {
        this.wrapped = drawable;
    }

    @Override // android.graphics.drawable.Drawable
    public final void draw(Canvas canvas) {
        Drawable drawable = this.wrapped;
        if (drawable != null) {
            drawable.draw(canvas);
        }
    }

    @Override // android.graphics.drawable.Drawable
    public final int getIntrinsicHeight() {
        Drawable drawable = this.wrapped;
        if (drawable != null) {
            return drawable.getBounds().height();
        }
        return 0;
    }

    @Override // android.graphics.drawable.Drawable
    public final int getIntrinsicWidth() {
        Drawable drawable = this.wrapped;
        if (drawable != null) {
            return drawable.getBounds().width();
        }
        return 0;
    }

    @Override // android.graphics.drawable.Drawable
    public final int getOpacity() {
        Drawable drawable = this.wrapped;
        if (drawable != null) {
            return drawable.getOpacity();
        }
        return PixelFormat.UNKNOWN;
    }

    @Override // android.graphics.drawable.Drawable
    public final void setAlpha(int alpha) {
        Drawable drawable = this.wrapped;
        if (drawable != null) {
            drawable.setAlpha(alpha);
        }
    }

    @Override // android.graphics.drawable.Drawable
    public final void setBounds(int left, int top, int right, int bottom) {
        // super.setBounds keeps the wrapper's own bounds in step, so getBounds on the wrapper
        // returns the same rectangle. The inner drawable gets that rectangle too, so its draw
        // lands where the wrapper was placed.
        super.setBounds(left, top, right, bottom);
        Drawable drawable = this.wrapped;
        if (drawable != null) {
            drawable.setBounds(left, top, right, bottom);
        }
    }

    @Override // android.graphics.drawable.Drawable
    public final void setColorFilter(ColorFilter colorFilter) {
        Drawable drawable = this.wrapped;
        if (drawable != null) {
            drawable.setColorFilter(colorFilter);
        }
    }
}
