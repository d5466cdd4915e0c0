/*
 * Shows a long AddAttachmentError toast, reaching the fragment through SendMediaRunnable,
 * MediaUploadCallback and AttachmentHandler. SendMediaRunnable posts it each time it cannot start
 * a media send, including when the save step failed.
 */
package app.chat;

import android.widget.Toast;

import com.aware360.iDriveAware.R;

public final class MediaErrorToastRunnable implements Runnable {
    public final SendMediaRunnable sendMediaRunnable;

    public MediaErrorToastRunnable(SendMediaRunnable sendMediaRunnable) {
        this.sendMediaRunnable = sendMediaRunnable;
    }

    @Override
    public final void run() {
        Toast.makeText(sendMediaRunnable.uploadCallback.attachmentHandler.fragment.getActivity(),
                sendMediaRunnable.uploadCallback.attachmentHandler.fragment.getString(R.string.AddAttachmentError),
                Toast.LENGTH_LONG).show();
    }
}
