/*
 * Receives the integer entered in a dialog, shows it in the movement count row and schedules a
 * refresh of the activity.
 */
package app.ui;

import com.talvolia.activities.CollectorActivity;

import app.core.Dialogs2;

public final class CollectorValueListener implements Dialogs2.IntCallback {
    public final CollectorActivity activity;


    public CollectorValueListener(CollectorActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onIntEntered(int value) {
        activity.movementCountRow.showBodyText(String.valueOf(value));
        CollectorActivity.scheduleRefresh(activity);
    }
}
