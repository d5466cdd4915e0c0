/*
 * Completes a registration request. If the returned account matches the session, or no account is
 * set yet, it fills the session with the credentials and reports success. Otherwise it reports an
 * already-logged-in error.
 */
package app.service;

import app.api.ApiError;
import app.api.TaskCallback;
import app.util.StringUtils;
import com.talvolia.datamodel.Authentication;
import com.talvolia.network.tl.body.RegisterRequest;

public final class RegisterCallback implements TaskCallback {
    public final AuthService authService;
    public final TaskCallback callback;
    public final RegisterRequest request;
    public final String token;
    public final String displayName;
    public final String email;

    public RegisterCallback(AuthService authService, TaskCallback callback, RegisterRequest request, String token, String displayName, String email) {
        this.authService = authService;
        this.callback = callback;
        this.request = request;
        this.token = token;
        this.displayName = displayName;
        this.email = email;
    }

    @Override
    public final void onSuccess(Object t) {
        Authentication auth = (Authentication) t;
        int id = auth.getId();
        long currentId = this.authService.session.getConsumerId();
        // The session is accepted when no consumer id is stored (zero or less) or it equals the
        // returned id. For example, stored 42 and returned 42 passes, while stored 42 and returned
        // 43 fails.
        if (currentId <= 0 || ((long) id) == currentId) {
            this.authService.session.setUsername(this.request.getUser());
            // The stored password is the token given to this callback.
            this.authService.session.setPassword(this.token);
            this.authService.session.setConsumerId(id);
            this.authService.session.setAccessToken(auth.getToken());
            // First and last name are overwritten only when they are non-empty.
            if (!StringUtils.isEmpty(this.displayName)) {
                this.authService.session.setFirstName(this.displayName);
            }
            if (!StringUtils.isEmpty(this.email)) {
                this.authService.session.setLastName(this.email);
            }
            this.callback.onSuccess(auth);
            return;
        }
        // The session is left untouched when the ids differ.
        this.callback.onFailure(new ApiError(AuthService.ErrorCode.__alreadyLoggedIn__.getCode(), "Already logged in"));
    }

    @Override
    public final void onFailure(ApiError error) {
        this.callback.onFailure(error);
    }
}
