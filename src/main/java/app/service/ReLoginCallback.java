/*
 * Completes a silent re-login: a returned token replaces the stored access token, and the caller
 * is told of success with no value.
 */
package app.service;

import app.api.ApiError;
import app.api.TaskCallback;
import com.talvolia.datamodel.Authentication;

public final class ReLoginCallback implements TaskCallback<Authentication> {
    public final TaskCallback val$callback;
    public final AuthService val$loginService;

    @Override
    public final void onSuccess(Authentication authentication) {
        this.val$loginService.session.setAccessToken(authentication.getToken());
        this.val$callback.onSuccess(null);
    }

    @Override
    public final void onFailure(ApiError apiError) {
        // Only 400 and 401 fail the caller; any other error code, such as 500, is reported as
        // success and the old token stays.
        int i = apiError.code;
        if (i == 400 || i == 401) {
            this.val$callback.onFailure(apiError);
        } else {
            this.val$callback.onSuccess(null);
        }
    }

    public ReLoginCallback(AuthService authService, TaskCallback taskCallback) {
        this.val$loginService = authService;
        this.val$callback = taskCallback;
    }
}
