/*
 * Runnable that makes a view's whole hit rectangle forward its touches to an image button, so a
 * tap anywhere in that view reaches the smaller button.
 */
package app.ui2;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.ImageButton;

public final class ImageButtonTouchArea implements Runnable {
    public final ImageButton button;

    public final View view;

    public ImageButtonTouchArea(View view, ImageButton button) {
        this.view = view;
        this.button = button;
    }

    @Override
    public void run() {
        Rect delegateArea = new Rect();
        // The bounds are read when run executes, so the result depends on the view having been
        // laid out by then.
        view.getHitRect(delegateArea);
        TouchDelegate touchDelegate = new TouchDelegate(delegateArea, button);
        view.setTouchDelegate(touchDelegate);
    }
}
