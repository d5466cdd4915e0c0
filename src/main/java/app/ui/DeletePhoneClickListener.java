/*
 * Confirms deletion of the phone being edited. It marks the AddPhoneActivity as busy, shows
 * loading on the delete button and asks the organization service to delete originalPhone, with
 * PhoneDeleteListener handling the outcome.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.talvolia.activities.AddPhoneActivity;

import app.service.OrganizationService;

public final class DeletePhoneClickListener implements DialogInterface.OnClickListener {
    public final AddPhoneActivity activity;

    public DeletePhoneClickListener(final AddPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface paramDialogInterface, final int paramInt) {
        final Context context = this.activity.getApplicationContext();
        if (context == null) {
            return;
        }
        final OrganizationService service = this.activity.getScheduleService();
        if (service == null) {
            return;
        }
        // Set before the request, so info-row clicks are ignored until PhoneDeleteListener clears
        // the flag; a missing context or service returns before this, leaving the screen usable.
        this.activity.finishing = true;
        this.activity.deleteButton.showLoading();
        service.deleteIdentityPhone(this.activity.originalPhone, new PhoneDeleteListener(this.activity));
    }
}
