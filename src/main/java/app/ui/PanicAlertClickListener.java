/*
 * Runs when the user confirms the panic dialog. It sends a PANIC alert through
 * FleetManager.SendAlert, with a result callback wrapped in AlertSendListener. Success shows the
 * confirmation dialog's own title with the alert_sent text. Failure shows an error dialog with
 * alert_sent_error. Both dialogs are posted through runIfActive and have buttons with no action.
 */
package app.ui;

import android.content.DialogInterface;

import com.aware360.iDriveAware.R;
import com.talvolia.activities.StatusActivity;
import com.mivaren.context.Diag;
import com.mivaren.context.FleetManager;

import java.util.Objects;

import app.core.Dialogs;
import app.service.AlertSendListener;
import app.service.OrganizationService;

public final class PanicAlertClickListener implements DialogInterface.OnClickListener {
    public final StatusActivity activity;
    /**
     * Title of the confirmation dialog, reused as the heading of the success message.
     */
    public final String title;

    public PanicAlertClickListener(StatusActivity activity, String str) {
        this.activity = activity;
        this.title = str;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The service is fetched only for the null check further down. A null service throws
        // NullPointerException before any alert goes out.
        OrganizationService scheduleService = this.activity.getScheduleService();
        OrganizationService.ResultCallback listener = new OrganizationService.ResultCallback() {
            @Override
            public void onSuccess() {
                StatusActivity statusActivity = PanicAlertClickListener.this.activity;
                statusActivity.runIfActive(new Runnable() {
                    @Override
                    public void run() {
                        StatusActivity statusActivity2 = PanicAlertClickListener.this.activity;
                        // The OK listener is empty, so the button has no effect beyond whatever
                        // Dialogs.showMessageDialog does.
                        Dialogs.showMessageDialog(statusActivity2, PanicAlertClickListener.this.title, statusActivity2.getResources().getString(R.string.alert_sent), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(String str) {
                StatusActivity statusActivity = PanicAlertClickListener.this.activity;
                statusActivity.runIfActive(new Runnable() {
                    @Override
                    public void run() {
                        StatusActivity statusActivity2 = PanicAlertClickListener.this.activity;
                        // The failure text passed to onFailure is not shown; the user always sees
                        // the fixed alert_sent_error string.
                        Dialogs.showMessageDialog(statusActivity2, statusActivity2.getResources().getString(R.string.error), PanicAlertClickListener.this.activity.getResources().getString(R.string.alert_sent_error), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        });
                    }
                });
            }
        };
        Objects.requireNonNull(scheduleService);
        Diag.i("OrganizationService", "Send Alert...");
        // Both the alert type and the message are "PANIC". The anonymous callback reaches the
        // sender only wrapped in an AlertSendListener.
        FleetManager.SendAlert("PANIC", "PANIC", new AlertSendListener(listener));
    }
}
