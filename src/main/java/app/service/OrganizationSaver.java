/*
 * Writes an organization to organizationTable: it updates the row when one exists for the id and
 * inserts one otherwise, then puts the organization in the cache behind a soft reference. Returns
 * whether the database write took effect.
 */
package app.service;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.db.OrganizationCache;

import com.talvolia.datamodel.BWOrganization;

import java.lang.ref.SoftReference;

public final class OrganizationSaver implements DatabaseService.WriteCallback {

    public final BWOrganization organization;


    @Override
    public boolean write() {
        OrganizationCache dao = DatabaseService.organizationDao;
        SQLiteDatabase database = DatabaseService.database;
        BWOrganization organization = this.organization;
        organization.getName();
        ContentValues values = new ContentValues();
        // The id is stored as text, matching the string argument of the update's where clause.
        values.put("id", String.valueOf(organization.getId()));
        values.put("name", organization.getName());
        values.put("contactName", organization.getContactName());
        values.put("contactPhone", organization.getContactPhone());
        values.put("contactEmail", organization.getContactEmail());
        // Update the existing row, otherwise insert a new one
        boolean saved = dao.getOrganization(database, organization.getId()) != null
                ? database.update("organizationTable", values, "id = ?", new String[]{String.valueOf(organization.getId())}) > 0
                : database.insert("organizationTable", null, values) != -1L;
        // The cache entry is replaced whether or not the write succeeded. The soft reference lets
        // it be dropped under memory pressure.
        dao.cache.put(organization.getId(), new SoftReference<>(organization));
        return saved;
    }

    public OrganizationSaver(BWOrganization organization) {
        this.organization = organization;
    }
}
