package com.talvolia.datamodel;

import android.content.Context;

import com.mivaren.context.VehicleClass;

import java.text.NumberFormat;

/**
 * A vehicle weight class of one region, as the engine's catalogue lists it and vehicleClassTable
 * stores it. The screens offer the classes by Type; a type's class id is its lower-case name
 * ("light", "medium", "heavy"), which is the id the catalogue must use.
 */
public class BWVehicleClass {

    /**
     * Declaration order is the order the class screen passes as an ordinal.
     */
    public enum Type {
        LIGHT,
        MEDIUM,
        HEAVY
    }

    private String id;
    private String regionId;
    private int minWeight;
    private int maxWeight;
    private String regionLabel;
    private String label;

    public static String getId(Type type) {
        return type.name().toLowerCase(java.util.Locale.US);
    }

    public BWVehicleClass(String id, String regionId, int minWeight, int maxWeight, String regionLabel, String label) {
        this.id = id;
        this.regionId = regionId;
        this.minWeight = minWeight;
        this.maxWeight = maxWeight;
        this.regionLabel = regionLabel;
        this.label = label;
    }

    public BWVehicleClass(VehicleClass vehicleClass) {
        this(vehicleClass.Id(), vehicleClass.regionId(), (int) vehicleClass.MinWeight(),
                (int) vehicleClass.MaxWeight(), vehicleClass.RegionLabel(), vehicleClass.Label());
    }

    /**
     * The type whose id this class has; a class with another id is typed by its top weight (US
     * duty classes: up to 10,000 light, up to 26,000 medium, above that heavy).
     */
    public Type getType() {
        for (Type type : Type.values()) {
            if (getId(type).equals(id)) {
                return type;
            }
        }
        return maxWeight == 0 ? Type.HEAVY
                : maxWeight <= 10000 ? Type.LIGHT : maxWeight <= 26000 ? Type.MEDIUM : Type.HEAVY;
    }

    /**
     * The weight range, in pounds for US classes and kilograms elsewhere; an open top (0) shows
     * as "min+".
     */
    public String getWeightString(Context context) {
        NumberFormat format = NumberFormat.getIntegerInstance();
        String unit = "US".equals(regionId) ? " lb" : " kg";
        return maxWeight > 0
                ? format.format(minWeight) + " - " + format.format(maxWeight) + unit
                : format.format(minWeight) + "+" + unit;
    }

    public String getId() {
        return id;
    }

    public String getRegionId() {
        return regionId;
    }

    public int getMinWeight() {
        return minWeight;
    }

    public int getMaxWeight() {
        return maxWeight;
    }

    public String getRegionLabel() {
        return regionLabel;
    }

    public String getLabel() {
        return label;
    }
}
