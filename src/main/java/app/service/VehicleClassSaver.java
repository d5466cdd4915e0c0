/*
 * Updates or inserts a vehicle class in the vehicleClass table, matched on id together with
 * regionId, then caches it. Returns whether the update touched a row or the insert succeeded.
 */
package app.service;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.db.VehicleClassCache;

import com.talvolia.datamodel.BWVehicleClass;

import java.lang.ref.SoftReference;

public final class VehicleClassSaver implements DatabaseService.WriteCallback {

    public final BWVehicleClass save;


    @Override
    public boolean write() {
        VehicleClassCache dao = DatabaseService.vehicleDao;
        SQLiteDatabase database = DatabaseService.database;
        BWVehicleClass vehicleClass = this.save;
        ContentValues values = new ContentValues();
        // One id can appear once per region, which is why the lookup and the update match on both
        // columns.
        values.put("id", vehicleClass.getId());
        values.put("regionId", vehicleClass.getRegionId());
        values.put("minWeight", vehicleClass.getMinWeight());
        values.put("maxWeight", vehicleClass.getMaxWeight());
        values.put("regionLabel", vehicleClass.getRegionLabel());
        values.put("label", vehicleClass.getLabel());
        // Update the existing row, otherwise insert a new one
        boolean saved = dao.findById(database, vehicleClass.getId(), vehicleClass.getRegionId()) != null
                ? database.update("vehicleClass", values, "id = ? AND regionId = ? ",
                new String[]{String.valueOf(vehicleClass.getId()), String.valueOf(vehicleClass.getRegionId())}) > 0
                : database.insert("vehicleClass", null, values) != -1L;
        // Cached under dao.keyOf, the same key VehicleClassLoader uses. The entry is replaced
        // whether or not the write succeeded.
        dao.cache.put(dao.keyOf(vehicleClass), new SoftReference<>(vehicleClass));
        return saved;
    }


    public VehicleClassSaver(BWVehicleClass vehicleClass) {
        save = vehicleClass;
    }
}
