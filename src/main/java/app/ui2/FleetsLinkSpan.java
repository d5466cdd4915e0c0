/*
 * A clickable text span that opens FleetsActivity from the score team fragment. It draws its text
 * blue and underlined.
 */
package app.ui2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.aware360.iDriveAware.R;
import com.talvolia.activities.FleetsActivity;

import compat.DrawableLoader;

public final class FleetsLinkSpan extends ClickableSpan {

    public final ScoreTeamPlaceholderFragment fragment;

    public FleetsLinkSpan(ScoreTeamPlaceholderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {

        Activity activity = this.fragment.getActivity();

        // A fragment with no activity is not attached, so the click is ignored and nothing is
        // launched.
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, FleetsActivity.class);
        this.fragment.startActivity(intent);
        // Runs right after startActivity so the right-slide-in and left-slide-out animations apply
        // to this transition.
        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }

    @Override
    public final void updateDrawState(TextPaint ds) {

        Context context = this.fragment.getContext();

        // Without a context the colour resource can't be resolved, so the paint keeps its current
        // look.
        if (context == null) {
            return;
        }

        ds.setColor(DrawableLoader.getColor(context, R.color.blue));
        ds.setUnderlineText(true);
    }
}
