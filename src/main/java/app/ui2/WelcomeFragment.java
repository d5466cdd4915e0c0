package app.ui2;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.aware360.iDriveAware.R;

import app.core.AppMetaData;
import app.core.Config;
import app.core.TypefaceCache;
import app.service.ServiceFactory;
import app.service.ThemeManager;

/**
 * Landing screen that sets the window background and logo, shows an HTML welcome text and offers
 * up to four entry buttons: sign in, register, guest and device. Each button is shown and wired
 * only when its flag is on; sign-in, guest and device flags come from app metadata and
 * registration from Config. Clicks report a WelcomeOption to the host activity through the
 * listener set in onAttach.
 */
public class WelcomeFragment extends BaseFragment {

    /**
     * Set in onAttach when the host implements WelcomeListener, otherwise null, in which case
     * every button click is ignored.
     */
    public WelcomeListener listener;


    public interface WelcomeListener {
        enum WelcomeOption { _anonymous_, _register_, _login_, _device }
        void onOptionSelected(WelcomeOption option);
    }


    @Override
    public final int getLayoutId() { return R.layout.tt_fragment_welcome; }


    @Override
    public final void setupViews(ServiceFactory services, final View view) {

        Context context = getContext();
        ThemeManager themeService = getThemeService();

        // The background is set on the host activity's window, not just on this fragment's view.
        requireActivity().getWindow().setBackgroundDrawable(themeService.landingBackground);

        Typeface tfBld = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Bold.ttf");
        final Typeface tfReg = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Regular.ttf");

        ((ImageView)view.findViewById(R.id.logo_welcome)).setImageDrawable(themeService.landingLogo);

        TextView welcome = (TextView)view.findViewById(R.id.text_view_welcome);
        // Rendered from HTML, and LinkMovementMethod makes any links in it clickable.
        welcome.setText(Html.fromHtml(getString(R.string.welcome)));
        welcome.setMovementMethod(LinkMovementMethod.getInstance());

        // Length is taken from the rendered text, without tags. A 15-character welcome is drawn in
        // regular at the 28 sp size, a 35-character one in bold at the 18 sp size.
        int length = welcome.getText().toString().length();
        welcome .setTypeface(length <= 20 ? tfReg : tfBld);
        welcome .setTextSize(TypedValue.COMPLEX_UNIT_PX,
            length > 20 ? getResources().getDimension(R.dimen.text_size_18_sp) : getResources().getDimension(R.dimen.text_size_28_sp));

        // Sign-in defaults to shown when the metadata key is missing, while guest and device
        // default to hidden.
        boolean isLoginEnabled = AppMetaData.getBooleanMetaData(context, "login.signin.enable", true);

        final Button alreadyHaveAnAccount = (Button)view.findViewById(R.id.already_have_an_account);

        if (isLoginEnabled) {
            alreadyHaveAnAccount.setTypeface(tfReg);
            alreadyHaveAnAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onOptionSelected(WelcomeListener.WelcomeOption._login_);
                    }
                }
            });
            alreadyHaveAnAccount.setVisibility(View.VISIBLE);
        }
        else {
            // INVISIBLE keeps the button's space in the layout; only the guest button below uses
            // GONE and collapses.
            alreadyHaveAnAccount.setVisibility(View.INVISIBLE);
        }

        boolean isRegistrationEnabled = Config.isLoginSignupEnabled(context);
        final Button getStartedButton = (Button) view.findViewById(R.id.get_Started_now_button);

        if (isRegistrationEnabled) {
            getStartedButton.setTypeface(tfReg);
            themeService.styleLandingButton(getStartedButton);
            getStartedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onOptionSelected(WelcomeListener.WelcomeOption._register_);
                    }
                }
            });
            getStartedButton.setVisibility(View.VISIBLE);
        }
        else {
            getStartedButton.setVisibility(View.INVISIBLE);
        }


        boolean isGuestLoginEnabled = AppMetaData.getBooleanMetaData(context, "login.anonymous.enable", false);
        final Button guest = (Button)view.findViewById(R.id.guest_button);
        if (isGuestLoginEnabled) {
            guest.setTypeface(tfReg);
            guest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onOptionSelected(WelcomeListener.WelcomeOption._anonymous_);
                    }
                }
            });
            guest.setVisibility(View.VISIBLE);
        }
        else {
            guest.setVisibility(View.GONE);
        }

        boolean isDeviceEnabled = AppMetaData.getBooleanMetaData(context, "login.device.enable", false);
        final Button device = (Button)view.findViewById(R.id.device_account_button);
        if (isDeviceEnabled) {
            device.setTypeface(tfReg);
            device.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onOptionSelected(WelcomeListener.WelcomeOption._device);
                    }
                }
            });
            device.setVisibility(View.VISIBLE);
        }
        else {
            device.setVisibility(View.INVISIBLE);
        }


        // only guest or device login available: the guest button acts as "get started"
        if ((isGuestLoginEnabled || isDeviceEnabled) && !isRegistrationEnabled && !isLoginEnabled) {
            guest.setText(R.string.get_started_now);
        }
    }


    @Override
    public final void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The host activity must implement WelcomeListener for any button to have an effect.
        try {
            this.listener = (WelcomeListener) context;
        }
        catch (ClassCastException e) {
            this.listener = null;
        }
    }
}
