package com.talvolia.messaging.db;

import androidx.room.RoomDatabase;

import app.dialog.BaseEncoder;
import app.dialog.DialogDao;
import app.dialog.MessageDao;
import app.dialog.MessageQueries;
import app.dialog.UserDao;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Room supplies the concrete subclass; each abstract getter below returns one DAO per database
 * instance, created on first call.
 */
public abstract class MessagingDB extends RoomDatabase {
    // Shared database instance, guarded by lock
    public static MessagingDB instance;
    public static final Object lock = new Object();

    // Single background thread for database work
    public final ThreadPoolExecutor executor = new ThreadPoolExecutor(
            1, 1,
            10L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>()
    );

    public abstract MessageDao getMessageDao();

    public abstract MessageQueries getUserDao();

    public abstract BaseEncoder getDialogUserDao();

    public abstract DialogDao getDialogDao();

    public abstract UserDao getDialogSummaryDao();

    /** Hears of a notification's dialog read on the executor (MessagingDbCallback). */
    public interface NotificationListener {
    }

    /** Carries one conversation's database work (MessagingDatabaseListener). */
    public interface Listener {
    }
}
