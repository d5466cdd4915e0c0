package start;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.core.AccountManager;
import app.core.Config;

/**
 * Accounts on the backend stand-in, made the way any client of the backend makes them (over
 * HTTP), and a user who signed in on this device before the app starts.
 */
public final class Accounts {
    private Accounts() {
    }

    /** Registers an account; the answer holds its id and a session token. */
    public static JsonObject register(Context context, String username, String password) {
        JsonObject body = new JsonObject();
        body.addProperty("firstName", "Lin");
        body.addProperty("lastName", "Ortega");
        body.addProperty("username", username);
        body.addProperty("password", password);
        return call(context, "POST", "v1/identity-register", null, body);
    }

    /** An account whose user signed in on this device earlier: the app finds the session stored. */
    public static void signedIn(Context context, String username, String password) {
        JsonObject answer = register(context, username, password);
        AccountManager session = AccountManager.getInstance(context);
        session.setUsername(username);
        session.setPassword(password);
        session.setConsumerId(answer.get("id").getAsLong());
        session.setAccessToken(answer.get("token").getAsString());
    }

    /** One request to the backend stand-in; a refused one fails the test. */
    public static JsonObject call(Context context, String method, String path, String token, JsonObject body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(Config.getBackendUrl(context) + path).openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("api-key", Config.getApiKey(context));
            connection.setRequestProperty("Content-Type", "application/json");
            if (token != null) {
                connection.setRequestProperty("Authorization", token);
            }
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            String text = bytes.toString("UTF-8");
            if (code >= 400) {
                throw new AssertionError(method + " " + path + " refused: " + code + " " + text);
            }
            return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        } catch (IOException e) {
            throw new AssertionError("The backend stand-in does not answer", e);
        }
    }
}
