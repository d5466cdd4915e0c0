package com.mivaren.pal;

import android.content.Context;

import com.mivaren.context.Diag;

/**
 * Class to host static PAL test.
 */
public class Tester {
    private static final String LOG_AREA = "PalTester";

    /**
     * Interface definition for a callback to be invoked when the test is completed.
     */
    public interface TestEventListener {
        /**
         *
         * @param status    Result code returned by the native tests.
         */
        void OnCompleted(final int status);

    }

    static {
        final String libName = "pal-tester";
        Diag.d(LOG_AREA, "Loading "+ libName +" from '" + System.getProperty("java.library.path")+"'");
        System.loadLibrary(libName);
        System.loadLibrary("engine");
        Diag.d(LOG_AREA, "load complete");
    }

    /**
     * Start the PAL tests
     *
     * @param ctx       Context used for resources
     * @param listener  Listener used for callback on completion
     */
    public static void TestPal(Context ctx, TestEventListener listener) {
        // Pal is built on the caller's thread, before the test thread starts.
        final Pal pal = new Pal(ctx);
        // Run the tests on a background thread
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                Diag.d(LOG_AREA, "Invoking pal tests");
                // The app's class loader is passed so native code can look up application classes
                // through it.
                final int status = InvokePalTests(ctx.getClassLoader(), pal);
                // The listener runs on this background thread, not on the thread that called
                // TestPal.
                listener.OnCompleted(status);
                Diag.d(LOG_AREA, "Pal tests completed");
            }
        });
        t.start();
    }

    private native static int InvokePalTests(ClassLoader loader, Pal palInstance);
}
