/*
 * Callback for an identity update. On success it copies each non-empty value held by the
 * IdentityUpdateCallback into the owner's session and then passes the result on; empty values
 * leave the matching session field unchanged. On failure the error goes straight to the wrapped
 * callback and the session is not touched.
 */
package app.service;

import app.api.ApiError;
import app.api.TaskCallback;
import app.util.StringUtils;

public final class LoginResultCallback implements TaskCallback<Object> {
    public final IdentityUpdateCallback val$update;

    @Override
    public final void onFailure(ApiError apiError) {
        this.val$update.callback.onFailure(apiError);
    }

    @Override
    public final void onSuccess(Object obj) {
        if (!StringUtils.isEmpty(this.val$update.firstName)) {
            this.val$update.owner.session.setFirstName(this.val$update.firstName);
        }
        if (!StringUtils.isEmpty(this.val$update.lastName)) {
            this.val$update.owner.session.setLastName(this.val$update.lastName);
        }
        if (!StringUtils.isEmpty(this.val$update.language)) {
            this.val$update.owner.session.setLanguage(this.val$update.language);
        }
        if (!StringUtils.isEmpty(this.val$update.username)) {
            this.val$update.owner.session.setUsername(this.val$update.username);
        }
        if (!StringUtils.isEmpty(this.val$update.password)) {
            this.val$update.owner.session.setPassword(this.val$update.password);
        }
        // The session is written before the caller hears of success, so the caller already reads
        // the new values.
        this.val$update.callback.onSuccess(obj);
    }

    public LoginResultCallback(IdentityUpdateCallback identityUpdateCallback) {
        this.val$update = identityUpdateCallback;
    }
}
