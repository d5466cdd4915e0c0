package com.talvolia.datamodel;

import com.mivaren.context.Vehicle;

import java.util.UUID;

/**
 * The user's own vehicle as ttVehicle stores it: its class, whether it is the active or default
 * one, and whether it has been sent to the server yet.
 */
public class BWVehicle {
    private UUID id;
    private String label;
    private String vehicleClassId;
    private boolean active;
    private boolean isDefault;
    private int synced;
    private BWVehicleClass bwVehicleClass;

    public BWVehicle(UUID id, String label, String vehicleClassId, boolean active, boolean isDefault, int synced) {
        this.id = id;
        this.label = label;
        this.vehicleClassId = vehicleClassId;
        this.active = active;
        this.isDefault = isDefault;
        this.synced = synced;
    }

    /**
     * The engine's form of this vehicle, for adding it or making it current.
     */
    public Vehicle vehicle() {
        return new Vehicle(id, label, vehicleClassId, active, isDefault);
    }

    public UUID getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getVehicleClassId() {
        return vehicleClassId;
    }

    public void setVehicleClassId(String vehicleClassId) {
        this.vehicleClassId = vehicleClassId;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isDefault() {
        return isDefault;
    }

    /**
     * The class read from vehicleClassTable for vehicleClassId, set when the vehicle is loaded.
     */
    public BWVehicleClass getBwVehicleClass() {
        return bwVehicleClass;
    }

    public void setBwVehicleClass(BWVehicleClass bwVehicleClass) {
        this.bwVehicleClass = bwVehicleClass;
    }
}
