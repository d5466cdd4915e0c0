package app.ui2;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.CheckBox;

// Lets the whole row layout forward its touches to the check box.
public final class ExpandTouchArea implements Runnable {
    public final View mLayout;
    public final CheckBox mCheckButton;

    public ExpandTouchArea(final View layout, final CheckBox checkBox) {
        this.mLayout = layout;
        this.mCheckButton = checkBox;
    }

    /**
     * Runs from a post, after layout, so the row's width and height are its measured size rather
     * than zero.
     */
    @Override
    public final void run() {
        final Rect bounds = new Rect();
        bounds.set(0, 0, mLayout.getWidth(), mLayout.getHeight());
        mLayout.setTouchDelegate(new TouchDelegate(bounds, mCheckButton));
    }
}
