package app.auth;

import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * Reads a chat access token (a JWT: header.payload.signature, base64url) so that ChatService can
 * tell whether its cached token is still good before fetching a new one.
 */
public class TokenStore {

    /** The claims of the token that the app reads. */
    public static class Payload {
        /** When the token stops being accepted (its "exp" claim, seconds since the epoch). */
        public Date expiresAt;
    }

    public final Payload payload = new Payload();

    public TokenStore(String token) {
        long expiresAt = 0L;
        try {
            String part = token.split("\\.")[1];
            byte[] json = Base64.decode(part, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            expiresAt = new JSONObject(new String(json, StandardCharsets.UTF_8)).getLong("exp") * 1000L;
        } catch (Exception e) {
            // A token that can't be read counts as expired, so the caller fetches a new one.
        }
        payload.expiresAt = new Date(expiresAt);
    }
}
