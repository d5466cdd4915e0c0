package app.service;

/**
 * The session provider that ServiceFactory gives the REST client: the AuthService whose session
 * holds the stored credentials and token, which the client reads for every call and renews on a
 * 401.
 */
public final class AuthClientCallback extends TlApiCallbackHolder {

    public AuthClientCallback(AuthService authService) {
        super(authService);
    }
}
