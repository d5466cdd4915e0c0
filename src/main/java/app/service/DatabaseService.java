/*
 * Keeps one SQLite database and its DAO caches in static fields, so every instance shares them
 * behind a single read-write lock. `migrate` must run first: it builds the helper and DAOs, opens
 * the database and brings the stored schema version up to 13. After that, reads go through
 * `readTransaction` under the shared read lock and writes go through `writeTransaction` under the
 * exclusive write lock. Failed or closed-database reads come back as null. Writes commit only when
 * their callback returns true.
 */
package app.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.DatabaseHelper;
import app.db.GroupCache;
import app.db.ScheduleReader;
import app.db.TripColumns;
import app.db.TripReader;
import app.db.VehicleClassCache;
import app.db.VehicleReader;
import app.db.OrganizationCache;
import app.db.UserCache;
import app.settings.store.MivarenPrefs;
import app.util.ConnectivityUtils;

import com.talvolia.datamodel.BWOrganization;
import com.talvolia.datamodel.BWSchedule;
import com.talvolia.datamodel.BWScheduleEntry;
import com.talvolia.datamodel.BWTrip;
import com.talvolia.datamodel.BWVehicle;
import com.mivaren.context.Diag;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class DatabaseService implements Closeable, JobStore {
   /**
    * Assigned only in `migrate`, so it is null until then. All instances and callbacks use it
    * directly.
    */
   public static SQLiteDatabase database;
   /**
    * Built in fair mode, so waiting threads get the lock roughly in arrival order. Reads share it,
    * while writes, the schema rebuild and `close` take it exclusively.
    */
   public static ReentrantReadWriteLock dbLock = new ReentrantReadWriteLock(true);
   public static ScheduleReader entryDao;
   public static VehicleClassCache vehicleDao;
   public static ConnectivityUtils identityDao;
   public static OrganizationCache organizationDao;
   public static VehicleReader vehicleReader;
   public static UserCache userDao;
   public static GroupCache groupDao;
   public static TripReader tripDao;
   public static DatabaseHelper openHelper;
   /**
    * Used by `migrate` to build the `DatabaseHelper`, so it must be set before `migrate` runs.
    */
   public Context context;

   /**
    * Takes no lock itself, so callers should already be inside a transaction. The cast is
    * unchecked, and an element that is not a `BWTrip` fails with `ClassCastException` during the
    * loop.
    */
   public static void addOrganizationsToTrips(DatabaseService service, List trips) {
      for(BWTrip trip : (List<BWTrip>)trips) {
         service.attachOrganizations(trip);
      }

   }

   /**
    * For each schedule, reads the entries matching its organization id and suggested flag and
    * copies each entry's day, start, end and active flag into the schedule.
    */
   public static void loadScheduleEntries(DatabaseService service, List schedules) {
      for(BWSchedule schedule : (List<BWSchedule>)schedules) {
         for(BWScheduleEntry entry : (ArrayList<BWScheduleEntry>)identityDao.getScheduleEntries(database, schedule.getOrgId(),
               schedule.getSuggested())) {
            schedule.updateEntry(entry.getDayOfWeekId(), entry.getStart(), entry.getEnd(), entry.isActive());
         }
      }

   }

   public static void loadScheduleOrganizations(DatabaseService service, List schedules) {
      for(BWSchedule schedule : (List<BWSchedule>)schedules) {
         schedule.setBwOrganisation(organizationDao.getOrganization(database, schedule.getOrgId()));
      }

   }

   /**
    * Returns null both when the database is closed and when the lookup throws; the exception is
    * only logged.
    */
   public final BWOrganization getOrganization(int orgId) {
      dbLock.readLock().lock();

      BWOrganization organization;
      try {
         if(database.isOpen()) {
            organization = organizationDao.getOrganization(database, orgId);
         } else {
            organization = null;
         }
      } catch (Exception ex) {
         Diag.e("DatabaseService", "readDbTransaction failed", ex);
         organization = null;
      }

      dbLock.readLock().unlock();
      return organization;
   }

   /**
    * Without a stored version, the stored key is set to 13 but `oldVersion` stays -1. A first run
    * therefore still takes the full `onUpgrade(db, -1, 13)` path and sets `keyNeedSyncDown`.
    */
   public final void migrate(Context appContext) {
      MivarenPrefs settings = (MivarenPrefs)MivarenPrefs.getInstance(appContext);
      int oldVersion = -1;
      if(settings.contains("keyDBVersion")) {
         oldVersion = settings.prefs.getInt("keyDBVersion", -1);
      } else {
         settings.putInt("keyDBVersion", 13);
      }

      // Every call replaces the helper and all DAOs, so their caches start empty.
      openHelper = new DatabaseHelper(this.context);
      tripDao = new TripReader();
      vehicleReader = new VehicleReader();
      vehicleDao = new VehicleClassCache();
      identityDao = new ConnectivityUtils();
      entryDao = new ScheduleReader();
      userDao = new UserCache();
      groupDao = new GroupCache();
      organizationDao = new OrganizationCache();
      database = openHelper.getWritableDatabase();
      // Version 12 is upgraded through an ordinary write transaction and does not set
      // `keyNeedSyncDown`. Version 13 skips both branches.
      if(oldVersion == 12) {
         settings.putInt("keyDBVersion", 13);
         this.writeTransaction(new UpgradeFromV12Task());
      } else if(oldVersion != 13) {
         settings.putInt("keyDBVersion", 13);
         // The write lock is held for the whole rebuild, so no reader can see tables midway
         // through the upgrade.
         dbLock.writeLock().lock();
         try {
            try {
               if(!database.isOpen()) {
                  database = openHelper.getWritableDatabase();
               }

               database.beginTransaction();
            } catch (RuntimeException ex) {
               Diag.e("DatabaseService", "dropAndRecreateDB failed:", ex);
               throw ex;
            }

            try {
               // Caches are emptied before the tables change, so no rows cached from the old
               // tables are returned afterwards.
               this.clearCaches();
               DatabaseHelper helper = openHelper;
               SQLiteDatabase db = database;
               // An upgrade that fails with IllegalStateException is retried once
               try {
                  helper.onUpgrade(db, oldVersion, 13);
               } catch (IllegalStateException ex) {
                  Diag.ThrowableString("IllegalStateException", ex);
                  try {
                     helper.onUpgrade(db, oldVersion, 13);
                  } catch (IllegalStateException retryEx) {
                     Diag.ThrowableString("IllegalStateException", retryEx);
                     throw retryEx;
                  }
               }

               // This is reached only if `onUpgrade` returns normally. Otherwise `endTransaction`
               // rolls back everything done in the transaction.
               database.setTransactionSuccessful();
            } catch (RuntimeException ex) {
               Diag.e("DatabaseService", "dropAndRecreateDB failed:", ex);
               throw ex;
            } finally {
               database.endTransaction();
            }
         } finally {
            dbLock.writeLock().unlock();
         }

         // Set only after the rebuild branch completes, never for the version-12 path or an
         // existing 13.
         settings.prefs.edit().putBoolean("keyNeedSyncDown", true).apply();
      }
   }

   /**
    * Runs the callback under the shared read lock. It returns null when the database is closed or
    * the callback throws. The result is cast unchecked to the caller's type.
    */
   public final <T> T readTransaction(ReadCallback callback) {
      dbLock.readLock().lock();

      Object result;
      try {
         if(database.isOpen()) {
            result = callback.read();
         } else {
            result = null;
         }
      } catch (Exception ex) {
         Diag.e("DatabaseService", "readDbTransaction failed", ex);
         result = null;
      }

      dbLock.readLock().unlock();
      return (T)result;
   }

   /**
    * Looks up each organization id and adds only those found, so missing ids are skipped silently.
    * It takes no lock, so callers such as `getTrip` call it inside a transaction.
    */
   public final void attachOrganizations(BWTrip trip) {
      for(Integer orgId : trip.getOrganizationIds()) {
         BWOrganization organization = organizationDao.getOrganization(database, orgId);
         if(organization != null) {
            trip.addOrganization(organization);
         }
      }

   }

   /**
    * The transaction commits only if `write()` returns true. If the callback returns false or
    * throws, `endTransaction` rolls the work back and the method returns false. `inTransaction`
    * keeps `endTransaction` from running when `beginTransaction` was never reached.
    */
   public final boolean writeTransaction(WriteCallback callback) {
      dbLock.writeLock().lock();

      boolean inTransaction = false;
      boolean success = false;
      try {
         if(database.isOpen()) {
            database.beginTransaction();
            inTransaction = true;
            success = callback.write();
            if(success) {
               database.setTransactionSuccessful();
            }
         }
      } catch (Exception ex) {
         Diag.e("DatabaseService", "writeDbTransaction failed:", ex);
      }

      if(inTransaction) {
         database.endTransaction();
      }

      dbLock.writeLock().unlock();
      return success;
   }

   /**
    * Waits on the write lock, so it cannot close the database under a running read or write.
    * Afterwards, reads return null and writes return false until `migrate` reopens it.
    */
   @Override
   public final void close() {
      dbLock.writeLock().lock();

      try {
         database.close();
      } finally {
         dbLock.writeLock().unlock();
      }

   }

   /**
    * Drops the tables that hold the signed-in user's data (trips, vehicles, schedules, groups,
    * organizations) and empties the caches. vehicleClass is shared data and stays. Call it inside a
    * write transaction; DatabaseHelper.createTables makes the tables again.
    */
   public final void dropUserSpecificTables() {
      for(String table : new String[]{"ttTrip", "ttVehicle", "schedule", "scheduleEntry", "groupTable", "organizationTable"}) {
         database.execSQL("DROP TABLE IF EXISTS " + table);
      }
      this.clearCaches();
   }

   /**
    * Clears five caches. `entryDao`, `tripDao` and `identityDao` are not touched here.
    */
   public final void clearCaches() {
      vehicleReader.cache.clear();
      vehicleDao.cache.clear();
      userDao.cache.clear();
      groupDao.cache.clear();
      organizationDao.cache.clear();
   }

   /**
    * Returns `writeTransaction`'s result, so false means nothing was committed.
    */
   public final boolean saveTrip(BWTrip trip) {
      return this.writeTransaction(new TripSaveAction(trip));
   }

   public final boolean saveVehicle(BWVehicle vehicle) {
      return this.writeTransaction(new SaveVehicleTask(vehicle, 1));
   }

   public final boolean saveSchedule(BWSchedule schedule) {
      return this.writeTransaction(new ScheduleSaveTask(schedule, 1));
   }

   /**
    * Schedules, their entries and their organizations are all read under one read lock. The method
    * returns null if any step fails.
    */
   public final List<BWSchedule> getSchedules(boolean suggested) {
      return (List)this.readTransaction(new ReadCallback() {
         @Override
         public final <T> T read() {
            List<BWSchedule> schedules = entryDao.querySchedules(database, suggested, false);
            DatabaseService.loadScheduleEntries(DatabaseService.this, schedules);
            DatabaseService.loadScheduleOrganizations(DatabaseService.this, schedules);
            return (T)schedules;
         }
      });
   }

   /**
    * Returns null when no row matches or the read fails.
    */
   public final BWTrip getTrip(UUID id) {
      return (BWTrip)this.readTransaction(new ReadCallback() {
         @Override
         public final <T> T read() {
            TripReader reader = tripDao;
            SQLiteDatabase db = database;
            // `String.valueOf` gives the UUID's standard hyphenated string, which is compared
            // against the `id` column. The "1" limits the query to a single row.
            Cursor cursor = db.query("ttTrip", TripColumns.tripColumns, "id = ? ", new String[]{String.valueOf(id)}, null, null,
                  null, "1");
            BWTrip trip;
            if(cursor.moveToFirst()) {
               trip = reader.readTrip(cursor);
            } else {
               trip = null;
            }

            // The cursor is closed before organizations are attached, so the later lookups do not
            // hold it open.
            cursor.close();
            if(trip != null) {
               DatabaseService.this.attachOrganizations(trip);
            }

            return (T)trip;
         }
      });
   }

   /**
    * Implementations run under the shared read lock. The value they return is passed back from
    * `readTransaction`.
    */
   public interface ReadCallback {
      <T> T read();
   }

   /**
    * Return true to commit. False or an exception rolls the transaction back.
    */
   public interface WriteCallback {
      boolean write();
   }
}
