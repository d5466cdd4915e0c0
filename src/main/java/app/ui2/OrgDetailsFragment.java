/*
 * Shows one organization's name and contact details, with a leave button that reports the
 * organization to the hosting activity when that activity implements OrganizationListener. The
 * organization comes from the Parcelable stored under keyOrg in the arguments. Without it, only
 * the title labels are styled and the button stays hidden. Whether the button shows depends on the
 * client config from the account manager, and it is visible when no config is loaded.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.util.StringUtils;
import app.core.OrganizationListener;
import app.core.TypefaceCache;
import app.service.AccountManager;
import app.service.ServiceFactory;
import app.service.ThemeManager;
import com.aware360.iDriveAware.R;
import com.talvolia.datamodel.BWClientConfig;
import com.talvolia.datamodel.BWOrganization;
import parcel.OrgParcelWrapper;
import parcel.OrgParcelable;

public class OrgDetailsFragment extends BaseFragment
{
    /**
     * Set in onAttach when the context implements OrganizationListener, otherwise null. While it
     * is null the leave button does nothing.
     */
    public OrganizationListener listener = null;
    /**
     * Assigned in setupViews from the arguments. The click listener reads it when clicked, not
     * when it is set up.
     */
    public BWOrganization organization;

    public OrgDetailsFragment()
    {
        // Required empty public constructor
    }

    @Override
    public void setupViews(ServiceFactory factory, View root)
    {
        ThemeManager themeManager = getThemeService();

        Typeface regularTypeface = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Regular.ttf");
        Typeface boldTypeface = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Bold.ttf");
        TextView t = (TextView)root.findViewById(R.id.organization_title);
        t.setTypeface(regularTypeface);
        t = (TextView)root.findViewById(R.id.contact_name_title);
        t.setTypeface(regularTypeface);
        t = (TextView)root.findViewById(R.id.contact_phone_title);
        t.setTypeface(regularTypeface);
        t = (TextView)root.findViewById(R.id.contact_email_title);
        t.setTypeface(regularTypeface);

        Button b = (Button)root.findViewById(R.id.leave_button);
        b.setTypeface(regularTypeface);
        themeManager.styleButton(b);
        b.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (organization != null && listener != null)
                    listener.onOrganizationSelected(organization);
            }
        });
        // Hidden until an organization has loaded and the config allows leaving, so a fragment
        // without arguments never shows it.
        b.setVisibility(View.GONE);

        Bundle args = getArguments();
        if (args != null)
        {
            // The object stored under keyOrg is read as the wrapper, and its value field holds the
            // organization.
            OrgParcelWrapper parcelable = (OrgParcelable) args.getParcelable("keyOrg");
            if (parcelable != null)
                organization = (BWOrganization) parcelable.value;
        }

        if (organization == null)
            return;

        t = (TextView)root.findViewById(R.id.organization);
        t.setTypeface(boldTypeface);
        t.setText(StringUtils.nullToDefault(organization.getName(),""));

        t = (TextView)root.findViewById(R.id.contact_name);
        t.setTypeface(regularTypeface);
        t.setText(StringUtils.nullToDefault(organization.getContactName(), ""));

        t = (TextView)root.findViewById(R.id.contact_phone);
        t.setTypeface(regularTypeface);
        t.setText(StringUtils.nullToDefault(organization.getContactPhone(), ""));
        // Makes the phone text tappable with a tel: link, using the platform phone pattern and
        // Linkify's phone match and transform filters.
        Linkify.addLinks(t, Patterns.PHONE, "tel:", Linkify.sPhoneNumberMatchFilter, Linkify.sPhoneNumberTransformFilter);

        t = (TextView)root.findViewById(R.id.contact_email);
        t.setTypeface(regularTypeface);
        t.setLinksClickable(true);
        // The autolink mask is set before setText, so the email address gets its link when the
        // text is applied.
        t.setAutoLinkMask(Linkify.EMAIL_ADDRESSES);
        t.setText(StringUtils.nullToDefault(organization.getContactEmail(), ""));

        // leave button visibility is controlled by server config
        AccountManager accountManager = getTripsService();
        int orgId = organization.getId();
        boolean canLeave = true;
        BWClientConfig clientConfig = accountManager.getClientConfig();
        if (clientConfig != null)
            canLeave = clientConfig.showLeaveFleet(orgId);
        b.setVisibility(canLeave ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        try
        {
            listener = (OrganizationListener) context;
        }
        catch (ClassCastException e)
        {
            listener = null;
        }
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_org_details;
    }
}
