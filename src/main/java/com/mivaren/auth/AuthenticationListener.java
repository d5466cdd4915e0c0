package com.mivaren.auth;

/**
 * Told of the authentication status of the engine's user. EngineManager installs one and
 * broadcasts each change (ContextService.BroadcastAuthenticationError).
 */
public interface AuthenticationListener {

    enum Status {
        _none_,
        _authenticated_,
        _pwd_invalid_,
        _pwd_expired_,
        _unactivated_
    }

    void OnStatus(Status status, String msg);
}
