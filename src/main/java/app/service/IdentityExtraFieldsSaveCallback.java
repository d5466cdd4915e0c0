/*
 * Runs after extra fields were sent for saving; on success it writes the same list locally as a
 * PageIdentityExtraField under "keyIdentityExtraFields", then notifies the optional listener.
 */
package app.service;

import app.api.ApiError;
import app.api.TaskCallback;
import app.settings.store.MivarenPrefs;
import com.talvolia.datamodel.PageIdentityExtraField;

import java.util.List;

public final class IdentityExtraFieldsSaveCallback implements TaskCallback<Object> {
    public final AccountManager accountManager;
    /**
     * The list that was sent, kept so that the server's reply object is not needed to update the
     * local copy.
     */
    public final List extraFields;
    public final AccountManager.AccountListener listener;

    public IdentityExtraFieldsSaveCallback(AccountManager accountManager, List extraFields, AccountManager.AccountListener listener) {
        this.accountManager = accountManager;
        this.extraFields = extraFields;
        this.listener = listener;
    }

    @Override
    public final void onSuccess(Object t) {
        // A null or empty list leaves the stored page unchanged, though the listener still hears
        // success.
        if (this.extraFields != null && this.extraFields.size() > 0) {
            PageIdentityExtraField pageExtraFields = new PageIdentityExtraField();
            pageExtraFields.setResults(this.extraFields);
            ((MivarenPrefs) this.accountManager.settings).putObject("keyIdentityExtraFields", pageExtraFields);
        }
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
