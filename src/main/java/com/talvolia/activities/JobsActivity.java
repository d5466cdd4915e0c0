/*
 * Builds the jobs screen from fragments: a header with an add icon plus a job filter header on
 * top, the job list in the middle, and a divider with the tab bar at the bottom, then refreshes
 * credentials and runs the power-saving, GPS and push warnings. When data is ready it shows a job
 * template picker in a dialog whose view comes from a JobTemplateFragment. The dialog field stops
 * a second dialog from being shown, and a dismiss listener clears it and removes the fragment. A
 * job-created receiver is registered when fragments resume and unregistered on pause.
 */
package com.talvolia.activities;

import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.aware360.iDriveAware.R;
import com.talvolia.fragments.JobsFragment;

import app.core.Section;
import app.service.ServiceFactory;
import app.ui.BaseFragmentActivity;
import app.ui.JobCreatedReceiver;
import app.ui2.DividerFactory;
import app.ui2.HeaderFragment;
import app.ui2.JobFilterHeaderFragment;
import app.ui2.JobTemplateFragment;
import app.ui2.TabButtonsFragment;
import broadcast.BroadcastHelper;

import java.lang.ref.WeakReference;

public class JobsActivity extends BaseFragmentActivity {

    /**
     * Non-null while the template dialog is up. onDataReady returns early on it, so repeated data
     * callbacks don't stack dialogs, and DismissListener sets it back to null.
     */
    public AlertDialog dialog;
    /**
     * Registered in onResumeFragments and set to null in onPause; the null check on resume keeps a
     * second resume from registering it twice.
     */
    public JobCreatedReceiver jobCreatedReceiver;

    public JobsActivity() {}


    @Override
    public final void onContainerReady(ServiceFactory serviceFactory) {

        status = Section.JOBS;
        clearTopLayout();

        final HeaderFragment fragment = HeaderFragment.newInstance(getResources().getString(R.string.jobs),false, R.drawable.ic_add_black_24dp);

        showHeaderFragment(fragment);

        Fragment filter = new JobFilterHeaderFragment();
        showHeaderFragment(filter);


        clearMiddleLayout();

        Fragment detailFragment = new JobsFragment();
        showInMiddle(detailFragment);

        clearBottomLayout();
        showInBottom(new DividerFactory());
        Fragment score = new TabButtonsFragment();
        showInBottom(score);

        refreshCredentials();
        showPowerSavingWarning();
        showGpsWarning();
        showPushNotificationWarning();
    }

    @Override
    public final void onLayoutReady() {

    }

    @Override
    public final void onDataReady() {

        if(dialog != null) return;

        JobTemplateFragment f = new JobTemplateFragment();
        Bundle bundle = new Bundle();
        f.setArguments(bundle);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(0,f);
        ft.commit();
        // Running the transaction at once makes the fragment create its view now, so getView below
        // can return it; without this the view would still be null and no dialog would appear.
        fm.executePendingTransactions();

        View view = f.getView();

        if(view == null) return;

        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first layout pass so the height is set once and not again on
                // every relayout.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                DisplayMetrics metrics = getResources().getDisplayMetrics();
                // Half the screen height, rounded; a 1920 px tall display gives 960 px.
                int height = Math.round(metrics.heightPixels * .5f);

                ViewGroup.LayoutParams parms = view.getLayoutParams();
                parms.height = height;
                view.setLayoutParams(parms);
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.Choose_a_job_template));
        builder.setView(view);
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.cancel), null);
        dialog = builder.show();


        // The listener holds the activity only weakly, so a dialog that outlives the activity
        // doesn't keep it in memory; onDismiss then does nothing.
        WeakReference<JobsActivity> theActivity = new WeakReference<>(this);

        DialogInterface.OnDismissListener listener = new JobsActivity.DismissListener(theActivity, f);
        dialog.setOnDismissListener(listener);


    }

    /**
     * Runs however the dialog closes (the button, a cancel, or the dismiss in onPause), removing
     * the template fragment and clearing the dialog field so the next onDataReady can show a fresh
     * one.
     */
    private static class DismissListener implements DialogInterface.OnDismissListener {

        private final WeakReference<JobsActivity> reference;
        private final JobTemplateFragment frag;

        public DismissListener(WeakReference<JobsActivity> reference, JobTemplateFragment frag) {
            this.reference = reference;
            this.frag = frag;
        }

        @Override
        public void onDismiss(DialogInterface dialogInterface) {

            JobsActivity activity = reference.get();

            if(activity == null) return;

            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(frag);
            ft.commit();
            fm.executePendingTransactions();

            activity.dialog = null;

        }
    }

    @Override
    public final void onPause() {

        // Dismissing here fires DismissListener, which removes the template fragment before the
        // activity goes to the background.
        if(dialog != null && dialog.isShowing()) dialog.dismiss();

        BroadcastHelper.getInstance(this).unregister(jobCreatedReceiver);
        jobCreatedReceiver = null;

        super.onPause();
    }

    @Override
    public final void onResumeFragments() {
        super.onResumeFragments();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.talvolia.broadcast.JOB_CREATED");

        if(jobCreatedReceiver == null) {
            jobCreatedReceiver = new JobCreatedReceiver(this);
            BroadcastHelper.getInstance(this).register(jobCreatedReceiver, intentFilter);
        }
    }


}
