package widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view cut to the circle that fits its bounds, over a filled circle of the background
 * colour (so a transparent image, such as initials, shows on a disc).
 */
public class RoundImageView extends AppCompatImageView {
    public final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path clipPath = new Path();

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(Color.TRANSPARENT);
    }

    public void setCircleBackgroundColor(int color) {
        circlePaint.setColor(color);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        canvas.drawCircle(cx, cy, radius, circlePaint);
        clipPath.reset();
        clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        int saved = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
    }
}
