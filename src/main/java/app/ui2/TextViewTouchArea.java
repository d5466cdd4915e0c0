/*
 * Runnable that makes a view's whole hit rectangle forward its touches to a text view, so a tap
 * anywhere in that view reaches the text view.
 */
package app.ui2;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.TextView;

public final class TextViewTouchArea implements Runnable {
    public final TextView textView;

    public final View view;

    public TextViewTouchArea(View view, TextView textView) {
        this.view = view;
        this.textView = textView;
    }

    @Override
    public void run() {
        Rect delegateArea = new Rect();
        // The bounds are read when run executes, so the result depends on the view having been
        // laid out by then.
        view.getHitRect(delegateArea);
        TouchDelegate touchDelegate = new TouchDelegate(delegateArea, textView);
        view.setTouchDelegate(touchDelegate);
    }
}
