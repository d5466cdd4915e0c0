package app.service;

import com.talvolia.network.api.TlNetworkClient;

/**
 * Implements TlNetworkClient.SessionProvider and keeps the AuthService it was built with.
 */
public final class TlApiCallbackHolder implements TlNetworkClient.SessionProvider {
    public final AuthService authService;

    public TlApiCallbackHolder(AuthService authService) {
        this.authService = authService;
    }
}
