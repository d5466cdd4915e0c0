package app.ui2;

import android.view.View;

import com.aware360.iDriveAware.R;
import com.mivaren.context.FleetManager;
import com.talvolia.datamodel.BWHumanIdentity;
import com.talvolia.fragments.ProfileFragment;

import app.core.Dialogs;
import app.service.IdentityQueryHandler;
import app.service.ServiceFactory;

/**
 * The profile screen's content: asks the engine for the user's own identity each time its view is
 * built, with a progress dialog up meanwhile, then lays the identity out as ProfileFragment rows.
 * If the query fails or returns nobody, an error dialog says so and the list stays empty.
 */
public class ProfileRequestFragment extends ProfileFragment {

    @Override
    public void setupViews(ServiceFactory serviceFactory, View rootView) {
        super.setupViews(serviceFactory, rootView);
        ensureDialog();
        // The handler posts its outcome back through runOnUiThreadSafe, to showProfile or
        // showErrorState.
        FleetManager.GetMyIdentity(new IdentityQueryHandler(new ListenerWrapper(this)));
    }

    public void showProfile(BWHumanIdentity identity) {
        dismissDialog();
        showIdentity(identity);
    }

    public void showErrorState() {
        dismissDialog();
        Dialogs.showMessageDialog(getActivity(), getString(R.string.error),
                getString(R.string.something_went_wrong), null);
    }
}
