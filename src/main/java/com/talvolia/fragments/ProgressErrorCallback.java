/*
 * Reports a failed task progress update to the user with a long toast, posted through the
 * activity's runIfActive; success does nothing. The error code and HTTP code are not shown, and
 * the activity reference is checked before posting and again inside the runnable.
 */
package com.talvolia.fragments;

import android.view.Gravity;
import android.widget.Toast;

import com.aware360.iDriveAware.R;

import app.service.JobRepository;
import app.ui.BaseFragmentActivity;

public final class ProgressErrorCallback
  extends JobRepository.TaskUpdateCallback
{
    public final JobListAdapter owner;

    public ProgressErrorCallback(JobListAdapter owner)
    {
        this.owner = owner;
    }

    @Override
    public void onSuccess()
    {

    }

    @Override
    public void onFailure(String errorCode, int httpCode)
    {
        final BaseFragmentActivity a = owner.activityRef.get();
        if (a == null)
            return;

        a.runIfActive(new Runnable()
        {
            @Override
            public void run()
            {
                BaseFragmentActivity a = owner.activityRef.get();
                if (a == null)
                    return;

                // getText keeps any styling in the error string resource.
                Toast no = Toast.makeText(a, a.getText(R.string.error_update_progress),
                  Toast.LENGTH_LONG);
                // Centered on screen and shifted 100 pixels down from the center.
                no.setGravity(Gravity.CENTER, 0, 100);
                no.show();
            }
        });
    }
}
