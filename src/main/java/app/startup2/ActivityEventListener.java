/*
 * Engine drive listener that StartupRunnable registers with ActivityManager; registration outcomes
 * are only logged, and each activity event is forwarded to the TripService that ServiceFactory
 * returns for id 16.
 */
package app.startup2;

import com.talvolia.common.BWApplication;
import com.mivaren.context.ActivityEvent;
import com.mivaren.context.ActivityListener;
import com.mivaren.context.Diag;

import app.service.ServiceFactory;
import app.service.TripService;

public final class ActivityEventListener implements ActivityListener {
    public final BWApplication application;

    public ActivityEventListener(BWApplication application) {
        this.application = application;
    }

    @Override
    public final void RegisterSucceeded() {
        Diag.i("BWApplication", "startActivityListener OK");
    }

    @Override
    public final void RegisterFailed(int i) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("startActivityListener KO: ");
        stringBuilder.append(i);
        Diag.i("BWApplication", stringBuilder.toString());
    }

    @Override
    public final void OnEvent(ActivityEvent activityEvent) {
        try {
            // The service is looked up on every event rather than held, so a failing lookup or
            // cast throws before the debug log below and goes straight to the warning.
            TripService service = (TripService) ServiceFactory.getInstance(this.application.getApplicationContext()).getService(16);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("Got activity event: ");
            stringBuilder.append(activityEvent.toString());
            Diag.d("BWApplication", stringBuilder.toString());
            service.onActivityEvent(activityEvent);
            return;
        } catch (Exception e) {
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append("Error handling activityEvent: ");
            stringBuilder2.append(activityEvent.toString());
            Diag.w("BWApplication", stringBuilder2.toString());
            // After the event is logged as a warning, the same exception is rethrown, so the
            // engine caller still sees the failure.
            throw e;
        }
    }
}
