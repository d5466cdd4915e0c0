package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * STAND-IN for the app's REST backend: answers every endpoint of IdentityApi and UserDataApi from
 * accounts kept in memory. Sign-in is a plain stand-in: register keeps the account with its
 * password, login checks it and issues a random session token, and the token (sent bare as
 * Authorization) names the account on later calls. Errors are JSON bodies {"message": ...}, as
 * the client's ErrorResponse reads them. Every request must carry the API key given at start.
 */
public final class BackendDispatcher implements HttpHandler {

    /** One account and the data the backend keeps for it. */
    public static final class Account {
        public final int id;
        public String username;
        public String password;
        public String firstName;
        public String lastName;
        public String middleName;
        public String email;
        public String languageId;
        public boolean isCustomer;
        public boolean isSdkMonitoring = true;
        public String vinliToken;
        /** Identity field values by config id. */
        public final Map<Integer, JsonObject> identityFields = new LinkedHashMap<>();
        /** Accuscore report, 0 to 1000, from the user's trips (ContextEngine.Accuscore); 0 without trips. */
        public int currentTotal, currentDistracted, currentAggressive;
        public int lastWeekTotal, lastWeekDistracted, lastWeekAggressive;

        Account(int id) {
            this.id = id;
        }
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final byte[] jwtKey = new byte[32];
    private final String apiKey;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> sessions = new HashMap<>();
    private int nextId = 1001;

    /** The organization's theme ({"appName": ..., "primaryColor": "#RRGGBB", ...}); none until set. */
    public JsonObject theme;
    /** The organization's identity field configs; none until set. */
    public final JsonArray identityFieldConfigs = new JsonArray();

    public BackendDispatcher(String apiKey) {
        this.apiKey = apiKey;
        random.nextBytes(jwtKey);
    }

    /** A status code and the JSON body that goes with it. */
    private static final class Reply {
        final int code;
        final JsonElement body;

        Reply(int code, JsonElement body) {
            this.code = code;
            this.body = body;
        }
    }

    /**
     * The account held under a username, null when none is: what the backend's own services (the
     * scoring service that fills the accuscore figures) reach.
     */
    public synchronized Account account(String username) {
        return accounts.get(username);
    }

