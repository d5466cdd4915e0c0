/*
 * Shows a long toast with the AddAttachmentError text in the fragment's activity.
 * LocationSendCallback.onFailure posts it through runOnUiThreadSafe, so a failed location send
 * shows up as this toast.
 */
package app.chat;

import android.widget.Toast;

import com.aware360.iDriveAware.R;

public final class LocationErrorToastRunnable implements Runnable {
    public final LocationSendCallback locationSendCallback;

    public LocationErrorToastRunnable(LocationSendCallback locationSendCallback) {
        this.locationSendCallback = locationSendCallback;
    }

    @Override
    public final void run() {
        Toast.makeText(locationSendCallback.attachmentHandler.fragment.getActivity(),
                locationSendCallback.attachmentHandler.fragment.getString(R.string.AddAttachmentError), Toast.LENGTH_LONG).show();
    }
}
