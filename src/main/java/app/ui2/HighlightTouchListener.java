/*
 * Gives a pressed look to a view by painting its background with the theme's primary color when a
 * touch goes down and with the secondary color when the touch lifts or is cancelled.
 */
package app.ui2;

import android.view.MotionEvent;
import android.view.View;

import app.service.ThemeManager;

public final class HighlightTouchListener implements View.OnTouchListener {

    // -------------------------------------------------------------------------
    // Stored fields
    // -------------------------------------------------------------------------

    public final ThemeManager theme;

    // -------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------

    public HighlightTouchListener(ThemeManager theme) {
        this.theme = theme;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            v.setBackgroundColor(theme.primaryColor);
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            v.setBackgroundColor(theme.secondaryColor);
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling, including
        // its click listener, still runs; moves and other actions leave the color unchanged.
        return false;
    }
}
