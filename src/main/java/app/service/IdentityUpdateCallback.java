package app.service;

import app.api.ApiError;
import app.api.TaskCallback;
import com.talvolia.datamodel.Authentication;
import com.talvolia.network.tl.body.PutMyIdentityRequest;

/**
 * Runs after an Authentication result arrives, then sends the stored identity fields to the server
 * under the owner's username.
 */
public final class IdentityUpdateCallback implements TaskCallback<Authentication> {
    public final AuthService owner;
    public final String firstName;
    public final String lastName;
    public final String email;
    public final String phone;
    public final TaskCallback callback;

    public final String middleName;

    @Override
    public final void onSuccess(Authentication result) {
        // The Authentication result is not read; middleName is always null here and phone is not
        // part of the request.
        PutMyIdentityRequest request = new PutMyIdentityRequest(firstName, lastName, middleName, email, owner.username);
        owner.networkClient.putMyIdentity(request, new LoginResultCallback(this));
    }

    public IdentityUpdateCallback(AuthService service, String firstName, String lastName, String email, String phone, TaskCallback callback) {
        this.owner = service;
        this.firstName = firstName;
        this.lastName = lastName;
        this.middleName = null;
        this.email = email;
        this.phone = phone;
        this.callback = callback;
    }

    @Override
    public final void onError(ApiError error) {
        // Errors are passed straight to the caller's callback.
        callback.onError(error);
    }
}
