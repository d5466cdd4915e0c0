/*
 * Concrete Room database for the messaging store. It creates, validates, empties and drops four
 * tables: dialogs, messages, users, and the dialog–user link table. createOpenHelper gives Room's
 * open helper a delegate whose hooks it calls: createAllTables on a new file, onOpen on every
 * open, and onValidateSchema to compare the tables on disk with the shape this code expects. Each
 * DAO getter builds its object once, under a lock on this instance, and caches it in a volatile
 * field so every thread gets that single object. clearAllTables deletes all rows but keeps the
 * schema.
 */
package com.talvolia.messaging.db;

import android.os.Build;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.dialog.BaseEncoder;
import app.dialog.DialogDao;
import app.dialog.DialogDaoImpl;
import app.dialog.DialogUserDaoImpl;
import app.dialog.MessageDao;
import app.dialog.MessageDaoImpl;
import app.dialog.MessageDaoImpl2;
import app.dialog.MessageQueries;
import app.dialog.UserDao;
import app.dialog.UserDaoImpl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MessagingDB_Impl extends MessagingDB {
    /**
     * Each field caches one DAO, filled on the first call of its getter; volatile lets the
     * unlocked first read see a fully built object. The names do not line up with the types:
     * userDao holds a MessageDaoImpl returned as MessageQueries, and dialogSummaryDao holds the
     * UserDaoImpl.
     */
    public volatile DialogUserDaoImpl dialogUserDao;
    public volatile DialogDaoImpl dialogDao;
    public volatile MessageDaoImpl2 messageDao;
    public volatile MessageDaoImpl userDao;
    public volatile UserDaoImpl dialogSummaryDao;

    @Override
    public final void clearAllTables() {
        // Throws when called on the main thread unless the database was built to allow main-thread
        // queries, so callers must run this off the UI thread, for example on the executor.
        super.assertNotMainThread();
        SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        boolean supportsDeferForeignKeys = Build.VERSION.SDK_INT >= 21;
        try {
            if (!supportsDeferForeignKeys) {
                db.execSQL("PRAGMA foreign_keys = FALSE");
            }
            this.beginTransaction();
            if (supportsDeferForeignKeys) {
                // Moves the foreign-key checks to commit time, so deleting DialogEntity before the
                // rows that point to it cannot fail halfway. By commit every table is empty and no
                // dangling reference is left.
                db.execSQL("PRAGMA defer_foreign_keys = TRUE");
            }
            // This delete order, parent tables before the link table, works only because the
            // checks are deferred or switched off above.
            db.execSQL("DELETE FROM `DialogEntity`");
            db.execSQL("DELETE FROM `MessageEntity`");
            db.execSQL("DELETE FROM `UserEntity`");
            db.execSQL("DELETE FROM `DialogUserEntity`");
            // Without this mark, endTransaction in the finally block rolls back, so a failing
            // DELETE leaves all four tables as they were.
            this.setTransactionSuccessful();
        } finally {
            this.endTransaction();
            if (!supportsDeferForeignKeys) {
                db.execSQL("PRAGMA foreign_keys = TRUE");
            }
            // Forces a full WAL checkpoint so the deletions reach the main database file. The
            // cursor is closed at once because only the side effect is wanted.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction, so it is skipped while a caller still
            // holds an outer one. Otherwise it shrinks the file after the mass delete.
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        // No FTS shadow tables and no views exist, so both maps are empty. The four names that
        // follow are the tables whose writes notify observers.
        HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "DialogEntity", "MessageEntity", "UserEntity", "DialogUserEntity");
    }

    @Override
    public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The delegate's 4 is the schema version. The two strings after the delegate are the
        // identity hash and the legacy hash, which RoomOpenHelper compares with room_master_table
        // when it opens the file.
        SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // Every statement uses IF NOT EXISTS, so rerunning it on a database that already
                // has the table changes nothing. The columns here must match the DialogEntity map
                // in onValidateSchema exactly, or validation fails and Room refuses to open the
                // database.
                db.execSQL("CREATE TABLE IF NOT EXISTS `DialogEntity` " +
                        "(`id` TEXT NOT NULL, " +
                        "`title` TEXT, " +
                        "`unread_count` INTEGER NOT NULL, " +
                        "`announcement` INTEGER NOT NULL, " +
                        "`owner` INTEGER NOT NULL, " +
                        "`last_message_date` INTEGER NOT NULL, " +
                        "PRIMARY KEY(`id`))");

                // The primary key already makes id unique, but this named index must still exist
                // because onValidateSchema expects index_DialogEntity_id.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS " +
                        "`index_DialogEntity_id` ON `DialogEntity` (`id`)");

                // dialog_id points to DialogEntity with ON DELETE CASCADE, so deleting a dialog
                // also deletes its messages. This holds only while foreign keys are on, which
                // onOpen ensures.
                db.execSQL("CREATE TABLE IF NOT EXISTS `MessageEntity`" +
                        " (`id` TEXT NOT NULL, " +
                        "`dialog_id` TEXT NOT NULL, " +
                        "`user_id` TEXT NOT NULL, " +
                        "`text` TEXT, " +
                        "`date` INTEGER NOT NULL, " +
                        "`idx` INTEGER NOT NULL, " +
                        "`title` TEXT, " +
                        "`description` TEXT, " +
                        "`media_id` TEXT, " +
                        "`media_mime_type` TEXT, " +
                        "`media_filename` TEXT, " +
                        "`media_size` INTEGER, " +
                        "`link_url` TEXT, " +
                        "`link_report` INTEGER, " +
                        "`location_lat` REAL, " +
                        "`location_lng` REAL, " +
                        "`files_files` TEXT, " +
                        "PRIMARY KEY(`id`), " +
                        "FOREIGN KEY(`dialog_id`) REFERENCES `DialogEntity`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");

                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS " +
                        "`index_MessageEntity_id` ON `MessageEntity` (`id`)");

                // Non-unique index on dialog_id, the column used for per-dialog reads and for the
                // cascade from DialogEntity; validation expects it as declared.
                db.execSQL("CREATE INDEX IF NOT EXISTS " +
                        "`index_MessageEntity_dialog_id` ON `MessageEntity` (`dialog_id`)");

                // Users have no foreign keys of their own. They are tied to dialogs only through
                // DialogUserEntity, whose user_id cascade removes the links when a user is
                // deleted.
                db.execSQL("CREATE TABLE IF NOT EXISTS `UserEntity` " +
                        "(`id` TEXT NOT NULL, " +
                        "`name` TEXT, " +
                        "`avatar_url` TEXT, " +
                        "`initials` TEXT, " +
                        "`is_online` INTEGER NOT NULL, " +
                        "`is_me` INTEGER NOT NULL, " +
                        "`is_bot` INTEGER NOT NULL, " +
                        "`short_name` TEXT, " +
                        "PRIMARY KEY(`id`))");

                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_UserEntity_id` ON `UserEntity` (`id`)");

                // Link table. The two-column key lets each user appear once per dialog, and both
                // keys cascade, so deleting either the dialog or the user removes the link row.
                db.execSQL("CREATE TABLE IF NOT EXISTS `DialogUserEntity` " +
                        "(`dialog_id` TEXT NOT NULL, " +
                        "`user_id` TEXT NOT NULL, " +
                        "PRIMARY KEY(`dialog_id`, `user_id`), " +
                        "FOREIGN KEY(`dialog_id`) REFERENCES `DialogEntity`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , " +
                        "FOREIGN KEY(`user_id`) REFERENCES `UserEntity`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");

                // The composite primary key already orders rows by dialog_id, but both
                // single-column indices are part of the expected schema and must be created.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_DialogUserEntity_dialog_id` ON `DialogUserEntity` (`dialog_id`)");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_DialogUserEntity_user_id` ON `DialogUserEntity` (`user_id`)");
                // room_master_table keeps the identity hash that Room reads on each open to spot a
                // schema differing from this code. The fixed row id makes INSERT OR REPLACE keep a
                // single row.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '73c548f5a82cad7a02134a6e78b5c1a0')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Room calls this on a destructive migration and then rebuilds the schema through
                // createAllTables, so all stored data is lost.
                db.execSQL("DROP TABLE IF EXISTS `DialogEntity`");
                db.execSQL("DROP TABLE IF EXISTS `MessageEntity`");
                db.execSQL("DROP TABLE IF EXISTS `UserEntity`");
                db.execSQL("DROP TABLE IF EXISTS `DialogUserEntity`");

                // mCallbacks holds the callbacks added on the database builder and is null when
                // none were added; each is told of the destructive migration.
                if (mCallbacks != null) {
                    for (int i = 0, size = mCallbacks.size(); i < size; i++) {
                        mCallbacks.get(i).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                // Runs after createAllTables, so builder callbacks already see the full schema of
                // a new database.
                if (mCallbacks != null) {
                    for (int i = 0, size = mCallbacks.size(); i < size; i++) {
                        mCallbacks.get(i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // Stores the connection in RoomDatabase first, so the tracker set up below and the
                // callbacks work on this database.
                mDatabase = db;

                // SQLite leaves foreign keys off on each new connection by default; without this
                // line, none of the cascades declared above would run.
                db.execSQL("PRAGMA foreign_keys = ON");
                // Sets up the invalidation tracker's state on this connection so that writes to
                // the four tracked tables reach observers.
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (int i = 0, size = mCallbacks.size(); i < size; i++) {
                        mCallbacks.get(i).onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                // Removes FTS sync triggers before migrations run; this schema declares no FTS
                // tables of its own.
                DBUtil.dropFtsSyncTriggers(db);
            }

            // Nothing to do: with no FTS tables there are no triggers to rebuild after migrating.
            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Each Column takes the name, SQLite type, NOT NULL flag, primary-key position
                // (1-based, 0 for none) and a default value (none here). For example, id is TEXT,
                // not null, key position 1; title is TEXT, nullable, and not part of the key.
                final HashMap<String, TableInfo.Column> _columnsDialogEntity = new HashMap<String, TableInfo.Column>(6);
                _columnsDialogEntity.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDialogEntity.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDialogEntity.put("unread_count", new TableInfo.Column("unread_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDialogEntity.put("announcement", new TableInfo.Column("announcement", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDialogEntity.put("owner", new TableInfo.Column("owner", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDialogEntity.put("last_message_date", new TableInfo.Column("last_message_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysDialogEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesDialogEntity = new HashSet<TableInfo.Index>(1);
                _indicesDialogEntity.add(new TableInfo.Index("index_DialogEntity_id", true, Arrays.asList("id"), Arrays.asList("ASC")));
                final TableInfo _infoDialogEntity = new TableInfo("DialogEntity", _columnsDialogEntity, _foreignKeysDialogEntity, _indicesDialogEntity);
                // TableInfo.read reads the table's real shape from the database. equals compares
                // columns, foreign keys and indices, so any difference counts as a mismatch.
                final TableInfo _existingDialogEntity = TableInfo.read(db, "DialogEntity");
                // Returns at the first table that differs, so later tables go unchecked. The
                // message lists both the expected and the found shape for the error Room raises.
                if (!_infoDialogEntity.equals(_existingDialogEntity)) {
                    return new RoomOpenHelper.ValidationResult(false, "DialogEntity(com.talvolia.messaging.db.DialogEntity).\n"
                            + " Expected:\n" + _infoDialogEntity
                            + "\n"
                            + " Found:\n" + _existingDialogEntity);
                }
                // 17 entries. Only id is in the key, and only id, dialog_id, user_id, date and idx
                // are NOT NULL, the same as the CREATE statement.
                final HashMap<String, TableInfo.Column> _columnsMessageEntity = new HashMap<String, TableInfo.Column>(17);
                _columnsMessageEntity.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessageEntity.put("dialog_id", new TableInfo.Column("dialog_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessageEntity.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessageEntity.put("text", new TableInfo.Column("text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessageEntity.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessageEntity.put("idx", new TableInfo.Column("idx", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessageEntity.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessageEntity.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessageEntity.put("media_id", new TableInfo.Column("media_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessageEntity.put("media_mime_type", new TableInfo.Column("media_mime_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessageEntity.put("media_filename", new TableInfo.Column("media_filename", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessageEntity.put("media_size", new TableInfo.Column("media_size", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessageEntity.put("link_url", new TableInfo.Column("link_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessageEntity.put("link_report", new TableInfo.Column("link_report", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessageEntity.put("location_lat", new TableInfo.Column("location_lat", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessageEntity.put("location_lng", new TableInfo.Column("location_lng", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessageEntity.put("files_files", new TableInfo.Column("files_files", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysMessageEntity = new HashSet<TableInfo.ForeignKey>(1);
                // The arguments are the referenced table, the on-delete action, the on-update
                // action, the local columns and the referenced columns. So this reads: dialog_id
                // points to DialogEntity.id, CASCADE on delete, NO ACTION on update.
                _foreignKeysMessageEntity.add(new TableInfo.ForeignKey("DialogEntity", "CASCADE", "NO ACTION", Arrays.asList("dialog_id"), Arrays.asList("id")));
                final HashSet<TableInfo.Index> _indicesMessageEntity = new HashSet<TableInfo.Index>(2);
                // Index arguments are the name, a unique flag, the columns and their sort orders;
                // of the two indices, only the id index is unique.
                _indicesMessageEntity.add(new TableInfo.Index("index_MessageEntity_id", true, Arrays.asList("id"), Arrays.asList("ASC")));
                _indicesMessageEntity.add(new TableInfo.Index("index_MessageEntity_dialog_id", false, Arrays.asList("dialog_id"), Arrays.asList("ASC")));
                final TableInfo _infoMessageEntity = new TableInfo("MessageEntity", _columnsMessageEntity, _foreignKeysMessageEntity, _indicesMessageEntity);
                final TableInfo _existingMessageEntity = TableInfo.read(db, "MessageEntity");
                if (!_infoMessageEntity.equals(_existingMessageEntity)) {
                    return new RoomOpenHelper.ValidationResult(false, "MessageEntity(com.talvolia.messaging.db.MessageEntity).\n"
                            + " Expected:\n" + _infoMessageEntity
                            + "\n"
                            + " Found:\n" + _existingMessageEntity);
                }
                // 8 entries; is_online, is_me and is_bot are the NOT NULL columns besides id, as
                // in the CREATE statement.
                final HashMap<String, TableInfo.Column> _columnsUserEntity = new HashMap<String, TableInfo.Column>(8);
                _columnsUserEntity.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUserEntity.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUserEntity.put("avatar_url", new TableInfo.Column("avatar_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUserEntity.put("initials", new TableInfo.Column("initials", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUserEntity.put("is_online", new TableInfo.Column("is_online", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUserEntity.put("is_me", new TableInfo.Column("is_me", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUserEntity.put("is_bot", new TableInfo.Column("is_bot", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUserEntity.put("short_name", new TableInfo.Column("short_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysUserEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesUserEntity = new HashSet<TableInfo.Index>(1);
                _indicesUserEntity.add(new TableInfo.Index("index_UserEntity_id", true, Arrays.asList("id"), Arrays.asList("ASC")));
                final TableInfo _infoUserEntity = new TableInfo("UserEntity", _columnsUserEntity, _foreignKeysUserEntity, _indicesUserEntity);
                final TableInfo _existingUserEntity = TableInfo.read(db, "UserEntity");
                if (!_infoUserEntity.equals(_existingUserEntity)) {
                    return new RoomOpenHelper.ValidationResult(false, "UserEntity(com.talvolia.messaging.db.UserEntity).\n"
                            + " Expected:\n" + _infoUserEntity
                            + "\n"
                            + " Found:\n" + _existingUserEntity);
                }
                // Key positions 1 and 2 follow PRIMARY KEY(dialog_id, user_id) in that order; a
                // table keyed as (user_id, dialog_id) would fail this check.
                final HashMap<String, TableInfo.Column> _columnsDialogUserEntity = new HashMap<String, TableInfo.Column>(2);
                _columnsDialogUserEntity.put("dialog_id", new TableInfo.Column("dialog_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDialogUserEntity.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
                // Two cascading foreign keys, one for each parent table, matching the two FOREIGN
                // KEY clauses in createAllTables.
                final HashSet<TableInfo.ForeignKey> _foreignKeysDialogUserEntity = new HashSet<TableInfo.ForeignKey>(2);
                _foreignKeysDialogUserEntity.add(new TableInfo.ForeignKey("DialogEntity", "CASCADE", "NO ACTION", Arrays.asList("dialog_id"), Arrays.asList("id")));
                _foreignKeysDialogUserEntity.add(new TableInfo.ForeignKey("UserEntity", "CASCADE", "NO ACTION", Arrays.asList("user_id"), Arrays.asList("id")));
                final HashSet<TableInfo.Index> _indicesDialogUserEntity = new HashSet<TableInfo.Index>(2);
                _indicesDialogUserEntity.add(new TableInfo.Index("index_DialogUserEntity_dialog_id", false, Arrays.asList("dialog_id"), Arrays.asList("ASC")));
                _indicesDialogUserEntity.add(new TableInfo.Index("index_DialogUserEntity_user_id", false, Arrays.asList("user_id"), Arrays.asList("ASC")));
                final TableInfo _infoDialogUserEntity = new TableInfo("DialogUserEntity", _columnsDialogUserEntity, _foreignKeysDialogUserEntity, _indicesDialogUserEntity);
                final TableInfo _existingDialogUserEntity = TableInfo.read(db, "DialogUserEntity");
                if (!_infoDialogUserEntity.equals(_existingDialogUserEntity)) {
                    return new RoomOpenHelper.ValidationResult(false, "DialogUserEntity(com.talvolia.messaging.db.DialogUserEntity).\n"
                            + " Expected:\n" + _infoDialogUserEntity
                            + "\n"
                            + " Found:\n" + _existingDialogUserEntity);
                }
                // Reached only when all four tables match what the code expects.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "73c548f5a82cad7a02134a6e78b5c1a0", "b87f9a6aa0f8667d76e248c900bc552f");
        // Builds the SQLite helper for the file named in the Room configuration, with the callback
        // above handling create, open and upgrade.
        final SupportSQLiteOpenHelper.Configuration.Builder configurationBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        return configuration.sqliteOpenHelperFactory.create(configurationBuilder.name(configuration.name)
                .callback(_openCallback)
                .build()
        );
    }

    @Override
    public final List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
        // No automatic migrations; an upgrade can only come from migrations given to the builder
        // or from the destructive path.
        return Arrays.asList();
    }

    @Override
    public final Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // Empty, so no AutoMigrationSpec instances have to be passed to the builder.
        return new HashSet<Class<? extends AutoMigrationSpec>>();
    }

    @Override
    public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Each DAO type maps to an empty list, meaning none needs a type converter supplied when
        // the database is built.
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(DialogDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(MessageDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(UserDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(BaseEncoder.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(MessageQueries.class, Collections.<Class<?>>emptyList());
        return _typeConvertersMap;
    }

    @Override
    public final DialogDao getDialogDao() {
        // Double-checked locking: once the DAO exists, the volatile read skips the lock. Inside
        // the lock the null test is repeated because another thread may have built the DAO while
        // this one waited.
        if (dialogDao != null) {
            return dialogDao;
        } else {
            // All five getters lock on this same object, so building one DAO briefly blocks the
            // other getters' first calls.
            synchronized (this) {
                if (dialogDao == null) {
                    dialogDao = new DialogDaoImpl(this);
                }
                return dialogDao;
            }
        }
    }

    @Override
    public final BaseEncoder getDialogUserDao() {
        // Same pattern as getDialogDao; the BaseEncoder handed out is a DialogUserDaoImpl, which
        // DialogNotifier uses for getDialogUsers.
        if (dialogUserDao != null) {
            return dialogUserDao;
        } else {
            synchronized (this) {
                if (dialogUserDao == null) {
                    dialogUserDao = new DialogUserDaoImpl(this);
                }
                return dialogUserDao;
            }
        }
    }

    @Override
    public final MessageDao getMessageDao() {
        // Same pattern; MessageDao is backed by MessageDaoImpl2.
        if (messageDao != null) {
            return messageDao;
        } else {
            synchronized (this) {
                if (messageDao == null) {
                    messageDao = new MessageDaoImpl2(this);
                }
                return messageDao;
            }
        }
    }

    @Override
    public final MessageQueries getUserDao() {
        // Returns the MessageDaoImpl typed as MessageQueries, which MessagesLoader uses for
        // getFirstIndex.
        if (userDao != null) {
            return userDao;
        } else {
            synchronized (this) {
                if (userDao == null) {
                    userDao = new MessageDaoImpl(this);
                }
                return userDao;
            }
        }
    }

    @Override
    public final UserDao getDialogSummaryDao() {
        // The UserDao accessor is getDialogSummaryDao, backed by UserDaoImpl, built with the same
        // lock as the other getters.
        if (dialogSummaryDao != null) {
            return dialogSummaryDao;
        } else {
            synchronized (this) {
                if (dialogSummaryDao == null) {
                    dialogSummaryDao = new UserDaoImpl(this);
                }
                return dialogSummaryDao;
            }
        }
    }
}
