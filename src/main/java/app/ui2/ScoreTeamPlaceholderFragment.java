package app.ui2;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aware360.iDriveAware.R;

import java.util.Locale;

import app.core.TypefaceCache;
import app.service.DistanceFormatter;
import app.service.ServiceFactory;

/**
 * The team page of the score screen while there are no team scores to page through. Without a
 * fleet it asks the driver to join one, the "enter an activation code" words opening the fleets
 * screen; in a fleet it shows the distance still to drive this week before a score is given
 * ("keyRemainingChallengeDistance", in metres), or praise once there is none left.
 */
public class ScoreTeamPlaceholderFragment extends BaseFragment {

    @Override
    public int getLayoutId() {
        return R.layout.tt_fragment_trip_card_place_holder;
    }

    @Override
    public void setupViews(ServiceFactory serviceFactory, View root) {
        Bundle args = getArguments();
        boolean hasTeam = args != null && args.getBoolean("keyHasTeam", false);
        double remainingDistance = args != null ? args.getDouble("keyRemainingChallengeDistance", 0) : 0;
        Typeface regular = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Regular.ttf");

        ImageView logo = root.findViewById(R.id.logo);
        logo.setImageDrawable(getThemeService().logoDrawable);
        TextView line1 = root.findViewById(R.id.text_view_1);
        TextView line2 = root.findViewById(R.id.text_view_2);
        line1.setTypeface(regular);
        line2.setTypeface(regular);
        root.findViewById(R.id.text_view_3).setVisibility(View.GONE);

        if (!hasTeam) {
            line1.setText(fleetInvitation());
            line1.setMovementMethod(LinkMovementMethod.getInstance());
            line2.setVisibility(View.GONE);
        } else if (remainingDistance > 0) {
            line1.setText(DistanceFormatter.formatDistanceRounded(requireContext(), remainingDistance));
            line2.setText(R.string.driver_challenge_encouragement_incomplete);
        } else {
            line1.setText(R.string.keep_driving_safe);
            line2.setVisibility(View.GONE);
        }
    }

    /** The invitation text with its "enter an activation code" part (any case) as the fleets link. */
    public CharSequence fleetInvitation() {
        String text = getString(R.string.fleet_contact_your_captain);
        String link = getString(R.string.fleet_enter_activation_code);
        SpannableStringBuilder span = new SpannableStringBuilder(text);
        int start = text.toLowerCase(Locale.getDefault()).indexOf(link.toLowerCase(Locale.getDefault()));
        if (start >= 0) {
            span.setSpan(new FleetsLinkSpan(this), start, start + link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }
}
