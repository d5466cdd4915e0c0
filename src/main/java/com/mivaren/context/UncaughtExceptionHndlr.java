/*
 * Installs itself as the process-wide default uncaught-exception handler and keeps the handler
 * that was default before it. On a crash it logs the throwable, stores it with its thread, and
 * starts a new thread. That thread schedules a restart through RestartWorker one minute later,
 * then passes the exception to the previous handler.
 */
package com.mivaren.context;

import android.content.Context;

import com.mivaren.rescue.RestartWorker;

import java.util.Arrays;

public class UncaughtExceptionHndlr implements Runnable, Thread.UncaughtExceptionHandler {
    private static final String LOG_AREA = "UncaughtExceptionHndlr";

    private Context svcContext;

    private Thread.UncaughtExceptionHandler oldHandler;
    private Throwable exception;
    private Thread exceptionThread;

    public UncaughtExceptionHndlr(Context context) {
        svcContext = context;
        // Captured at construction, so the handler chained to is whichever one was default when
        // Set ran.
        oldHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static void Set(Context context) {
        try {
            Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHndlr(context));
        }
        catch (Exception e) {
            Diag.e(LOG_AREA, "Failed to set exception handler" + StackTrace(e));
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Diag.e(LOG_AREA, "Uncaught exception", e);
        exception = e;
        exceptionThread = t;
        // run reads exception and exceptionThread, so both are assigned before start. Thread.start
        // makes those writes visible to the new thread.
        new Thread(this).start();
    }

    @Override
    public void run() {
        // 60 * 1000L is 60,000 ms, one minute. The restart is scheduled before control passes to
        // the previous handler.
        RestartWorker.scheduleRestart(svcContext, 60 * 1000L);
        Diag.w(LOG_AREA, "Scheduled heatbeat, calling old handler.");
        oldHandler.uncaughtException(exceptionThread, exception);
        Diag.w(LOG_AREA, "Finished with old handle");
    }

    private static String StackTrace(Throwable e) {
        return Arrays.toString(e.getStackTrace());
    }
}
