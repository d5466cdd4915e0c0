/*
 * When a dialog is dismissed, removes the given template fragment through the owning links
 * fragment's parent fragment manager and clears the owner's dialog2 field.
 */
package app.ui2;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentManager;

import com.talvolia.fragments.JobLinksFragment;

import java.lang.ref.WeakReference;

public final class FragmentDismissListener implements DialogInterface.OnDismissListener {
    /**
     * The weak reference lets the owner be collected while the dialog is alive. Once it is
     * cleared, onDismiss returns early and removes nothing.
     */
    public final WeakReference<JobLinksFragment> fragmentRef;
    public final JobTemplateFragment fragmentToRemove;

    public FragmentDismissListener(WeakReference<JobLinksFragment> fragmentRef, JobTemplateFragment fragmentToRemove) {
        this.fragmentRef = fragmentRef;
        this.fragmentToRemove = fragmentToRemove;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        JobLinksFragment owner = fragmentRef.get();
        if (owner == null) return;
        FragmentManager fm = owner.getParentFragmentManager();
        androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
        ft.remove(fragmentToRemove);
        // The commit goes through even after the owner's state has been saved.
        // executePendingTransactions then applies the removal at once, before dialog2 is cleared.
        ft.commitAllowingStateLoss();
        fm.executePendingTransactions();
        owner.dialog2 = null;
    }
}
