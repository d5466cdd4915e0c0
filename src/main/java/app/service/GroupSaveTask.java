/*
 * Database write step that inserts or updates one group row keyed by its id and refreshes the
 * soft-reference group cache. It refuses to save a group whose organization is not found, so no
 * group row is written without its organization. Whether to update or insert depends on finding an
 * existing group, first in the cache and then through a one-row query.
 */
package app.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.GroupCache;
import app.db.GroupVehicleColumns;
import com.talvolia.datamodel.BWGroup;
import com.talvolia.datamodel.BWOrganization;

import java.lang.ref.SoftReference;

public final class GroupSaveTask implements DatabaseService.WriteCallback {
    public final BWGroup val$group;

    @Override
    public final boolean write() {
        BWOrganization findById = DatabaseService.organizationDao.getOrganization(DatabaseService.database, this.val$group.getOrgId());
        // Returning false reports the write as failed; nothing is written or cached.
        if (findById == null) {
            return false;
        }
        GroupCache groupCache = DatabaseService.groupDao;
        SQLiteDatabase sQLiteDatabase = DatabaseService.database;
        BWGroup group = this.val$group;
        group.getName();
        ContentValues values = new ContentValues();
        values.put("id", String.valueOf(group.getId()));
        values.put("orgId", Integer.valueOf(group.getOrgId()));
        values.put("name", group.getName());
        values.put("organization", group.getOrganization());
        values.put("contactName", group.getContactName());
        values.put("contactPhone", group.getContactPhone());
        values.put("contactEmail", group.getContactEmail());
        int id = group.getId();
        // Look up the stored group in the cache first, then in the table
        SoftReference reference = (SoftReference) groupCache.cache.get(id);
        BWGroup existing = reference != null ? (BWGroup) reference.get() : null;
        // A missing or already cleared soft reference falls through to the table, and a row found
        // there is cached on the way.
        if (existing == null) {
            Cursor cursor = sQLiteDatabase.query("groupTable", GroupVehicleColumns.groupColumns, "id = ? ", new String[]{String.valueOf(id)}, null, null,
                    null, "1");
            if (cursor.moveToFirst()) {
                // Indices 1 to 7 must follow the order of GroupVehicleColumns.groupColumns. Index 0 is not
                // read.
                existing = new BWGroup(cursor.getInt(1), cursor.getInt(2), cursor.getString(3), cursor.getString(4),
                        cursor.getString(5), cursor.getString(6), cursor.getString(7));
                groupCache.cache.put(existing.getId(), new SoftReference<>(existing));
            }
            cursor.close();
        }
        // An update counts only if it changed at least one row, and an insert fails only when
        // SQLite returns -1. For a stored group with id 12, this runs an UPDATE with the id
        // argument "12".
        boolean saved = existing != null
                ? sQLiteDatabase.update("groupTable", values, "id = ?", new String[]{String.valueOf(group.getId())}) > 0
                : sQLiteDatabase.insert("groupTable", null, values) != -1L;
        // The cache then holds the caller's object, whether or not the write succeeded.
        groupCache.cache.put(group.getId(), new SoftReference<>(group));
        return saved;
    }

    public GroupSaveTask(BWGroup bWGroup) {
        this.val$group = bWGroup;
    }
}
