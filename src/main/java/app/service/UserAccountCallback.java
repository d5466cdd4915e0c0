package app.service;

import app.api.ApiError;
import app.api.TaskCallback;
import app.core.UserSession;
import app.util.StringUtils;
import com.talvolia.datamodel.UserAccount;

/**
 * Copies account fields into the session, then reports success.
 */
public final class UserAccountCallback implements TaskCallback<UserAccount> {
    public final AuthService owner;
    public final TaskCallback callback;

    @Override
    public final void onSuccess(UserAccount result) {
        String firstName = result.getFirstName();
        String lastName = result.getLastName();
        // Empty names are not written, so a blank server value keeps the stored name.
        if (!StringUtils.isEmpty(firstName)) {
            this.owner.session.setFirstName(firstName);
        }
        if (!StringUtils.isEmpty(lastName)) {
            this.owner.session.setLastName(lastName);
        }

        UserSession service = this.owner.session;
        boolean isCustomer = result.isCustomer();
        // The stored flag and the in-memory field change together under the session lock, so code
        // synchronized on the session never sees them differ.
        synchronized(service) {
            service.store.putBoolean("a_cdb", isCustomer);
            service.isCustomer = isCustomer;
        }

        UserSession service2 = this.owner.session;
        boolean sdkMonitoring = result.isSdkMonitoring();
        synchronized(service2) {
            service2.store.putBoolean("a_mno", sdkMonitoring);
            service2.monitorDrive = sdkMonitoring;
        }

        // The caller is told only after every session field is set.
        callback.onSuccess(result);
    }

    public UserAccountCallback(AuthService service, TaskCallback callback) {
        this.owner = service;
        this.callback = callback;
    }

    @Override
    public final void onError(ApiError error) {
        callback.onError(error);
    }
}
