/*
 * Projection for organizationTable; readOrganization reads these by position, so reordering breaks
 * it.
 */
package app.db;

import android.provider.BaseColumns;

public final class OrganizationColumns implements BaseColumns {
    public static final String[] organizationColumns;

    static {
        organizationColumns = new String[]{"_id", "id", "name", "contactName", "contactPhone", "contactEmail"};
    }
}
