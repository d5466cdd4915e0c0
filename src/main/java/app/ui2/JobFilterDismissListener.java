package app.ui2;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentManager;

import java.lang.ref.WeakReference;

/**
 * When the job filter dialog closes (applied or cancelled), clears the header's dialog so the
 * filter button can open a new one, and removes the filter fragment that filled the dialog. The
 * header is held weakly; if it is gone, nothing is done.
 */
public final class JobFilterDismissListener implements DialogInterface.OnDismissListener {
    public final JobFilterHeaderFragment owner;
    public final WeakReference<JobFilterHeaderFragment> reference;
    public final JobFilterFragment filterFragment;

    public JobFilterDismissListener(JobFilterHeaderFragment owner, WeakReference<JobFilterHeaderFragment> reference,
                                    JobFilterFragment filterFragment) {
        this.owner = null;
        this.reference = reference;
        this.filterFragment = filterFragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        JobFilterHeaderFragment header = reference.get();
        if (header == null) {
            return;
        }
        header.filterDialog = null;
        if (header.isAdded()) {
            FragmentManager manager = header.getChildFragmentManager();
            if (filterFragment.isAdded() && !manager.isStateSaved()) {
                manager.beginTransaction().remove(filterFragment).commit();
            }
        }
    }
}
