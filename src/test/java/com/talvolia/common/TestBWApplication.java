package com.talvolia.common;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.impl.Processor;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.constraints.trackers.Trackers;

import com.mivaren.context.ContextService;
import com.mivaren.context.EngineManager;
import com.mivaren.context.UncaughtExceptionHndlr;
import com.mivaren.motion.ActivityRecognitionService;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import app.service.DatabaseService;
import app.service.ServiceFactory;
import backend.BackendStandIn;
import bluetooth.BleDeviceStandIn;
import broadcast.BroadcastHelper;
import start.Device;

/**
 * The application that Robolectric creates in a test for the manifest's BWApplication (it looks
 * for "Test" + the name first). A phone starts the app in a fresh process, on a device that has
 * Play services and a network; Robolectric runs every test in one process, and its device has
 * neither. So before starting the app as BWApplication does, this drops what an earlier test's
 * application left in the process-wide singletons, gives the device what a phone has
 * (Device.prepare), and starts the backend stand-in anew, whose address the REST client reads
 * when the services are built (and with it the chat service's stand-in), and the BLE device's
 * stand-in on the new process's broadcasts.
 */
public class TestBWApplication extends BWApplication {

    @Override
    public void onCreate() {
        freshProcess();
        Device.prepare(this);
        try {
            BackendStandIn.stop();
            BackendStandIn.start(this);
        } catch (IOException e) {
            throw new IllegalStateException("The backend stand-in can't listen on loopback", e);
        }
        BleDeviceStandIn.start(this);
        super.onCreate();
    }

    /** The singletons that a new process would not have yet. */
    private static void freshProcess() {
        // First what runs on other threads of the earlier test: its work and its engine.
        endWorkManager();
        freshEngine();
        ServiceFactory.instance = null;
        app.core.AccountManager.instance = null;
        app.settings.store.MivarenPrefs.instance = null;
        app.settings.store.SecurePrefs.instance = null;
        com.talvolia.messaging.db.MessagingDB.instance = null;
        closeDatabase();
        if (com.talvolia.journeys.db.JourneyDB.instance != null) {
            com.talvolia.journeys.db.JourneyDB.instance.close();
        }
        com.talvolia.journeys.db.JourneyDB.instance = null;
        app.journey.JourneyManager.instance = null;
        app.legacy.LegacyHolder.delegate = null;
        app.image.ImageCache.instance = null;
        app.core.EntryCache.instance = null;
        // The notifications shown belong to the process: a new one shows none yet.
        com.talvolia.messaging.twilio.TwilioNotificationReceiver.pendingNotifications.clear();
        // The chat's media cache is opened on the new process's cache folder.
        app.media.MediaCache.instances.clear();
        // WorkManager and its constraint trackers are built anew on the new context when the app
        // first uses them.
        WorkManagerImpl.setDelegate(null);
        forget(WorkManagerImpl.class, "sDefaultInstance");
        Trackers.setInstance(null);
        forget(BroadcastHelper.class, "instance");
        forget(LocalBroadcastManager.class, "mInstance");
        // The chat service's stand-in is restarted with the backend: the backend gives its ids
        // anew, and a new user must not find the conversations of an earlier test's user.
        try {
            forget(Class.forName("com.twilio.conversations.ConversationsHub"), "instance");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("The chat service's stand-in is not built", e);
        }
    }

    /**
     * The work of an earlier test's WorkManager ends with that test's process: the work under way
     * finishes, and a worker that finishes late tells none of that WorkManager's schedulers on
     * this test's main thread (they would unregister receivers of a context that is gone).
     */
    private static void endWorkManager() {
        WorkManagerImpl old = WorkManagerImpl.getInstance();
        if (old == null) {
            return;
        }
        // The work under way ends first (for two seconds at most); its threads then stay idle.
        long deadline = System.currentTimeMillis() + 2000;
        for (Executor executor : new Executor[]{old.getConfiguration().getExecutor(), old.getConfiguration().getTaskExecutor()}) {
            ThreadPoolExecutor threads = (ThreadPoolExecutor) executor;
            while ((threads.getActiveCount() > 0 || !threads.getQueue().isEmpty()) && System.currentTimeMillis() < deadline) {
                pause();
            }
        }
        try {
            Field listeners = Processor.class.getDeclaredField("mOuterListeners");
            listeners.setAccessible(true);
            ((List<?>) listeners.get(old.getProcessor())).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("WorkManager's processor keeps its listeners elsewhere", e);
        }
    }

    /**
     * The earlier test's database is closed once its transactions end (as DatabaseService.close
     * does), and a new process has a new lock: one that a thread of the earlier test still holds
     * (its transaction ended with the database gone) must not stop this test.
     */
    private static void closeDatabase() {
        Lock lock = DatabaseService.dbLock.writeLock();
        boolean locked = false;
        try {
            locked = lock.tryLock(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        try {
            if (DatabaseService.database != null && DatabaseService.database.isOpen()) {
                DatabaseService.database.close();
            }
        } finally {
            if (locked) {
                lock.unlock();
            }
        }
        DatabaseService.database = null;
        DatabaseService.openHelper = null;
        DatabaseService.dbLock = new ReentrantReadWriteLock(true);
    }

    /**
     * No engine runs in a new process: an engine that an earlier test left running ends with that
     * test's process, and the engine's service starts from Stopped with no caller waiting.
     */
    private static void freshEngine() {
        EngineManager.Stop();
        set(ContextService.class, "state", ContextService.State.Stopped);
        for (String listeners : new String[]{"startListeners", "stopListeners"}) {
            try {
                Field field = ContextService.class.getDeclaredField(listeners);
                field.setAccessible(true);
                Object list = field.get(null);
                list.getClass().getMethod("Clear").invoke(list);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("ContextService keeps its " + listeners + " elsewhere", e);
            }
        }
        forget(ContextService.class, "displayedNotificationInfo");
        forget(ContextService.class, "wakeLock");
        set(ContextService.class, "lastSdkUpdateStatus", 0L);
        for (String field : new String[]{"monitoringMode", "authMgr", "authStatus", "launchOptions", "apiKey"}) {
            forget(EngineManager.class, field);
        }
        forget(com.mivaren.context.AutoUpdateManager.class, "receiver");
        // Each engine start installs the SDK's crash handler over the one before it; a new
        // process has none of them, only the one it started with.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        try {
            Field before = UncaughtExceptionHndlr.class.getDeclaredField("oldHandler");
            before.setAccessible(true);
            while (handler instanceof UncaughtExceptionHndlr) {
                handler = (Thread.UncaughtExceptionHandler) before.get(handler);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("The SDK's crash handler keeps the one before it elsewhere", e);
        }
        Thread.setDefaultUncaughtExceptionHandler(handler);
        ActivityRecognitionService.activityRecognitionPendingIntent = null;
    }

    private static void pause() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void forget(Class<?> type, String field) {
        set(type, field, null);
    }

    private static void set(Class<?> type, String field, Object value) {
        try {
            Field singleton = type.getDeclaredField(field);
            singleton.setAccessible(true);
            singleton.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(type.getName() + " keeps its " + field + " elsewhere", e);
        }
    }
}
