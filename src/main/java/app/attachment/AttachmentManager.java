package app.attachment;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.aware360.iDriveAware.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.picker.AttachmentPicker;
import location.LocationHelper;

/**
 * What a chat message can carry, picked for a fragment that forwards its activity and permission
 * results here: an image (through AttachmentPicker, request codes requestCode and requestCode + 1)
 * or the device's location (its permission request uses requestCode + 2).
 */
public class AttachmentManager {

    /** Receives the picks. */
    public abstract static class AttachmentListener {
        public abstract void onImagePicked(Uri uri);

        /** The device's last known location (null when none is known) and a text for the message. */
        public abstract void onLocationPicked(Location location, String text);

        /** A pick is being read (the location): the screen shows that it waits until the pick arrives. */
        public abstract void onReload();
    }

    public final Fragment fragment;
    public final int requestCode;
    public final AttachmentListener listener;
    public final AttachmentPicker picker;

    public AttachmentManager(Fragment fragment, int requestCode, final AttachmentListener listener) {
        this.fragment = fragment;
        this.requestCode = requestCode;
        this.listener = listener;
        this.picker = new AttachmentPicker(fragment, requestCode, new AttachmentPicker.PictureCallback() {
            @Override
            public void onPicked(Uri uri) {
                listener.onImagePicked(uri);
            }
        });
    }

    /** Offers a photo, an image of the device, or the device's location. */
    public void showPicker() {
        Context context = fragment.requireContext();
        String[] choices = {context.getString(R.string.attachment_take_photo),
                context.getString(R.string.attachment_choose_photo), context.getString(R.string.attachment_send_location)};
        new AlertDialog.Builder(context).setItems(choices, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    picker.takePhoto();
                } else if (which == 1) {
                    picker.choosePhoto();
                } else {
                    pickLocation();
                }
            }
        }).show();
    }

    /** Hands on the device's location, asking for the location permission first when it is missing. */
    public void pickLocation() {
        Context context = fragment.requireContext();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            fragment.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, requestCode + 2);
            return;
        }
        listener.onReload();
        Task<Location> lastLocation = new LocationHelper(context).getLastLocation();
        if (lastLocation.isComplete()) {
            listener.onLocationPicked(lastLocation.isSuccessful() ? lastLocation.getResult() : null, null);
            return;
        }
        lastLocation.addOnCompleteListener(new OnCompleteListener<Location>() {
            @Override
            public void onComplete(Task<Location> task) {
                listener.onLocationPicked(task.isSuccessful() ? task.getResult() : null, null);
            }
        });
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        picker.handleResult(requestCode, resultCode, data);
    }

    /** The location is read once its permission is granted; a refusal sends nothing. */
    public void handlePermissionsResult(int requestCode, int[] grantResults) {
        if (requestCode == this.requestCode + 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickLocation();
            }
        } else {
            picker.handlePermissionResult(requestCode, grantResults);
        }
    }
}
