/*
 * Forwards nearly every Drawable call to one wrapped drawable, so sizing, state, tint, alpha and
 * bounds all come from the child and a subclass overrides only what it changes. The wrapper
 * registers itself as the child's callback, so invalidation and animation scheduling requested by
 * the child are re-issued as the wrapper's own and reach whatever view hosts the wrapper. Most
 * overrides are final; draw, setState, setVisible and the two hotspot methods stay open for
 * subclasses. Tint and hotspot calls go through DrawableUtils rather than straight to the child.
 */
package app.drawable;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

import app.compat.DrawableUtils;

public class DrawableWrapper extends Drawable implements Drawable.Callback {
    /**
     * Every delegating method dereferences this field without a null check, so it must hold a
     * drawable before the wrapper is measured, drawn or styled.
     */
    public Drawable wrapped;

    /**
     * Takes over the drawable's callback slot, so the child reports invalidation and scheduling to
     * this wrapper rather than to any earlier host.
     */
    public DrawableWrapper(Drawable drawable) {
        if (wrapped != null) {
            wrapped.setCallback(null);
        }
        wrapped = drawable;
        if (drawable != null) {
            drawable.setCallback(this);
        }
    }

    @Override
    public final boolean isAutoMirrored() {
        return wrapped.isAutoMirrored();
    }

    @Override
    public final void setAutoMirrored(boolean mirrored) {
        wrapped.setAutoMirrored(mirrored);
    }

    @Override
    public void draw(Canvas canvas) {
        wrapped.draw(canvas);
    }

    @Override
    public final int getChangingConfigurations() {
        return wrapped.getChangingConfigurations();
    }

    @Override
    public final Drawable getCurrent() {
        return wrapped.getCurrent();
    }

    @Override
    public final int getIntrinsicHeight() {
        return wrapped.getIntrinsicHeight();
    }

    @Override
    public final int getIntrinsicWidth() {
        return wrapped.getIntrinsicWidth();
    }

    @Override
    public final int getMinimumHeight() {
        return wrapped.getMinimumHeight();
    }

    @Override
    public final int getMinimumWidth() {
        return wrapped.getMinimumWidth();
    }

    @Override
    public final int getOpacity() {
        return wrapped.getOpacity();
    }

    @Override
    public final boolean getPadding(Rect padding) {
        return wrapped.getPadding(padding);
    }

    @Override
    public final int[] getState() {
        return wrapped.getState();
    }

    @Override
    public final Region getTransparentRegion() {
        return wrapped.getTransparentRegion();
    }

    /**
     * The child's request becomes the wrapper's own invalidation, so the host view redraws the
     * wrapper and, through draw, the child.
     */
    @Override
    public final void invalidateDrawable(Drawable drawable) {
        invalidateSelf();
    }

    @Override
    public final boolean isStateful() {
        return wrapped.isStateful();
    }

    @Override
    public final void jumpToCurrentState() {
        wrapped.jumpToCurrentState();
    }

    /**
     * Keeps the child's bounds equal to the wrapper's; draw hands the canvas straight to the
     * child, which would otherwise paint in its old bounds.
     */
    @Override
    public final void onBoundsChange(Rect rect) {
        wrapped.setBounds(rect);
    }

    /**
     * Returns the child's answer, so the wrapper reports a level change only when the child says
     * its appearance changed.
     */
    @Override
    public final boolean onLevelChange(int level) {
        return wrapped.setLevel(level);
    }

    /**
     * Animation frames the child posts are scheduled through the wrapper's own callback; the
     * drawable argument is ignored here and in unscheduleDrawable.
     */
    @Override
    public final void scheduleDrawable(Drawable drawable, Runnable runnable, long l) {
        scheduleSelf(runnable, l);
    }

    @Override
    public final void setAlpha(int alpha) {
        wrapped.setAlpha(alpha);
    }

    @Override
    public final void setChangingConfigurations(int configs) {
        wrapped.setChangingConfigurations(configs);
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        wrapped.setColorFilter(colorFilter);
    }

    @Override
    public final void setDither(boolean dither) {
        wrapped.setDither(dither);
    }

    @Override
    public final void setFilterBitmap(boolean filterBitmap) {
        wrapped.setFilterBitmap(filterBitmap);
    }

    @Override
    public void setHotspot(float x, float y) {
        DrawableUtils.setHotspot(wrapped, x, y);
    }

    @Override
    public void setHotspotBounds(int left, int top, int right, int bottom) {
        DrawableUtils.setHotspotBounds(wrapped, left, top, right, bottom);
    }

    @Override
    public boolean setState(int[] state) {
        return wrapped.setState(state);
    }

    @Override
    public final void setTint(int tintColor) {
        DrawableUtils.setTint(wrapped, tintColor);
    }

    @Override
    public final void setTintList(ColorStateList tint) {
        DrawableUtils.setTintList(wrapped, tint);
    }

    @Override
    public final void setTintMode(PorterDuff.Mode tintMode) {
        DrawableUtils.setTintMode(wrapped, tintMode);
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        return super.setVisible(visible, restart) || wrapped.setVisible(visible, restart);
    }

    @Override
    public final void unscheduleDrawable(Drawable drawable, Runnable runnable) {
        unscheduleSelf(runnable);
    }
}