    /** Drops the account held under a username and ends its sessions: the engine deleted the user. */
    public synchronized void deleteAccount(String username) {
        Account account = accounts.remove(username);
        sessions.values().removeIf(a -> a == account);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = dispatch(exchange);
        } catch (RuntimeException e) {
            reply = error(400, "Malformed request");
        }
        byte[] bytes = gson.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(reply.code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply dispatch(HttpExchange exchange) throws IOException {
        String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        if (!apiKey.equals(exchange.getRequestHeaders().getFirst("api-key"))) {
            return error(403, "Invalid API key");
        }
        JsonObject body = null;
        String text = read(exchange.getRequestBody());
        if (!text.isEmpty()) {
            JsonElement parsed = JsonParser.parseString(text);
            body = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        }
        synchronized (this) {
            switch (route) {
                case "POST /v1/identity-register":
                    return register(body);
                case "POST /v1/identity-login":
                    return login(body);
                case "POST /v1/identity-send-password-reset":
                    return accounts.containsKey(string(body, "username"))
                            ? json(new JsonObject()) : error(404, "No account is registered for this e-mail");
                default:
                    break;
            }
            Account account = sessions.get(exchange.getRequestHeaders().getFirst("Authorization"));
            if (account == null) {
                return error(401, "Session expired, please sign in again");
            }
            switch (route) {
                case "GET /v1/u":
                    return userAccount(account);
                case "PUT /v1/me/identity":
                    return updateIdentity(account, body);
                case "GET /v1/me/identity-field-config":
                    return page(identityFieldConfigs);
                case "GET /v1/me/identity-field":
                    return page(identityFields(account));
                case "PUT /v1/me/identity-field":
                    return updateIdentityFields(account, body);
                case "GET /v1/me/theme": {
                    JsonObject answer = new JsonObject();
                    answer.add("theme", theme != null ? theme : JsonNull.INSTANCE);
                    return json(answer);
                }
                case "GET /v1/me/accuscore":
                    return accuscore(account);
                case "GET /v1/vinli/oauth/login":
                    return account.vinliToken != null
                            ? json(vinli(account)) : error(404, "No Vinli account is linked");
                case "POST /v1/vinli/oauth/login":
                    return vinliLogin(account, body);
                case "POST /v1/twilio/authenticate/user":
                    return twilioToken(account);
                case "GET /v1/twilio/contacts/user":
                    return contacts();
                default:
                    return error(404, "Not found: " + route);
            }
        }
    }

    /** Keeps the account under its username, or its external id when it has no username. */
    private Reply register(JsonObject body) {
        String user = string(body, "username");
        if (user == null) {
            user = string(body, "externalId");
        }
        String password = string(body, "password");
        if (user == null || password == null) {
            return error(400, "A username and a password are required");
        }
        if (accounts.containsKey(user)) {
            return error(409, "An account already exists for " + user);
        }
        Account account = new Account(nextId++);
        account.username = user;
        account.password = password;
        account.email = string(body, "username");
        account.firstName = string(body, "firstName");
        account.lastName = string(body, "lastName");
        account.languageId = string(body, "languageId");
        accounts.put(user, account);
        return authentication(account);
    }

    /** An unknown username is answered 400 (the app then registers it), a wrong password 401. */
    private Reply login(JsonObject body) {
        Account account = accounts.get(string(body, "username"));
        if (account == null) {
            return error(400, "No account for this username");
        }
        if (!account.password.equals(string(body, "password"))) {
            return error(401, "Invalid username or password");
        }
        return authentication(account);
    }

    /** A new random session token for the account. */
    private Reply authentication(Account account) {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        sessions.put(token, account);
        JsonObject answer = new JsonObject();
        answer.addProperty("id", account.id);
        answer.addProperty("token", token);
        return json(answer);
    }

    private Reply userAccount(Account account) {
        JsonObject answer = new JsonObject();
        answer.addProperty("firstName", account.firstName);
        answer.addProperty("lastName", account.lastName);
        answer.addProperty("isCustomer", account.isCustomer);
        answer.addProperty("isSdkMonitoring", account.isSdkMonitoring);
        return json(answer);
    }

    /** Writes the fields the request gives (names, e-mail, username, password); a new username must be free. */
    private Reply updateIdentity(Account account, JsonObject body) {
        String username = string(body, "username");
        if (username != null && !username.equals(account.username)) {
            if (accounts.containsKey(username)) {
                return error(409, "An account already exists for " + username);
            }
            accounts.remove(account.username);
            // The engine keeps the user's data under the new username.
            com.mivaren.context.ContextEngine.UsernameChanged(account.username, username);
            account.username = username;
            accounts.put(username, account);
        }
        String value;
        if ((value = string(body, "firstName")) != null) account.firstName = value;
        if ((value = string(body, "lastName")) != null) account.lastName = value;
        if ((value = string(body, "middleName")) != null) account.middleName = value;
        if ((value = string(body, "email")) != null) account.email = value;
        if ((value = string(body, "password")) != null) {
            account.password = value;
            // The engine signs the user in with the same account.
            com.mivaren.context.ContextEngine.PasswordChanged(account.username, value);
        }
        return json(new JsonObject());
    }

    private JsonArray identityFields(Account account) {
        JsonArray array = new JsonArray();
        for (JsonObject field : account.identityFields.values()) {
            array.add(field);
        }
        return array;
    }

    /** Each value replaces the one stored for its config id. */
    private Reply updateIdentityFields(Account account, JsonObject body) {
        if (body == null || !body.has("fields") || !body.get("fields").isJsonArray()) {
            return error(400, "No fields given");
        }
        for (JsonElement e : body.getAsJsonArray("fields")) {
            JsonObject field = e.getAsJsonObject();
            if (!field.has("identityFieldConfigId")) {
                return error(400, "A field has no identityFieldConfigId");
            }
            account.identityFields.put(field.get("identityFieldConfigId").getAsInt(), field);
        }
        return json(new JsonObject());
    }

    /**
     * The account's scores, ranked by this week's total among all accounts held. The scoring
     * service works each account's figures out from the user's trips, which the engine keeps.
     */
    private Reply accuscore(Account account) {
        for (Account other : accounts.values()) {
            com.mivaren.context.ContextEngine.Accuscore(other);
        }
        int rank = 1;
        for (Account other : accounts.values()) {
            if (other.currentTotal > account.currentTotal) {
                rank++;
            }
        }
        JsonObject score = new JsonObject();
        score.addProperty("current_total", account.currentTotal);
        score.addProperty("current_distracted", account.currentDistracted);
        score.addProperty("current_aggressive", account.currentAggressive);
        score.addProperty("last_week_total", account.lastWeekTotal);
        score.addProperty("last_week_distracted", account.lastWeekDistracted);
        score.addProperty("last_week_aggressive", account.lastWeekAggressive);
        score.addProperty("group", "All drivers");
        score.addProperty("group_rank", rank);
        score.addProperty("group_driver_count", accounts.size());
        JsonArray list = new JsonArray();
        list.add(score);
        JsonObject answer = new JsonObject();
        answer.add("score", list);
        return json(answer);
    }

    /**
     * Stands in for the Vinli sign-in the backend performs: any e-mail with a password links a
     * new Vinli token to the account.
     */
    private Reply vinliLogin(Account account, JsonObject body) {
        String email = string(body, "email");
        if (email == null || string(body, "password") == null) {
            return error(400, "Enter your Vinli e-mail and password");
        }
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        account.vinliToken = "vinli-" + Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        return json(vinli(account));
    }

    private JsonObject vinli(Account account) {
        JsonObject answer = new JsonObject();
        answer.addProperty("accessToken", account.vinliToken);
        return answer;
    }

    /**
     * A Conversations access token in JWT form for the account's chat identity (its id), valid
     * for an hour and signed with this server's key.
     */
    private Reply twilioToken(Account account) {
        long now = System.currentTimeMillis() / 1000;
        JsonObject header = new JsonObject();
        header.addProperty("alg", "HS256");
        header.addProperty("typ", "JWT");
        header.addProperty("cty", "twilio-fpa;v=1");
        JsonObject chat = new JsonObject();
        chat.addProperty("service_sid", "IS-stand-in");
        JsonObject grants = new JsonObject();
        grants.addProperty("identity", String.valueOf(account.id));
        grants.add("chat", chat);
        JsonObject payload = new JsonObject();
        payload.addProperty("jti", "SK-stand-in-" + now);
        payload.addProperty("iss", "SK-stand-in");
        payload.addProperty("sub", "AC-stand-in");
        payload.addProperty("iat", now);
        payload.addProperty("exp", now + 3600);
        payload.add("grants", grants);
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String unsigned = b64.encodeToString(gson.toJson(header).getBytes(StandardCharsets.UTF_8))
                + "." + b64.encodeToString(gson.toJson(payload).getBytes(StandardCharsets.UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(jwtKey, "HmacSHA256"));
            String token = unsigned + "." + b64.encodeToString(mac.doFinal(unsigned.getBytes(StandardCharsets.UTF_8)));
            JsonObject answer = new JsonObject();
            answer.addProperty("sessionToken", token);
            return json(answer);
        } catch (Exception e) {
            return error(500, "Could not sign the token");
        }
    }

    /** Every account held, by chat identity. */
    private Reply contacts() {
        JsonArray list = new JsonArray();
        for (Account a : accounts.values()) {
            JsonObject user = new JsonObject();
            user.addProperty("userId", String.valueOf(a.id));
            list.add(user);
        }
        JsonObject answer = new JsonObject();
        answer.add("contacts", list);
        return json(answer);
    }

    private Reply page(JsonArray results) {
        JsonObject answer = new JsonObject();
        answer.add("results", results);
        return json(answer);
    }

    /** A non-empty string member of the body, else null. */
    private static String string(JsonObject body, String name) {
        if (body == null || !body.has(name) || !body.get(name).isJsonPrimitive()) {
            return null;
        }
        String value = body.get(name).getAsString();
        return value.isEmpty() ? null : value;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toString(StandardCharsets.UTF_8.name());
    }

    private static Reply json(JsonElement body) {
        return new Reply(200, body);
    }

    private static Reply error(int code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("message", message);
        return new Reply(code, body);
    }
}
