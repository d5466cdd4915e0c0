/*
 * Holds the projections for groupTable and ttVehicle, in table order, so readers can fetch each
 * value by its index.
 */
package app.db;

import android.provider.BaseColumns;

public final class GroupVehicleColumns implements BaseColumns {
    public static final String[] groupColumns = new String[]{"_id", "id", "orgId", "name", "organization", "contactName", "contactPhone", "contactEmail"};
    public static final String[] vehicleColumns = new String[]{"_id", "uuid", "vehicleClassId", "label", "isActive", "isDefault", "synced"};
}
