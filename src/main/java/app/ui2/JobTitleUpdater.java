/*
 * Handles text entered as the job title for one organization on the profile screen. It resets the
 * row, sends the title to the server, and on success stores the title on the identity for that
 * organization's id and shows it. On failure the row shows the label captured at construction
 * again, and map data is refreshed.
 */
package app.ui2;

import android.content.Context;

import app.core.Dialogs2;
import app.map.delegate.MapPointUtils;
import app.service.CompletionListenerAdapter;
import app.service.OrganizationService;

import com.talvolia.datamodel.BWOrganization;
import com.talvolia.fragments.ProfileFragment;
import com.mivaren.context.FleetManager;

public final class JobTitleUpdater implements Dialogs2.TextCallback {
    public final ProfileFragment profileFragment;
    public final String fieldKey;
    public final BWOrganization organization;
    public final String label;
    public final Context context;

    public JobTitleUpdater(ProfileFragment profileFragment,
                    String fieldKey,
                    BWOrganization organization,
                    String label,
                    Context context) {
        this.profileFragment = profileFragment;
        this.fieldKey = fieldKey;
        this.organization = organization;
        this.label = label;
        this.context = context;
    }

    @Override
    public void onTextEntered(final String text) {
        // With no identity the entered text is discarded, and no request is sent.
        if (this.profileFragment.getIdentity() == null) return;
        // The row is reset before the request. Both callbacks write its text again, with either
        // the new title or the old label.
        ProfileFragment.resetItem(this.profileFragment, this.fieldKey);
        int organizationId = this.organization.getId();
        OrganizationService.ResultCallback adapterListener = new OrganizationService.ResultCallback() {
            @Override
            public void onFailure(String errorMessage) {
                ProfileFragment.setItemText(profileFragment, label, fieldKey);
                MapPointUtils.refreshMapData(context);
            }

            @Override
            public void onSuccess() {
                // The identity changes only after the server accepts the title, so a failure
                // leaves the stored title as it was.
                profileFragment.identity.setJobTitle(organization.getId(), text);
                ProfileFragment.setItemText(profileFragment, text, fieldKey);
            }
        };
        // The result callback is wrapped in CompletionListenerAdapter before it is passed to
        // PutMyJobTitle.
        FleetManager.PutMyJobTitle(organizationId, text, new CompletionListenerAdapter(adapterListener));
    }
}
