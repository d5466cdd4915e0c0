/*
 * REPLACEMENT for ChatKit's RoundedImageView (the library is not served here): an image whose
 * corners are rounded by the radii it is given.
 */
package com.stfalcon.chatkit.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class RoundedImageView extends AppCompatImageView {
    /** Top-left, top-right, bottom-right and bottom-left radii in pixels. */
    public final float[] radii = new float[4];
    private final Path clip = new Path();

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the corners from dimension resources; 0 leaves a corner square. */
    public void c(int topLeft, int topRight, int bottomRight, int bottomLeft) {
        int[] ids = {topLeft, topRight, bottomRight, bottomLeft};
        for (int i = 0; i < 4; i++) {
            radii[i] = ids[i] == 0 ? 0 : getResources().getDimension(ids[i]);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clip.reset();
        clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), new float[]{
                radii[0], radii[0], radii[1], radii[1], radii[2], radii[2], radii[3], radii[3]}, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
