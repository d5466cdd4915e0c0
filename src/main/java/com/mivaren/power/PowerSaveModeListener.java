/*
 * Callbacks carrying power-save and battery-optimisation states as POWER_STATE codes.
 */
package com.mivaren.power;

public interface PowerSaveModeListener {
    void onPowerSaveModeUpdate(int active);
    void onBatteryOptimisationUpdate(int active);
}
