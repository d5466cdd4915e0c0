/*
 * Click handler for the status tab. It marks Section.STATUS as selected in the tab bar, then asks
 * Navigator to open that section from the fragment's activity.
 */
package app.ui2;

import android.view.View;

import app.core.Section;
import app.ui.Navigator;

public final class StatusTabClickListener implements View.OnClickListener {
    public final TabButtonsFragment fragment;

    public StatusTabClickListener(TabButtonsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        Section section = Section.STATUS;
        int defaultValue = ScoreFragment.DEFAULT_VALUE;
        // The tab bar is updated before navigating, the same order the trips tab handler uses.
        this.fragment.updateSelection(section);
        Navigator.navigateTo(this.fragment.getActivity(), section, false);
    }
}
