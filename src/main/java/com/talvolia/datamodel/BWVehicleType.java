package com.talvolia.datamodel;

/**
 * The vehicle type the user chose at launch, stored as the pref keyVehicleType once the server has
 * accepted it; its presence means the choice is made.
 */
public class BWVehicleType {
    private String name;
    private String code;
    private int id;

    public BWVehicleType(String name, String code, int id) {
        this.name = name;
        this.code = code;
        this.id = id;
    }
}
