/*
 * Looks up organizations by id, keeping each loaded one in a map of soft references so repeated
 * lookups skip the query until the garbage collector clears the entry. getOrganization checks the
 * map first; on a miss or a cleared reference it queries organizationTable, builds the model with
 * readOrganization and stores it.
 */
package app.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvolia.datamodel.BWOrganization;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public final class OrganizationCache {
    public final HashMap cache = new HashMap();

    /**
     * Expects a cursor projected with OrganizationColumns; index 0 (_id) is skipped and index 1 is
     * the organization id.
     */
    public final BWOrganization readOrganization(Cursor cursor) {
        int orgId = cursor.getInt(1);
        String name = cursor.getString(2);
        String contactName = cursor.getString(3);
        String contactPhone = cursor.getString(4);
        String contactEmail = cursor.getString(5);
        BWOrganization model = 
                new BWOrganization(
                        orgId,
                        name,
                        contactName,
                        contactPhone,
                        contactEmail);
        return model;
    }

    public final BWOrganization getOrganization(SQLiteDatabase exportDatabase, int organizationId) {
        SoftReference reference = (SoftReference)this.cache.get(organizationId);
        BWOrganization organization = null;
        BWOrganization result;

        if (reference != null) {
            result = (BWOrganization)reference.get();
        } else {
            result = null;
        }

        if (result != null) {
            return result;
        } else {
            String[] columns = OrganizationColumns.organizationColumns;
            Cursor cursor = exportDatabase.query("organizationTable", columns, "id = ? ", new String[]{String.valueOf(organizationId)}, null, null, null, "1");
            // No matching row leaves organization null, so null is returned and nothing is cached,
            // and the same id is queried again next time.
            if (cursor.moveToFirst()) {
                BWOrganization model = this.readOrganization(cursor);
                cache.put(model.getId(), new SoftReference(model));
                organization = model;
            }

            cursor.close();
            return organization;
        }
    }
}
