/*
 * Runs after an attachment delete succeeds. It removes the attachment from the fragment's list,
 * refreshes every row of the recycler view and shows a long success toast.
 */
package app.ui2;

import android.widget.Toast;

import com.aware360.iDriveAware.R;

public final class DeleteAttachmentSuccessRunnable implements Runnable {
    public final AttachmentCallback state;

    public DeleteAttachmentSuccessRunnable(AttachmentCallback state) {
        this.state = state;
    }

    @Override
    public void run() {
        state.fragment.attachments.remove(state.attachment);
        // notifyDataSetChanged redraws all rows, because the removed position is not known here.
        state.fragment.recyclerView.getAdapter().notifyDataSetChanged();
        AttachmentCallback s = state;
        Toast.makeText(s.fragment.getActivity(), s.fragment.getString(R.string.DeleteAttachmentSuccess), Toast.LENGTH_LONG).show();
    }
}
