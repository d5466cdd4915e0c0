/*
 * Handles the reply to an identity extra-fields request, caching the page in the account settings
 * and then telling the optional listener.
 */
package app.service;

import app.api.ApiError;
import app.api.TaskCallback;
import app.settings.store.MivarenPrefs;
import com.talvolia.datamodel.PageIdentityExtraField;

public final class IdentityExtraFieldsCallback implements TaskCallback {
    public final AccountManager accountManager;
    public final AccountManager.AccountListener listener;

    public IdentityExtraFieldsCallback(AccountManager accountManager, AccountManager.AccountListener listener) {
        this.accountManager = accountManager;
        this.listener = listener;
    }

    @Override
    public final void onSuccess(Object t) {
        PageIdentityExtraField pageExtraFields = (PageIdentityExtraField) t;
        // The page is written only when it is non-null and has at least one result. A null or
        // empty reply keeps the previously stored fields.
        if (pageExtraFields != null && pageExtraFields.getResults().size() > 0) {
            ((MivarenPrefs) this.accountManager.settings).putObject("keyIdentityExtraFields", pageExtraFields);
        }
        // The listener gets success even when nothing was stored.
        if (this.listener != null) {
            this.listener.onSuccess();
        }
    }

    @Override
    public final void onFailure(ApiError error) {
        if (this.listener != null) {
            this.listener.onFailure(error.toString());
        }
    }
}
