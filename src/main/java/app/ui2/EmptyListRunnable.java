/*
 * Runnable that puts a job-template screen into its empty state. It clears the owning fragment's
 * template list and refreshes the adapter, hides the loading indicator, shows the now-empty list,
 * and pops a long toast saying there is nothing to display.
 */
package app.ui2;

import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.aware360.iDriveAware.R;

public final class EmptyListRunnable implements Runnable {
    public final JobTemplateListener owner;

    public EmptyListRunnable(JobTemplateListener jobTemplateLoader) {
        this.owner = jobTemplateLoader;
    }

    @Override
    public final void run() {
        JobTemplateListener jobTemplateLoader = this.owner;
        // The fragment is reached through owner.owner: the JobTemplateListener's own owner field
        // is the JobTemplateFragment whose list is cleared.
        jobTemplateLoader.owner.jobTemplates.clear();
        JobTemplateFragment jobTemplateFragment = this.owner.owner;
        // The adapter must be notified after the clear, or the RecyclerView would still show rows
        // for items that no longer exist.
        jobTemplateFragment.templateAdapter.notifyDataSetChanged();
        jobTemplateFragment.loadingIndicator.setVisibility(View.GONE);
        jobTemplateFragment.recyclerView.setVisibility(View.VISIBLE);
        Toast toast = Toast.makeText(jobTemplateFragment.getActivity(), jobTemplateFragment.getText(R.string.Nothing_to_display), Toast.LENGTH_LONG);
        // The y offset of 100 moves the toast 100 px below centre.
        toast.setGravity(Gravity.CENTER, 0, 100);
        toast.show();
    }
}
