package device;

import android.os.Build;

/** What the device says about itself. */
public final class DeviceInfo {
    private DeviceInfo() {
    }

    /**
     * The maker and model, e.g. "Google Pixel 8"; the model alone when it already starts with the
     * maker's name.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        String model = Build.MODEL == null ? "" : Build.MODEL;
        String name = model.toLowerCase().startsWith(manufacturer.toLowerCase()) ? model : manufacturer + " " + model;
        name = name.trim();
        return name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }
}
