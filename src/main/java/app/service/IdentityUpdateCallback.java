package app.service;

import app.api.ApiError;
import app.api.TaskCallback;
import com.talvolia.datamodel.Authentication;
import com.talvolia.network.tl.body.PutMyIdentityRequest;

/**
 * Runs after an Authentication result arrives, then sends the identity changes to the server: a new
 * username, password and language, each null to keep the stored one.
 */
public final class IdentityUpdateCallback implements TaskCallback<Authentication> {
    public final AuthService owner;
    public final String firstName;
    public final String lastName;
    public final String email;
    public final String username;
    public final String password;
    public final String accountId;
    public final String language;
    public final TaskCallback callback;

    public final String middleName;

    @Override
    public final void onSuccess(Authentication result) {
        // The Authentication result is not read; the names and middleName stay null, so the server
        // keeps them.
        PutMyIdentityRequest request = new PutMyIdentityRequest(firstName, lastName, middleName, email, username);
        // The new password goes with the new username, so that the next login takes them both.
        request.setPassword(password);
        owner.networkClient.updateMyIdentity(request, new LoginResultCallback(this));
    }

    public IdentityUpdateCallback(AuthService service, String username, String password, String accountId, String language, TaskCallback callback) {
        this.owner = service;
        this.firstName = null;
        this.lastName = null;
        this.middleName = null;
        this.email = null;
        this.username = username;
        this.password = password;
        this.accountId = accountId;
        this.language = language;
        this.callback = callback;
    }

    @Override
    public final void onError(ApiError error) {
        // Errors are passed straight to the caller's callback.
        callback.onError(error);
    }
}
