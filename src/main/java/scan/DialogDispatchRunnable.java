package scan;

import com.aware360.iDriveAware.R;
import com.talvolia.activities.VehicleClassActivity;

import app.core.Dialogs;
import app.ui.ActionClickListener;

/**
 * Closes the vehicle class screen's progress dialog once its vehicles query has ended. Kind 1 (the
 * query failed) then shows an error whose OK leaves the screen (ActionClickListener's default
 * kind); any other kind only closes the dialog.
 */
public final class DialogDispatchRunnable implements Runnable {
    public final VehicleClassActivity.Listener listener;
    public final androidx.appcompat.app.AlertDialog dialog;
    public final int kind;

    public DialogDispatchRunnable(VehicleClassActivity.Listener listener, androidx.appcompat.app.AlertDialog dialog, int kind) {
        this.listener = listener;
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void run() {
        dialog.dismiss();
        if (kind == 1) {
            VehicleClassActivity activity = listener.outerActivity;
            Dialogs.showMessageDialog(activity, activity.getString(R.string.error),
                    activity.getString(R.string.something_went_wrong), new ActionClickListener(listener, 2));
        }
    }
}
