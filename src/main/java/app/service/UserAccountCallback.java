/*
 * Handles a fetched UserAccount in one of two modes set by the constructor. With an AuthService,
 * success copies non-empty first and last names into the session and stores the customer and SDK
 * monitoring flags both in the session store and in its fields. It then passes the account to the
 * TaskCallback. Errors go to that TaskCallback.
 */
package app.service;

import app.api.ApiError;
import app.api.TaskCallback;
import app.util.StringUtils;
import com.talvolia.datamodel.UserAccount;

/**
 * Copies account fields into the session, then reports success. Built around an IdentityListener
 * instead (as loadIdentity does for the inner callback), it reports only success or failure; the
 * fetched UserAccount is not passed on, and the listener may be null.
 */
public final class UserAccountCallback implements TaskCallback<UserAccount> {
    public final AuthService owner;
    public final TaskCallback callback;
    public final AccountManager.IdentityListener listener;

    @Override
    public final void onSuccess(UserAccount result) {
        // owner is null only in listener mode, so this branch never touches the session.
        if (owner == null) {
            if (listener != null) {
                listener.onSuccess();
            }
            return;
        }
        String firstName = result.getFirstName();
        String lastName = result.getLastName();
        // Empty names are skipped, so a blank server value does not replace a name already in the
        // session.
        if (!StringUtils.isEmpty(firstName)) {
            this.owner.session.setFirstName(firstName);
        }
        if (!StringUtils.isEmpty(lastName)) {
            this.owner.session.setLastName(lastName);
        }

        app.core.AccountManager service = this.owner.session;
        boolean isCustomer = result.isCustomer();
        // Each flag is written to the store and to the field under one lock on the session, so
        // code synchronized on the session sees both change together.
        synchronized(service) {
            service.store.putBoolean2("a_cdb", isCustomer);
            service.isCustomer = isCustomer;
        }

        app.core.AccountManager service2 = this.owner.session;
        boolean sdkMonitoring = result.isSdkMonitoring();
        synchronized(service2) {
            service2.store.putBoolean2("a_mno", sdkMonitoring);
            service2.monitorDrive = sdkMonitoring;
        }

        callback.onSuccess(result);
    }

    public UserAccountCallback(AuthService service, TaskCallback callback) {
        this.owner = service;
        this.callback = callback;
        this.listener = null;
    }

    public UserAccountCallback(AccountManager.IdentityListener callback) {
        this.owner = null;
        this.callback = null;
        this.listener = callback;
    }

    @Override
    public final void onError(ApiError error) {
        if (owner == null) {
            if (listener != null) {
                listener.onFailure(error);
            }
            return;
        }
        callback.onError(error);
    }
}
