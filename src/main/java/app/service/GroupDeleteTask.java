/*
 * Write step that empties the group cache and deletes all groupTable rows; the where clause "1"
 * matches every row, and zero deleted rows still returns true.
 */
package app.service;

import android.database.sqlite.SQLiteDatabase;

import app.db.GroupCache;

public final class GroupDeleteTask implements DatabaseService.WriteCallback {
    @Override
    public final boolean write() {
        GroupCache groupCache = DatabaseService.groupDao;
        SQLiteDatabase sQLiteDatabase = DatabaseService.database;
        groupCache.cache.clear();
        return sQLiteDatabase.delete("groupTable", "1", null) >= 0;
    }
}
