/*
 * Shows a long toast with the attachment-deletion error string. Both the activity and the string
 * lookup come from the fragment held by the owning AttachmentCallback.
 */
package app.ui2;

import android.widget.Toast;

import com.aware360.iDriveAware.R;

public final class DeleteAttachmentErrorRunnable implements Runnable {

    public final AttachmentCallback owner;

    public DeleteAttachmentErrorRunnable(AttachmentCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Toast.makeText(
                owner.fragment.getActivity(),
                owner.fragment.getString(R.string.DeleteAttachmentError),
                Toast.LENGTH_LONG).show();
    }
}
