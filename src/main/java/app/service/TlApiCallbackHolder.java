package app.service;

import com.talvolia.network.api.TlNetworkClient;

/**
 * Implements TlNetworkClient.SessionProvider and keeps the AuthService it was built with. The
 * client reads and writes the session token through authService.session. Not final: the
 * AuthClientCallback that ServiceFactory hands to the client is one.
 */
public class TlApiCallbackHolder implements TlNetworkClient.SessionProvider {
    public final AuthService authService;

    public TlApiCallbackHolder(AuthService authService) {
        this.authService = authService;
    }
}
