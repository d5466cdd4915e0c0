/*
 * Database read step that returns all organization rows, sorted by name ascending, as a list of
 * BWOrganization, caching each one by id through a soft reference as it goes. An empty table gives
 * an empty list rather than null. The caller picks the element type through the generic return,
 * which is an unchecked cast.
 */
package app.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.OrganizationCache;
import app.db.OrganizationColumns;
import com.talvolia.datamodel.BWOrganization;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public final class OrganizationLoader implements DatabaseService.ReadCallback {
    @Override
    public final <T> T read() {
        OrganizationCache organizationCache = DatabaseService.organizationDao;
        SQLiteDatabase sQLiteDatabase = DatabaseService.database;
        ArrayList list = new ArrayList<>();
        Cursor query = sQLiteDatabase.query("organizationTable", OrganizationColumns.organizationColumns, null, null, null, null, "name ASC");
        if (query.moveToFirst()) {
            do {
                BWOrganization organization = organizationCache.readOrganization(query);
                list.add(organization);
                organizationCache.cache.put(organization.getId(), new SoftReference<>(organization));
            } while (query.moveToNext());
        }
        query.close();
        return (T) list;
    }
}
