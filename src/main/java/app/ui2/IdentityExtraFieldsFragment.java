/*
 * Builds a form of child field fragments, one for each identity config entry that has a schema,
 * and prefills them from cached extra-field values. String schemas get a StringFieldFragment and
 * date schemas a DateFieldFragment, each tagged with its config id and followed by a divider. The
 * Next button walks the config again, finds each child by that tag, validates it and gathers
 * non-empty values into IdentityExtraField items. It then sends them through the account manager's
 * AuthService. Success leaves the screen through the activity's back handling; failure shows a
 * generic error dialog.
 */
package app.ui2;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.aware360.iDriveAware.R;
import com.talvolia.datamodel.IdentityConfig;
import com.talvolia.datamodel.IdentityExtraField;
import com.talvolia.datamodel.JsonSchema;
import com.talvolia.datamodel.PageIdentityConfig;
import com.talvolia.datamodel.PageResult;

import java.util.ArrayList;
import java.util.Iterator;

import app.core.Dialogs;
import app.core.TypefaceCache;
import app.service.AuthService;
import app.service.AccountManager;
import app.service.IdentityExtraFieldsSaveCallback;
import app.service.ServiceFactory;
import app.ui.BaseFragmentActivity;
import compat.DrawableLoader;

public class IdentityExtraFieldsFragment extends BaseFragment {

    public final static int DEFAULT_REQUEST_CODE = 0;

    /**
     * Assigned in setupViews, so it is null until the view has been set up.
     */
    @Nullable public Button nextButton;

    /**
     * Read from the KeyDisplayFromLaunch argument; true shows the title and gives Next the landing
     * style, false hides the title and uses the standard button style.
     */
    public boolean displayFromLaunch = false;


    @Override
    public final int getLayoutId() { return R.layout.identity_extra_fields_layout; }


