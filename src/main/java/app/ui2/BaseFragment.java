/*
 * Base for screens built from a layout id plus a setupViews hook. onCreateView inflates
 * getLayoutId() and then calls setupViews with the application-wide ServiceFactory. The typed
 * getters fetch services from that factory by numeric key and return null while the fragment has
 * no activity. A single progress dialog is kept in the dialog field: ensureDialog creates it,
 * dismissDialog clears it, and onDestroy always dismisses it. runOnUiThreadSafe posts work through
 * the host activity and drops it when the fragment is detached.
 */
package app.ui2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.core.Dialogs;
import app.service.AccountManager;
import app.service.ChatService;
import app.service.JobRepository;
import app.service.OrganizationService;
import app.service.ServiceFactory;
import app.service.ThemeManager;
import app.service.TripService;
import app.service.VehicleMakesLoader;
import app.ui.BaseFragmentActivity;

import com.talvolia.common.BWApplication;

public abstract class BaseFragment extends Fragment {
    /**
     * Holds at most one progress dialog. It is null when none is showing, which lets ensureDialog
     * create a new one.
     */
    public AlertDialog dialog;

    public abstract int getLayoutId();

    public abstract void setupViews(ServiceFactory serviceFactory, View view);

    /**
     * Every getter below follows the same pattern: it resolves the factory through
     * getServiceLocator and casts the service stored under a fixed key. A detached fragment gets
     * null rather than an exception.
     */
    public final ChatService getMetricsService() {
        ServiceFactory locator = getServiceLocator();
        if (locator != null) {
            return (ChatService) locator.getService(26);
        }
        return null;
    }

    public final JobRepository getJobService() {
        ServiceFactory locator = getServiceLocator();
        if (locator != null) {
            return (JobRepository) locator.getService(31);
        }
        return null;
    }

    public final OrganizationService getSessionService() {
        ServiceFactory locator = getServiceLocator();
        if (locator != null) {
            return (OrganizationService) locator.getService(2);
        }
        return null;
    }

    /**
     * The factory is keyed by the application context, so every fragment receives the same
     * instance for as long as the process lives.
     */
    public final ServiceFactory getServiceLocator() {
        if (getActivity() != null) {
            return ServiceFactory.getInstance(getActivity().getApplicationContext());
        }
        return null;
    }

    public final AccountManager getTripsService() {
        ServiceFactory locator = getServiceLocator();
        if (locator != null) {
            return (AccountManager) locator.getService(23);
        }
        return null;
    }

    public final ThemeManager getThemeService() {
        ServiceFactory locator = getServiceLocator();
        if (locator != null) {
            return (ThemeManager) locator.getService(29);
        }
        return null;
    }

    public final TripService getScheduleService() {
        ServiceFactory locator = getServiceLocator();
        if (locator != null) {
            return (TripService) locator.getService(16);
        }
        return null;
    }

    public final VehicleMakesLoader getSyncService() {
        ServiceFactory locator = getServiceLocator();
        if (locator != null) {
            return (VehicleMakesLoader) locator.getService(17);
        }
        return null;
    }

    /**
     * Unlike the service getters, this has no null guard and needs an attached activity.
     */
    public final BWApplication getTalvoLiaApp() {
        return (BWApplication) getActivity().getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        // Inflated with attachToRoot false, so the returned view is attached to the container by
        // the fragment framework.
        View inflate = layoutInflater.inflate(getLayoutId(), viewGroup, false);
        Context activity = getActivity();
        // When no activity is attached, setupViews is skipped and the bare inflated layout is
        // returned.
        if (activity != null) {
            setupViews(ServiceFactory.getInstance(activity.getApplicationContext()), inflate);
        }
        return inflate;
    }

    /**
     * Calling this again while a dialog exists does nothing, so repeated loads share one spinner.
     */
    public final void ensureDialog() {
        if (this.dialog == null) {
            this.dialog = Dialogs.showProgressDialog(getContext(), 0);
        }
    }

    /**
     * Activities of type BaseFragmentActivity decide through runIfActive whether to run the task.
     * Other activities run it with runOnUiThread. With no activity at all, the runnable is
     * dropped.
     */
    public final void runOnUiThreadSafe(Runnable runnable) {
        Activity activity = getActivity();
        if (activity != null) {
            if (activity instanceof BaseFragmentActivity) {
                ((BaseFragmentActivity) activity).runIfActive(runnable);
            } else {
                activity.runOnUiThread(runnable);
            }
        }
    }

    public final void dismissDialog() {
        AlertDialog currentDialog = this.dialog;
        if (currentDialog != null) {
            currentDialog.cancel();
        }
        // Cleared even when no dialog was showing, so the next ensureDialog always starts from a
        // clean state.
        this.dialog = null;
    }

    @Override
    public void onDestroy() {
        // Dismissed before super.onDestroy so the progress dialog is not left on screen after this
        // fragment is gone.
        dismissDialog();
        super.onDestroy();
    }
}
