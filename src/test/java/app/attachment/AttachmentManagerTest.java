/*
 * Runs AttachmentManager inside a Robolectric activity and feeds it activity and permission
 * results directly. A listener records the delivered image URI, the picked location and a count of
 * onReload calls, which the three tests check. With base code 7 the tests show which code carries
 * what: 7 a camera result, 8 an image choice, 9 the location permission answer.
 */
package app.attachment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * What a chat message's attachment picker hands on (request code 7, as the messages screen uses):
 * a chosen image, a camera photo, the device's location once it may be read; and what it leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class AttachmentManagerTest {

    /**
     * Fields the listener writes; setUp runs before each test, so they start as null or 0.
     */
    private AppCompatActivity host;
    private AttachmentManager manager;
    private Uri image;
    private Location location;
    private int reloads;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Fragment fragment = new Fragment();
        // commitNow attaches the fragment to host at once, before the manager is built on it and
        // used.
        host.getSupportFragmentManager().beginTransaction().add(fragment, "messages").commitNow();
        manager = new AttachmentManager(fragment, 7, new AttachmentManager.AttachmentListener() {
            @Override
            public void onImagePicked(Uri uri) {
                image = uri;
            }

            @Override
            public void onLocationPicked(Location picked, String text) {
                location = picked;
            }

            @Override
            public void onReload() {
                reloads++;
            }
        });
    }

    @Test
    public void aChosenImageArrivesButOtherResultsAndCancelsDoNot() {
        Uri chosen = Uri.parse("content://media/external/images/media/12");
        // Code 3 is not one the manager answers, and a cancelled result on 8 is ignored, so
        // neither sets image.
        manager.handleActivityResult(3, Activity.RESULT_OK, new Intent().setData(chosen));
        manager.handleActivityResult(8, Activity.RESULT_CANCELED, new Intent().setData(chosen));
        assertNull(image);

        manager.handleActivityResult(8, Activity.RESULT_OK, new Intent().setData(chosen));
        assertEquals(chosen, image);
    }

    @Test
    public void aCameraPhotoIsHandedOnAsAFile() {
        // The camera returns its picture as the "data" extra; an 8 by 6 bitmap is enough to be
        // written out.
        Intent result = new Intent().putExtra("data", Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888));
        manager.handleActivityResult(7, Activity.RESULT_OK, result);

        // The bitmap must have been saved to a non-empty file, because the listener gets a file:
        // URI instead of the bitmap.
        assertEquals("file", image.getScheme());
        assertTrue(new File(image.getPath()).length() > 0);
    }

    @Test
    public void theLocationIsReadOnlyOnceItsPermissionIsGranted() {
        // Without a granted permission, pickLocation asks for fine location and delivers nothing
        // yet.
        manager.pickLocation();
        assertTrue(Arrays.asList(shadowOf(host).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
        assertEquals(0, reloads);

        // A refusal sends nothing.
        manager.handlePermissionsResult(9, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(0, reloads);

        // Granting the permission and giving the GPS provider a last known fix lets the manager
        // read a location once the grant result arrives.
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(43.6426);
        here.setLongitude(-79.3871);
        here.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) host.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        manager.handlePermissionsResult(9, new int[]{PackageManager.PERMISSION_GRANTED});
        // The grant path calls onReload once and passes the stored fix, whose latitude comes back
        // within 1e-9.
        assertEquals(1, reloads);
        assertEquals(43.6426, location.getLatitude(), 1e-9);
    }
}
