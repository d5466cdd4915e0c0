package com.mivaren.context;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Starts and stops the engine as the app does (Engine.Init, then Engine.Destroy) for the tests,
 * and waits for the answers, which come on the engine's thread or through the main looper.
 */
final class Engines {
    private Engines() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the engine for a user, unmonitored, and waits until it runs. The device gets the
     * ANDROID_ID that every device has (Robolectric's has none), which the device id derives from.
     */
    static void start(String user) {
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        Answer<Object> started = new Answer<>();
        Engine.Init(context(), "test-device", user, "secret", Engine.MonitoringMode.UNMONITORED, null, null, started);
        started.get();
        assertTrue(Engine.IsInitialized());
    }

    static void stop() {
        final CountDownLatch done = new CountDownLatch(1);
        Engine.Destroy(context(), done::countDown);
        await(done);
    }

    /** Waits for the latch, running the main looper's messages meanwhile. */
    static void await(CountDownLatch latch) {
        long deadline = System.currentTimeMillis() + 10000;
        try {
            while (!latch.await(5, TimeUnit.MILLISECONDS)) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                if (System.currentTimeMillis() > deadline) {
                    fail("No answer within 10 s");
                }
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Any handler's answer: the result (or page), or the failure code. */
    static final class Answer<T> implements QueryHandler<T>, PaginatedQueryHandler<T>, CompletionListener {
        final CountDownLatch latch = new CountDownLatch(1);
        T result;
        int page;
        int pageCount;
        int total;
        Integer failCode;

        @Override
        public void Result(T result) {
            this.result = result;
            latch.countDown();
        }

        @Override
        public void Result(int page, int pageCount, int total, T result) {
            this.page = page;
            this.pageCount = pageCount;
            this.total = total;
            Result(result);
        }

        @Override
        public void OnSuccess() {
            latch.countDown();
        }

        @Override
        public void OnFail(int code, String msg) {
            failCode = code;
            latch.countDown();
        }

        /** The result; fails the test when the call failed. */
        T get() {
            await(latch);
            if (failCode != null) {
                fail("Call failed with code " + failCode);
            }
            return result;
        }
    }
}
