/*
 * Runnable that sets the status toolbar header to the given text, or to the Status string when the
 * text is empty. It does nothing if the toolbar is null.
 */
package app.ui;

import com.aware360.iDriveAware.R;
import com.talvolia.activities.StatusActivity;

public final class StatusTextUpdater implements Runnable {
    public final StatusActivity activity;
    public final String text;

    public StatusTextUpdater(StatusActivity statusActivity, String str) {
        this.activity = statusActivity;
        this.text = str;
    }

    @Override
    public void run() {
        if (this.activity.toolbar != null) {
            // text must not be null, because isEmpty is called on it.
            this.activity.toolbar.setHeaderText(this.text.isEmpty() ? this.activity.getResources().getString(R.string.Status) : this.text);
        }
    }
}
