/*
 * Text dialog callback for a profile row: after an entry it resets the row, sends the text to
 * FleetManager.UpdateMyIdentity and, on the result, writes either the new text or the old value
 * back into the row. Nothing happens while the fragment has no identity.
 */
package app.ui2;

import android.content.Context;

import com.talvolia.fragments.ProfileFragment;
import com.mivaren.context.FleetManager;

import app.core.Dialogs2;
import app.map.delegate.MapPointUtils;
import app.service.CompletionCallbackAdapter;
import app.service.OrganizationService;

public final class ProfileValueCallback implements Dialogs2.TextCallback {
    public final Context context;
    public final String key;
    public final String value;
    public final ProfileFragment fragment;

    public ProfileValueCallback(ProfileFragment fragment, String key, String value, Context context) {
        this.fragment = fragment;
        this.key = key;
        this.value = value;
        this.context = context;
    }

    @Override
    public void onTextEntered(String text) {
        if (fragment.getIdentity() == null) {
            return;
        }

        // The row is reset before the request goes out; setItemText in the result callback then
        // fills it with either the entered or the previous text.
        ProfileFragment.resetItem(fragment, key);
        OrganizationService.ResultCallback callback =
                new OrganizationService.ResultCallback() {
                    @Override
                    public void onFailure(String errorMessage) {
                        ProfileFragment.setItemText(fragment, value, key);
                        MapPointUtils.clear(context);
                    }

                    @Override
                    public void onSuccess() {
                        ProfileFragment.setItemText(fragment, text, key);
                    }
                };

        // The entered text is passed as the fourth argument with every other identity value null;
        // the ResultCallback above is wrapped in a CompletionCallbackAdapter for the call.
        FleetManager.UpdateMyIdentity(null, null, null, text,
                null, null, new CompletionCallbackAdapter(callback));
    }
}
