/*
 * Listens for info-item click broadcasts on the status screen. When the click id is 1, it asks the
 * user to confirm a panic alert. Yes passes to PanicAlertClickListener with the same title, and No
 * goes to NoopDialogListener.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.aware360.iDriveAware.R;
import com.talvolia.activities.StatusActivity;

import app.core.Dialogs;

public final class InfoItemClickReceiver extends BroadcastReceiver {
    public final StatusActivity activity;

    public InfoItemClickReceiver(StatusActivity statusActivity) {
        this.activity = statusActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras;
        // A broadcast with no intent or no extras is dropped.
        if (intent == null || (extras = intent.getExtras()) == null) {
            return;
        }
        // Bundle.getInt returns 0 for a missing key, so a broadcast without the click id never
        // opens the dialog.
        if (extras.getInt("InfoItemTextFragmentExtraClickId") == 1) {
            StatusActivity statusActivity = this.activity;
            String string = statusActivity.getResources().getString(R.string.alert_title);
            Dialogs.showYesNoDialog(statusActivity, string, statusActivity.getResources().getString(R.string.alert_msg), new PanicAlertClickListener(statusActivity, string), new NoopDialogListener());
        }
    }
}
