/*
 * Watches for the job-created broadcast for the jobs screen and jumps to the new job's detail
 * screen. It first closes any dialog the jobs screen is showing. It then starts JobDetailActivity
 * with the job id in a bundle, using a slide transition.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.aware360.iDriveAware.R;
import com.talvolia.activities.JobDetailActivity;
import com.talvolia.activities.JobsActivity;

public final class JobCreatedReceiver extends BroadcastReceiver {
    public final JobsActivity activity;

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String actionString = intent.getAction();
            if (actionString != null) {
                if (actionString.equals("com.talvolia.broadcast.JOB_CREATED")) {
                    // A missing JOB_ID yields -1, so the check below drops broadcasts with no
                    // usable id, while 0 is accepted.
                    int key = intent.getIntExtra("JOB_ID", -1);
                    if (key >= 0) {
                        JobsActivity activity = this.activity;
                        // The dialog may be null or already hidden, and either case skips dismiss.
                        if (activity.dialog != null && activity.dialog.isShowing()) {
                            activity.dialog.dismiss();
                        }

                        Intent startIntent = new Intent(activity, JobDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("KeyOrgId", key);
                        startIntent.putExtras(bundle);
                        activity.startActivity(startIntent);
                        // The transition must follow startActivity immediately to replace the
                        // default animation for this switch.
                        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                    }
                }
            }
        }
    }

    public JobCreatedReceiver(JobsActivity activity) {
        super();
        this.activity = activity;
    }
}
