package com.talvolia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.widget.EditText;

import com.aware360.iDriveAware.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.mivaren.context.FleetManager;
import com.mivaren.context.QueryHandler;
import com.mivaren.context.Vehicle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import start.FromLauncher;

/**
 * The vehicle jobs of Settings for a driver of the seed's Northwind fleet (its client config
 * shows the VIN scan): the class of the driver's vehicle, which the fleet's service gives every
 * driver, and the fleet's vehicles registered by VIN, typed or scanned.
 */
@RunWith(RobolectricTestRunner.class)
public class VehiclesTest extends FromLauncher {
    private static final String VIN = "1FTFW1ET5DFC10312";

    @After
    public void clearCamera() {
        ShadowCamera.clearCameraInfo();
    }

    /** The class of the driver's current vehicle, as the fleet's service has it. */
    private String currentClass() {
        Object[] answer = new Object[1];
        FleetManager.QueryVehicles(new QueryHandler<ArrayList<Vehicle>>() {
            @Override
            public void Result(ArrayList<Vehicle> vehicles) {
                for (Vehicle vehicle : vehicles) {
                    if (vehicle.Default()) {
                        answer[0] = vehicle.VehicleClassId();
                    }
                }
                answer[0] = answer[0] == null ? "" : answer[0];
            }

            @Override
            public void OnFail(int code, String message) {
                answer[0] = "";
            }
        });
        device.waitFor("the fleet's vehicles", () -> answer[0] != null);
        return (String) answer[0];
    }

    @Test
    public void aDriverChoosesTheClassOfTheirVehicle() {
        JobScreens.openSettingsRow(app, device, "Vehicle class");
        device.waitFor(VehicleClassActivity.class);
        device.waitForText("10,001 - 26,000 lb");

        device.tapText("Medium");

        device.waitFor("the fleet to have it", () -> "medium".equals(currentClass()));
        assertEquals(com.talvolia.datamodel.BWVehicleClass.Type.MEDIUM, ((VehicleClassActivity) device.top()).selectedType);
    }

    @Test
    public void aTypedVinRegistersTheVehicleInTheFleet() {
        JobScreens.openSettingsRow(app, device, "Add vehicle");
        device.waitFor(AddVehicleActivity.class);
        device.waitForText("Northwind Haulage");

        device.type(R.id.vin_edit_text, VIN);
        device.tap(R.id.add_button);

        // Once registered, the field is emptied and the fleet's vehicles list the new one.
        EditText field = device.find(R.id.vin_edit_text);
        device.waitFor("the registration", () -> field.getText().length() == 0);
        device.waitForText(VIN);
    }

    @Test
    public void aVinTheFleetRefusesIsReportedAndNotListed() {
        JobScreens.openSettingsRow(app, device, "Add vehicle");
        device.waitFor(AddVehicleActivity.class);

        device.type(R.id.vin_edit_text, "NOT-A-VIN");
        device.tap(R.id.add_button);

        device.waitFor("the refusal", () -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.error_register_vehicle), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theScannersFlashTurnsOnAndAScannedVinFillsTheField() {
        // This phone has a back camera with a flash, which the scanner may use.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        JobScreens.openSettingsRow(app, device, "Add vehicle");
        device.waitFor(AddVehicleActivity.class);

        device.tap(R.id.scan_button);
        VINScannerActivity scanner = device.waitFor(VINScannerActivity.class);
        device.waitForText(app.getString(R.string.scan_vin_tip));
        device.tap(R.id.header_right_button_frame);
        device.waitFor("the torch", () -> Camera.Parameters.FLASH_MODE_ON.equals(Camera.open(0).getParameters().getFlashMode()));
        // The camera can't see a barcode here: the scanner hands back what it read of the VIN's
        // Code 39 label, as it does once it decodes one.
        Result read = new Result("*" + VIN + "*", null, null, BarcodeFormat.CODE_39);
        scanner.setResult(Activity.RESULT_OK, CaptureManager.resultIntent(new BarcodeResult(read, null), null));
        scanner.finish();

        device.waitFor(AddVehicleActivity.class);
        EditText field = device.find(R.id.vin_edit_text);
        device.waitFor("the VIN", () -> VIN.equals(field.getText().toString()));
        assertTrue(device.find(R.id.add_button).isEnabled());
    }
}
