package app.ui;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.res.Resources;

import com.aware360.iDriveAware.R;
import com.talvolia.activities.VehicleClassActivity;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;

import java.util.Objects;

import app.api.ApiError;
import app.core.Dialogs;
import app.ui2.AccountUpdateForwarder;

/**
 * One runnable serves three unrelated jobs. The kind decides how first and second are cast, so
 * callers must pair them accordingly.
 */
public final class DispatchRunnable implements Runnable {
    public final Object first;
    public final Object second;
    public final int kind;

    @Override
    public void run() {
        // Kind 0 loads the vehicle classes once the vehicles query has answered. Kind 1 reports
        // an account update error. Any other kind finishes a scheduler job.
        switch(kind){
            case 0:
                VehicleClassActivity.Listener callback = (VehicleClassActivity.Listener) first;
                androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) second;
                Objects.requireNonNull(callback);
                dialog.dismiss();
                // The task is an inner class of the activity that owns the callback. A task runs
                // only once; AsyncTask refuses a second start.
                VehicleClassActivity activity = callback.outerActivity;
                activity.new VehicleClassLoadTask().execute(activity.getServiceContainer());
                return;
            case 1:
                AccountUpdateForwarder forwarder = (AccountUpdateForwarder) first;
                ApiError error = (ApiError) second;
                forwarder.fragment.dismissDialog();
                Resources res = forwarder.fragment.getResources();
                // Shows the API error's own description under a generic title.
                Dialogs.showMessageDialog(forwarder.fragment.getActivity(), res.getString(R.string.something_went_wrong), error.getDescription(), null);
                return;
            default:
                JobService target = (JobInfoSchedulerService) first;
                JobParameters param = (JobParameters) second;
                boolean reschedule = false;
                // Reports the job as done and asks for no reschedule.
                target.jobFinished(param, reschedule);
                return;
        }
    }

    public DispatchRunnable(Object param1, Object param2, int kind) {
        this.kind = kind;
        this.first = param1;
        this.second = param2;
    }
}
