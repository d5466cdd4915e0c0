/*
 * Receives the outcome of a phone save request and updates the AddPhoneActivity through
 * runIfActive. On failure it stops the button's loading state, clears the activity's finishing
 * flag and shows an error. On success it does the same reset, returns the change to the caller in
 * a RESULT_OK intent and then calls onLayoutReady.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;

import com.talvolia.activities.AddPhoneActivity;

import app.service.OrganizationService;
import app.map.delegate.MapPointUtils;
import app.parcel.PhoneExtra;

public final class AddPhoneSaveListener
        implements OrganizationService.ResultCallback {
    public final AddPhoneActivity activity;

    public AddPhoneSaveListener(final AddPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(final String error) {
        this.activity.runIfActive(new Runnable() {
            @Override
            public void run() {
                AddPhoneSaveListener.this.activity.actionButton.hideLoading();
                // Clearing finishing lets the screen react again, because PhoneInfoClickReceiver
                // ignores broadcasts while it is true.
                AddPhoneSaveListener.this.activity.finishing = false;
                MapPointUtils.showError(AddPhoneSaveListener.this.activity.getApplicationContext());
            }
        });
    }

    @Override
    public void onSuccess() {
        this.activity.runIfActive(new Runnable() {
            @Override
            public void run() {
                AddPhoneSaveListener.this.activity.actionButton.hideLoading();
                AddPhoneSaveListener.this.activity.finishing = false;
                final Intent result = new Intent();
                // An edit of an existing phone reports the replaced entry under KEY_PHONE_DELETED
                // as well as the new one under KEY_PHONE_ADDED; a new phone has no originalPhone
                // and reports only the addition.
                if (AddPhoneSaveListener.this.activity.originalPhone != null) {
                    final PhoneExtra oldPhone = new PhoneExtra(AddPhoneSaveListener.this.activity.originalPhone);
                    result.putExtra("KEY_PHONE_DELETED", oldPhone);
                }
                final PhoneExtra phone = new PhoneExtra(AddPhoneSaveListener.this.activity.phone);
                result.putExtra("KEY_PHONE_ADDED", phone);
                AddPhoneSaveListener.this.activity.setResult(Activity.RESULT_OK, result);
                AddPhoneSaveListener.this.activity.onLayoutReady();
            }
        });
    }
}
