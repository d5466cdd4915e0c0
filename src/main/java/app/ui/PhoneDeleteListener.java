/*
 * Receives the outcome of a phone deletion and updates the AddPhoneActivity through runIfActive.
 * Both outcomes stop the delete button's loading state and clear finishing. Failure then shows an
 * error. Success returns RESULT_OK with the removed phone under KEY_PHONE_DELETED and then calls
 * onLayoutReady.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;

import com.talvolia.activities.AddPhoneActivity;

import app.service.OrganizationService;
import app.map.delegate.MapPointUtils;
import app.parcel.PhoneExtra;

public final class PhoneDeleteListener
        implements OrganizationService.ResultCallback {
    public final AddPhoneActivity activity;

    public PhoneDeleteListener(final AddPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(final String error) {
        this.activity.runIfActive(new Runnable() {
            @Override
            public void run() {
                PhoneDeleteListener.this.activity.deleteButton.hideLoading();
                // Resetting finishing lets the info rows respond again, since
                // PhoneInfoClickReceiver ignores broadcasts while it is set.
                PhoneDeleteListener.this.activity.finishing = false;
                MapPointUtils.showError(PhoneDeleteListener.this.activity.getApplicationContext());
            }
        });
    }

    @Override
    public void onSuccess() {
        this.activity.runIfActive(new Runnable() {
            @Override
            public void run() {
                PhoneDeleteListener.this.activity.deleteButton.hideLoading();
                PhoneDeleteListener.this.activity.finishing = false;
                final Intent result = new Intent();
                if (PhoneDeleteListener.this.activity.originalPhone != null) {
                    final PhoneExtra oldPhone = new PhoneExtra(PhoneDeleteListener.this.activity.originalPhone);
                    result.putExtra("KEY_PHONE_DELETED", oldPhone);
                }
                // Unlike AddPhoneSaveListener, no KEY_PHONE_ADDED extra is added, so the caller
                // sees only a removal; with no originalPhone the result carries no phone at all.
                PhoneDeleteListener.this.activity.setResult(Activity.RESULT_OK, result);
                PhoneDeleteListener.this.activity.onLayoutReady();
            }
        });
    }
}
