/*
 * Click handler for the trips tab. It marks Section.TRIPS as selected in the tab bar, then asks
 * Navigator to open that section from the fragment's activity.
 */
package app.ui2;

import android.view.View;

import app.core.Section;
import app.ui.Navigator;

public final class ScheduleTabClickListener implements View.OnClickListener {
    public final TabButtonsFragment fragment;

    public ScheduleTabClickListener(TabButtonsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        Section section = Section.TRIPS;
        int defaultValue = ScoreFragment.DEFAULT_VALUE;
        // The tab bar's selection is updated first, so it reflects the tap even before the
        // navigation call runs.
        this.fragment.updateSelection(section);
        Navigator.navigateTo(this.fragment.getActivity(), section, false);
    }
}
