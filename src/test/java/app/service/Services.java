/*
 * Builds services for tests by setting each collaborator field directly, starts and stops the
 * engine to completion, and waits for answers that come from other threads. Tests call reset first
 * so that no singleton or open database from an earlier test is reused; database then supplies the
 * DatabaseService that auth and organizations take. Waiting polls a value while it advances the
 * simulated main looper, so callbacks posted to that looper run in the meantime.
 */
package app.service;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import app.settings.store.MivarenPrefs;
import broadcast.BroadcastHelper;

import com.mivaren.context.CompletionListener;
import com.mivaren.context.Engine;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/**
 * Builds the services for the tests the way ServiceFactory.initServices wires them (the factory
 * itself joins the build with the screens), and waits for answers that come on other threads.
 */
final class Services {
    private Services() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Drops the process-wide stores of an earlier test, whose application is gone. */
    static void reset() {
        // Clears the cached singletons kept in static fields, which outlive a single test's
        // application.
        MivarenPrefs.instance = null;
        app.settings.store.SecurePrefs.instance = null;
        app.core.AccountManager.instance = null;
        // The handle is closed before the field is nulled; dropping the reference first would
        // leave the earlier database open.
        if (DatabaseService.database != null && DatabaseService.database.isOpen()) {
            DatabaseService.database.close();
        }
        DatabaseService.database = null;
    }

    static DatabaseService database() {
        DatabaseService database = new DatabaseService();
        database.context = context();
        database.migrate(context());
        return database;
    }

    static AuthService auth(DatabaseService database) {
        AuthService authService = new AuthService();
        authService.settings = MivarenPrefs.getInstance(context());
        authService.databaseService = database;
        authService.session = app.core.AccountManager.getInstance(context());
        return authService;
    }

    static AccountManager accountManager(AuthService authService) {
        AccountManager accountManager = new AccountManager();
        // The one MivarenPrefs instance fills both settings and prefs, and the one AuthService
        // fills both engine and authService, so each pair refers to the same object.
        accountManager.settings = accountManager.prefs = MivarenPrefs.getInstance(context());
        accountManager.engine = accountManager.authService = authService;
        // The session is app.core.AccountManager, a different class from the
        // app.service.AccountManager being built here.
        accountManager.session = app.core.AccountManager.getInstance(context());
        return accountManager;
    }

    static OrganizationService organizations(DatabaseService database) {
        OrganizationService organizationService = new OrganizationService();
        organizationService.store = database;
        organizationService.reportService = new ScoreReportCache();
        organizationService.broadcaster = BroadcastHelper.getInstance(context());
        organizationService.dataCache = app.core.AccountManager.getInstance(context());
        return organizationService;
    }

    /** Starts the engine stand-in for a user, unmonitored, as the app's start does. */
    static void startEngine(String user) {
        // A fixed ANDROID_ID is written to the simulated secure settings before Engine.Init runs.
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        CountDownLatch started = new CountDownLatch(1);
        Engine.Init(context(), "test-device", user, "secret", Engine.MonitoringMode.UNMONITORED, null, null, new CompletionListener() {
            @Override
            public void OnSuccess() {
                started.countDown();
            }

            @Override
            public void OnFail(int code, String msg) {
                fail("Engine start failed: " + code + " " + msg);
            }
        });
        // Waits until the count reaches 0. The expected value must be the Long 0L because getCount
        // returns a long, and an Integer 0 would never equal it.
        await(started::getCount, 0L);
        assertTrue(Engine.IsInitialized());
    }

    static void stopEngine() {
        CountDownLatch done = new CountDownLatch(1);
        Engine.Destroy(context(), done::countDown);
        await(done::getCount, 0L);
    }

    /** Runs the main looper until value gives expected, for at most 10 s. */
    static <T> void await(Callable<T> value, T expected) {
        // The 10 s deadline counts real time. Each round advances the simulated looper by 10 ms
        // and sleeps 5 ms so that other threads can run.
        long deadline = System.currentTimeMillis() + 10000;
        try {
            while (!expected.equals(value.call())) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(5);
                if (System.currentTimeMillis() > deadline) {
                    // fail throws an AssertionError, which is an Error and not an Exception, so it
                    // passes the catch below unwrapped; exceptions from value.call or the sleep
                    // are wrapped in one.
                    fail("Still not " + expected + " after 10 s");
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