    @Override
    public final void setupViews(ServiceFactory services, View view) {


        // Arguments are optional, and without them displayFromLaunch stays false. The same local
        // is later reused for each child's bundle, so the fragment's own arguments are read only
        // here.
        Bundle bundle = getArguments();
        if (bundle != null) {
            displayFromLaunch = bundle.getBoolean("KeyDisplayFromLaunch", false);
        }

        ImageView logoView = view.findViewById(R.id.logo);

        logoView.setImageDrawable(getThemeService().logoDrawable);

        Activity activity = getActivity();
        Typeface typeFace = TypefaceCache.getTypeface(activity, "fonts/Lato-Regular.ttf");

        TextView titleText = (TextView) view.findViewById(R.id.text_view_title);
        titleText.setTypeface(typeFace);
        titleText .setTextColor(DrawableLoader.getColor(requireContext(), R.color.dark_gray));
        titleText .setVisibility(displayFromLaunch ? View.VISIBLE : View.GONE);

        AccountManager tripsService = getTripsService();

        // With no identity config no fields are added, and the Next handler skips its loop, so it
        // submits an empty list.
        PageIdentityConfig config = tripsService.getIdentityConfig();
        if (config != null) {
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            // Each child is tagged with its config id as a string, and the Next handler finds it
            // again by that tag. Config ids must therefore differ, or two children would share a
            // tag.
            for (IdentityConfig c : config.getResults()) {
                JsonSchema schema = c.getSchema();
                if (schema == null) {
                    // non-extra field
                    continue;
                }

                // Only string and date types get a field. A schema of any other type adds nothing
                // here, yet the Next handler still looks it up, finds no fragment and reports the
                // form invalid.
                switch (schema.getDataType()) {

                    case typeString:

                        int id = c.getId();
                        String name = c.getName();
                        // Prefilled from the cached extra fields; it is "" when nothing is cached
                        // for this id.
                        String stringValue = getStringExtraFieldForConfigId(id, tripsService);
                        boolean required = c.isRequired();
                        String regex = c.getSchema().getPattern();
                        int maxLength = c.getSchema().getMaxLength();
                        // Pattern and length limits go into the child's arguments unchanged.
                        int minLength = c.getSchema().getMinLength();

                        Fragment stringFragment = new StringFieldFragment();
                        bundle = new Bundle();
                        bundle.putInt("KeyIdentifier", id);
                        bundle.putString("KeyStringValue", stringValue);
                        bundle.putString("KeyName", name);
                        bundle.putBoolean("KeyRequired", required);
                        bundle.putString("KeyRegex", regex);
                        bundle.putInt("KeyMinLength", minLength);
                        bundle.putInt("KeyMaxLength", maxLength);

                        stringFragment.setArguments(bundle);

                        transaction.add(R.id.linear_layout_container, stringFragment, String.valueOf(c.getId()));

                        // Dividers carry no tag, so the tag lookup in the Next handler only ever
                        // finds field fragments.
                        transaction.add(R.id.linear_layout_container, new DividerFactory(), null);

                        break;


                    case typeDate:

                        int identifier = c.getId();
                        String fieldName = c.getName();
                        int configId = c.getId();
                        // 0 means no cached timestamp exists for this id.
                        long timeStampValue = getTimeStampExtraFieldForConfigId(configId, tripsService);
                        boolean isRequired = c.isRequired();

                        Fragment fragment = new DateFieldFragment();
                        bundle = new Bundle();
                        bundle.putInt("KeyIdentifier", identifier);
                        bundle.putLong("KeyTimestampValue", timeStampValue);
                        bundle.putString("KeyName", fieldName);
                        bundle.putBoolean("KeyRequired", isRequired);
                        fragment.setArguments(bundle);

                        transaction.add(R.id.linear_layout_container, fragment, String.valueOf(c.getId()));
                        transaction.add(R.id.linear_layout_container, new DividerFactory(), null);

                        break;
                }
            }

            // One commit adds all fields and dividers together, in config order.
            transaction.commit();
        }

        nextButton = (Button) view.findViewById(R.id.button_next);
        nextButton .setTypeface(typeFace);

        if (displayFromLaunch)
            getThemeService().styleLandingButton(nextButton);
        else
            getThemeService().styleButton(nextButton);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final ArrayList<IdentityExtraField> items = new ArrayList<>();

                boolean isValid = true;

                // Follows the same config order as the build loop and stops at the first field
                // that is missing or reports itself invalid, so one bad field blocks the whole
                // submit.
                if (config != null)
                for (IdentityConfig c : config.getResults()) {

                    if (c.getSchema() == null) {
                        // non-extra field
                        continue;
                    }

                    // Children are added only as StringFieldFragment or DateFieldFragment, and
                    // this cast assumes each is a BaseFieldFragment.
                    BaseFieldFragment fragment = (BaseFieldFragment) getChildFragmentManager().findFragmentByTag(String.valueOf(c.getId()));

                    if (fragment == null || !fragment.isValid()) {
                        isValid = false;
                        break;
                    }

                    // Empty values are left out of the request. A date of 0 or a null string adds
                    // no item, while an empty string is still sent. For example, a filled string
                    // field plus a date field whose timestamp is 0 yields a one-item list.
                    if (fragment instanceof DateFieldFragment) {
                        long timestamp = ((DateFieldFragment) fragment).timestampValue;
                        if (timestamp != 0) {
                            items.add(new IdentityExtraField(fragment.identifier, timestamp));
                        }
                    }
                    else if (fragment instanceof StringFieldFragment) {
                        String value = ((StringFieldFragment) fragment).stringValue;
                        if (value != null) {
                            items.add(new IdentityExtraField(fragment.identifier, value));
                        }
                    }
                }

                if (!isValid) {
                    String message = getString(R.string.extra_info_form_error);
                    Dialogs.showMessageDialog(getActivity(),
										      getResources().getString(R.string.error), message, null);
                }
                else {
                    AccountManager tripsService = getTripsService();
                    // Without an account manager the click does nothing after validation.
                    if (tripsService != null) {

                        // Both callbacks pass their work to runOnUiThreadSafe before dismissing
                        // the dialog and touching the activity.
                        AccountManager.AccountListener listener =
                            new AccountManager.AccountListener() {

                                @Override
                                public void onError(String message) {
                                    runOnUiThreadSafe(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissDialog();
                                            // This local shadows the message passed to onError, so
                                            // the user sees the generic string rather than the
                                            // reported one.
                                            String message = getString(R.string.something_went_wrong);
                                            Dialogs.showMessageDialog(getActivity(),
                                                getResources().getString(R.string.error), message, null);
                                        }
                                    });
                                }

                                @Override
                                public void onSuccess() {

                                    runOnUiThreadSafe(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissDialog();

                                            // close the Fragment
                                            ((BaseFragmentActivity)getActivity()).onBackPressed();
                                        }
                                    });
                                }
                            };

                        AuthService authService = tripsService.engine;
                        // The save callback is built from the account manager, the submitted items
                        // and the listener above.
                        IdentityExtraFieldsSaveCallback callback = new IdentityExtraFieldsSaveCallback(tripsService, items, listener);
                        authService.putIdentityExtraFields(items, callback);
                    }
                }
            }
        });
    }


    @Override
    public final void onResume() {
        super.onResume();
    }


    /**
     * Linear search of the cached extra fields in which the first matching config id wins. It
     * returns 0 when there is no cache or no match.
     */
    private long getTimeStampExtraFieldForConfigId(int i, AccountManager serviceLayer) {

        PageResult<IdentityExtraField> pageResult = serviceLayer.getCachedIdentityExtraFields();
        if (pageResult == null)
            return 0;

        Iterator<IdentityExtraField> iter   = pageResult.getResults().iterator();
        while (iter.hasNext()) {
            IdentityExtraField identityExtraField = iter.next();
            if(identityExtraField.getIdentityFieldConfigId() == i)
                return identityExtraField.getTimeStampValue();
        }
        return 0;
    }


    /**
     * Same search as the timestamp lookup; it returns "" when there is no cache or no match.
     */
    private String getStringExtraFieldForConfigId(int configId, AccountManager tripsService) {

        PageResult<IdentityExtraField> pageResult = tripsService.getCachedIdentityExtraFields();
        if (pageResult == null)
            return "";

        Iterator<IdentityExtraField> iter = pageResult.getResults().iterator();

        while (iter.hasNext()) {
            IdentityExtraField extraField = iter.next();
            if (extraField.getIdentityFieldConfigId() == configId) {
                return extraField.getStringValue();
            }
        }
        return "";
    }
}
