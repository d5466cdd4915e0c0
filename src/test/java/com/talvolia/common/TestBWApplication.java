package com.talvolia.common;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.impl.WorkManagerImpl;

import java.io.IOException;
import java.lang.reflect.Field;

import app.service.DatabaseService;
import app.service.ServiceFactory;
import backend.BackendStandIn;
import broadcast.BroadcastHelper;
import start.Device;

/**
 * The application that Robolectric creates in a test for the manifest's BWApplication (it looks
 * for "Test" + the name first). A phone starts the app in a fresh process, on a device that has
 * Play services and a network; Robolectric runs every test in one process, and its device has
 * neither. So before starting the app as BWApplication does, this drops what an earlier test's
 * application left in the process-wide singletons, gives the device what a phone has
 * (Device.prepare), and starts the backend stand-in anew, whose address the REST client reads
 * when the services are built (and with it the chat service's stand-in).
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
        super.onCreate();
    }

    /** The singletons that a new process would not have yet. */
    private static void freshProcess() {
        ServiceFactory.instance = null;
        app.core.AccountManager.instance = null;
        app.settings.store.MivarenPrefs.instance = null;
        app.settings.store.SecurePrefs.instance = null;
        com.talvolia.messaging.db.MessagingDB.instance = null;
        if (DatabaseService.database != null && DatabaseService.database.isOpen()) {
            DatabaseService.database.close();
        }
        DatabaseService.database = null;
        WorkManagerImpl.setDelegate(null);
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

    private static void forget(Class<?> type, String field) {
        try {
            Field singleton = type.getDeclaredField(field);
            singleton.setAccessible(true);
            singleton.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(type.getName() + " keeps its instance elsewhere", e);
        }
    }
}
