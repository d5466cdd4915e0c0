/*
 * Drives TlNetworkClient's register, login and fetchUserAccount calls through a real AuthService
 * and AccountManager, so token renewals and refusals show up in the session the tests read. setUp
 * builds that chain for each test, with the session assigned before the client. Each helper then
 * blocks on a Result latch, and tearDown stops BackendStandIn so no test sees another's server.
 * The cases are a fresh account, a wrong password, an expired token that is renewed, an expired
 * token whose renewal fails, and a server that is down.
 */
package com.talvolia.network.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.aware360.iDriveAware.R;
import com.talvolia.datamodel.Authentication;
import com.talvolia.datamodel.UserAccount;
import com.talvolia.network.tl.body.LoginRequest;
import com.talvolia.network.tl.body.RegisterRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.api.ApiError;
import app.api.TaskCallback;
import app.core.AccountManager;
import app.service.AuthClientCallback;
import app.service.AuthService;
import backend.BackendStandIn;

/**
 * The REST client joined to the session as ServiceFactory joins them (an AuthService behind an
 * AuthClientCallback), against the loopback backend stand-in. Refusals go through
 * AuthService.login; its success path also reports the user to Crashlytics, which is not set up
 * under Robolectric yet, so a successful sign-in stores its session here the way login does.
 */
@RunWith(RobolectricTestRunner.class)
public class TlNetworkClientTest {

    /** Waits for one answer of an asynchronous call. */
    private static final class Result<T> implements TaskCallback<T> {
        /**
         * Count of one: whichever of onSuccess or onError comes first releases await, and a later
         * call leaves the count at zero.
         */
        final CountDownLatch done = new CountDownLatch(1);
        T value;
        ApiError error;

        @Override
        public void onSuccess(T result) {
            value = result;
            done.countDown();
        }

        @Override
        public void onError(ApiError e) {
            error = e;
            done.countDown();
        }

        /**
         * Fails the test if neither callback arrives within ten seconds. Because countDown
         * happens-before await returns, the fields written before it are visible to the test
         * thread.
         */
        Result<T> await() throws InterruptedException {
            assertTrue("no answer", done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }

    private Application context;
    private AuthService authService;
    private TlNetworkClient client;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Gives the ANDROID_ID setting a fixed value before the backend and the client are
        // started.
        Settings.Secure.putString(context.getContentResolver(), "android_id", "0123456789abcdef");
        BackendStandIn.start(context);
        authService = new AuthService();
        // The session is assigned before the client is built, so the AuthClientCallback wrapping
        // this same AuthService finds it when the client reports back. Renewals therefore land in
        // the store the tests assert on.
        authService.session = new AccountManager(context);
        authService.networkClient = new TlNetworkClient(context, new AuthClientCallback(authService));
        client = authService.networkClient;
    }

    @After
    public void tearDown() {
        BackendStandIn.stop();
    }

    private Authentication register(String username, String password) throws InterruptedException {
        Result<Authentication> registered = new Result<>();
        RegisterRequest request = RegisterRequest.withUsername(username, password, "en");
        // The first name is set here so the account fetched later can be checked for "Ann".
        request.setFirstName("Ann");
        client.register(request, registered);
        assertNull(registered.await().error);
        return registered.value;
    }

    /** Signs in through the client and keeps the session as AuthService.login keeps it. */
    private Authentication logIn(String username, String password) throws InterruptedException {
        Result<Authentication> result = new Result<>();
        client.login(new LoginRequest(username, password), result);
        assertNull(result.await().error);
        // The expired-token tests depend on the username and password saved here, since a renewal
        // signs in again with them.
        authService.session.setUsername(username);
        authService.session.setPassword(password);
        authService.session.setConsumerId(result.value.getId());
        authService.session.setAccessToken(result.value.getToken());
        return result.value;
    }

    private Result<Authentication> authServiceLogin(String username, String password) throws InterruptedException {
        Result<Authentication> result = new Result<>();
        authService.login(username, password, result);
        return result.await();
    }

    @Test
    public void registerThenLogInReachesTheAccount() throws Exception {
        Authentication registered = register("ann@example.com", "secret-1");

        Authentication loggedIn = logIn("ann@example.com", "secret-1");

        assertEquals(registered.getId(), loggedIn.getId());
        // Register and login each issue their own token, so equal tokens would mean login reused
        // the registration session. fetchUserAccount then runs on the token logIn stored.
        assertNotEquals(registered.getToken(), loggedIn.getToken());
        Result<UserAccount> account = new Result<>();
        client.fetchUserAccount(account);
        assertEquals("Ann", account.await().value.getFirstName());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        register("bob@example.com", "secret-2");
        // A token is present before the failed login, so the last assertion shows that a refusal
        // clears the earlier session rather than leaving it.
        authService.session.setAccessToken("earlier-token");

        Result<Authentication> loggedIn = authServiceLogin("bob@example.com", "not-it");

        assertNull(loggedIn.value);
        assertEquals(401, loggedIn.error.code);
        assertEquals("Invalid username or password", loggedIn.error.getMessage());
        assertNull(authService.session.accessToken);
    }

    /** An expired token is renewed once with the stored credentials and the call retried. */
    @Test
    public void expiredTokenLogsInAgainAndRetries() throws Exception {
        register("cy@example.com", "secret-3");
        logIn("cy@example.com", "secret-3");
        // The backend never issued this token, so the first fetch gets a 401 and the renewal must
        // use the stored username and password.
        authService.session.setAccessToken("expired-token");

        Result<UserAccount> account = new Result<>();
        client.fetchUserAccount(account);

        assertNull(account.await().error);
        assertEquals("Ann", account.value.getFirstName());
        assertNotNull(authService.session.accessToken);
        assertNotEquals("expired-token", authService.session.accessToken);
    }

    /** When the stored credentials no longer work, the token is dropped and the 401 reaches the caller. */
    @Test
    public void failedReLoginClearsTheTokenAndReturnsThe401() throws Exception {
        register("di@example.com", "secret-4");
        logIn("di@example.com", "secret-4");
        // The stored password no longer matches the account, so the renewal login after the 401 is
        // itself refused.
        authService.session.setPassword("changed-elsewhere");
        authService.session.setAccessToken("expired-token");

        Result<UserAccount> account = new Result<>();
        client.fetchUserAccount(account);

        assertEquals(401, account.await().error.code);
        assertEquals("Session expired, please sign in again", account.error.getMessage());
        assertNull(authService.session.accessToken);
    }

    @Test
    public void unreachableServerGivesTheNetworkErrorText() throws Exception {
        // The backend is stopped before any call, so the login gets no HTTP reply; code 0 marks a
        // failure with no status from the server.
        BackendStandIn.stop();

        Result<Authentication> loggedIn = authServiceLogin("eve@example.com", "secret-5");

        assertEquals(0, loggedIn.error.code);
        assertEquals(context.getString(R.string.network_error), loggedIn.error.getMessage());
    }
}
