package app.picker;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.aware360.iDriveAware.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Picks one image for an attachment, taken with the camera or chosen among the device's images,
 * for a fragment that forwards its activity and permission results here. The camera uses request
 * code requestCode (its result and its permission request), the image chooser requestCode + 1, so
 * other results that the fragment forwards are ignored. The image reaches the PictureCallback as a
 * Uri that a ContentResolver opens.
 */
public class AttachmentPicker {

    /** Receives the picked image. */
    public interface PictureCallback {
        void onPicked(Uri uri);
    }

    public final Fragment fragment;
    public final int requestCode;
    public final PictureCallback callback;

    public AttachmentPicker(Fragment fragment, int requestCode, PictureCallback callback) {
        this.fragment = fragment;
        this.requestCode = requestCode;
        this.callback = callback;
    }

    /** Offers the camera and the device's images in a menu at the anchor. */
    public void show(View anchor) {
        PopupMenu menu = new PopupMenu(fragment.requireContext(), anchor);
        menu.getMenu().add(Menu.NONE, 0, 0, R.string.attachment_take_photo);
        menu.getMenu().add(Menu.NONE, 1, 1, R.string.attachment_choose_photo);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 0) {
                    takePhoto();
                } else {
                    choosePhoto();
                }
                return true;
            }
        });
        menu.show();
    }

    /**
     * Opens the camera app. An app that declares the CAMERA permission must hold it for the capture
     * intent, so it is asked for first and the capture follows in handlePermissionResult.
     */
    public void takePhoto() {
        Context context = fragment.requireContext();
        if (declaresCamera(context)
                && ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            fragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, requestCode);
            return;
        }
        try {
            fragment.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), requestCode);
        } catch (ActivityNotFoundException e) {
            // No camera app: the device's images are offered instead.
            choosePhoto();
        }
    }

    /** Lets the user choose one of the device's images. */
    public void choosePhoto() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        fragment.startActivityForResult(Intent.createChooser(intent, null), requestCode + 1);
    }

    /**
     * A chosen image is handed on as its content Uri. The camera, given no output file, returns
     * its picture as a bitmap, which is written to the cache directory and handed on as that file.
     */
    public void handleResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == this.requestCode + 1 && data.getData() != null) {
            callback.onPicked(data.getData());
        } else if (requestCode == this.requestCode && fragment.getContext() != null) {
            Bitmap photo = data.getParcelableExtra("data");
            if (photo == null) {
                return;
            }
            File file = new File(fragment.getContext().getCacheDir(), "camera_photo.jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
            } catch (IOException e) {
                return;
            }
            callback.onPicked(Uri.fromFile(file));
        }
    }

    /** The camera opens once its permission is granted; a refusal leaves the screen as it was. */
    public void handlePermissionResult(int requestCode, int[] grantResults) {
        if (requestCode == this.requestCode && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePhoto();
        }
    }

    /** Whether the app's manifest asks for the CAMERA permission. */
    private static boolean declaresCamera(Context context) {
        try {
            String[] requested = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            return requested != null && Arrays.asList(requested).contains(Manifest.permission.CAMERA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
