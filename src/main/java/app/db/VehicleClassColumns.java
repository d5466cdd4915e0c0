/*
 * Projection for vehicleClass; readVehicleClass reads indexes 1 to 6 in this order.
 */
package app.db;

import android.provider.BaseColumns;

public final class VehicleClassColumns implements BaseColumns {
    public static final String[] vehicleClassColumns;

    static {
        vehicleClassColumns = new String[]{"_id", "id", "regionId", "minWeight", "maxWeight", "regionLabel", "label"};
    }
}
