/*
 * Applies a popup menu choice to a text task of a JobTaskFragment: the chosen title becomes the
 * owner's value, is shown in its value view and is sent through JobRepository.updateTextTask
 * together with the previous value.
 */
package app.ui2;

import android.view.MenuItem;
import android.widget.PopupMenu;

import app.service.JobRepository;

public final class PopupMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

    // -------------------------------------------------------------------------
    // Stored fields
    // -------------------------------------------------------------------------

    public final JobTaskFragment owner;

    // -------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------

    public PopupMenuItemClickListener(JobTaskFragment owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        // Saved before the overwrite so the update carries both the old and the new value.
        String oldValue = owner.valueString;
        owner.valueString = item.getTitle().toString();
        // A "..." entry clears the value, so the text view shows empty text and null is sent as
        // the new value.
        if (owner.valueString.equals("...")) {
            owner.valueString = null;
        }

        owner.valueTextView.setText(owner.valueString);
        JobRepository jobService = owner.getJobService();
        jobService.updateTextTask(owner.jobId, owner.tempTaskId,
                owner.tempTaskTitle, oldValue, owner.valueString,
                new JobRepository.TaskUpdateCallback() {
                    @Override
                    public void onSuccess() {
                        /* nothing */
                    }

                    @Override
                    public void onError(String description, int code) {
                        // Failures go to postTaskUpdate with the error code; on success the view
                        // already shows the new value, so nothing more is done.
                        JobTaskFragment.postTaskUpdate(owner, code);
                    }
                });
        return true;
    }
}
