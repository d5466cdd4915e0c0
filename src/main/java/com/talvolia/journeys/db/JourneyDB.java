/*
 * Abstract Room database exposing the journey and journey-point DAOs, plus an executor whose one
 * thread runs queued database tasks one at a time, in submission order; its unbounded queue never
 * rejects a task.
 */
package com.talvolia.journeys.db;

import androidx.room.RoomDatabase;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.journeys.store.JourneyDao;
import app.journeys.store.JourneyPointDao;

public abstract class JourneyDB extends RoomDatabase {

    public static final Object LOCK = new Object();
    public static JourneyDB instance = null;

    // Single worker thread for database work.
    public final ThreadPoolExecutor executor =
            new ThreadPoolExecutor(1, 1, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());

    public abstract JourneyDao journeyDao();
    public abstract JourneyPointDao journeyPointDao();



}
