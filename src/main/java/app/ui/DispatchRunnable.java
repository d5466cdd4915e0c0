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
import app.service.ServiceFactory;
import app.task.BackgroundTask;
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
        // Kind 0 retries loading after an error dialog. Kind 1 reports an account update error.
        // Any other kind finishes a scheduler job.
        switch(kind){
            case 0:
                VehicleClassActivity.LoadErrorCallback callback = (VehicleClassActivity.LoadErrorCallback) first;
                androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) second;
                Objects.requireNonNull(callback);
                dialog.dismiss();
                // the task is an inner class of the activity that owns the callback
                BackgroundTask task = callback.this$0.new LoadTask();
                ServiceFactory[] params = new ServiceFactory[0];
                BackgroundTask.TaskExecutor executor = BackgroundTask.DEFAULT_EXECUTOR;
                // A task runs only once. Starting it while it is running, or after it has
                // finished, throws.
                if (task.status != BackgroundTask.Status.PENDING) {
                    switch (task.status) {
                        case RUNNING:
                            throw new IllegalStateException("Cannot execute task: the task is already running.");
                        case FINISHED:
                            throw new IllegalStateException("Cannot execute task: the task has already been executed (a task can be executed only once)");
                        default:
                            break;
                    }
                }

                task.status = BackgroundTask.Status.RUNNING;
                // The task runs with an empty parameter array.
                task.worker.params = params;
                executor.execute(task.future);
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
                int id = JobInfoSchedulerService.d;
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
