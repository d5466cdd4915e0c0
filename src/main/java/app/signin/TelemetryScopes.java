/*
 * Holds the client telemetry scope, both on its own and as a one-element array for APIs that take
 * scope arrays.
 */
package app.signin;

import com.google.android.gms.common.api.Scope;

public final class TelemetryScopes {

    public static final Scope TELEMETRY_SCOPE = new Scope("CLIENT_TELEMETRY");

    /**
     * Array of client telemetry scopes
     */
    public static final Scope[] SCOPES = { TelemetryScopes.TELEMETRY_SCOPE };
}
