/*
 * Chains a phone-identity update after an earlier OrganizationService step. When that step
 * succeeds, the stored phone's number, type, label and primary flag are sent through
 * FleetManager.SetMyIdentityPhone. That call's success or failure is then passed to the optional
 * ResultCallback.
 */
package app.service;

import com.talvolia.datamodel.BWPhone;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.FleetManager;

public final class PhoneIdentityUpdater implements OrganizationService.ResultCallback {
    public final BWPhone phone;
    public final OrganizationService.ResultCallback callback;

    public PhoneIdentityUpdater(BWPhone phone, OrganizationService.ResultCallback callback) {
        this.phone = phone;
        this.callback = callback;
    }

    @Override
    public void onSuccess() {
        // Runs only after the earlier step succeeds, so a failure there means the phone is never
        // sent.
        FleetManager.SetMyIdentityPhone(phone.getPhone(), phone.getType(),
                phone.getLabel(), phone.isPrimary(),
                new CompletionListener() {
            @Override
            public void OnSuccess() {
                if (callback != null)
                    callback.onSuccess();
            }

            @Override
            public void OnFail(int i, String errorMessage) {
                // The numeric error code from FleetManager is dropped, and only the message
                // reaches the callback.
                if (callback != null)
                    callback.onFailure(errorMessage);
            }
        });
    }

    @Override
    public void onFailure(String errorMessage) {
        // Passes on the earlier step's failure without trying the phone update.
        if (callback != null)
            callback.onFailure(errorMessage);
    }
}
