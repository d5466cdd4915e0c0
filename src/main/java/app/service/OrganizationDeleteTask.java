/*
 * Removes one organization from both the in-memory cache and the organization table, as a write
 * step run by DatabaseService.
 */
package app.service;

import android.database.sqlite.SQLiteDatabase;
import app.db.OrganizationCache;
import com.talvolia.datamodel.BWOrganization;

public final class OrganizationDeleteTask implements DatabaseService.WriteCallback {
    public final BWOrganization organization;

    public OrganizationDeleteTask(BWOrganization organization) {
        this.organization = organization;
    }

    @Override
    public final boolean write() {
        OrganizationCache organizationDao = DatabaseService.organizationDao;
        SQLiteDatabase database = DatabaseService.database;
        // The cache entry is removed first, even if the table has no matching row.
        organizationDao.cache.remove(Integer.valueOf(this.organization.getId()));
        // Returns true only if at least one row with that id was deleted.
        return database.delete("organizationTable", "id = ?", new String[]{String.valueOf(this.organization.getId())}) > 0;
    }
}
