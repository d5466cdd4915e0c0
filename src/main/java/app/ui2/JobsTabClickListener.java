/*
 * Click listener for the jobs tab that marks JOBS as selected in the tab buttons fragment, then
 * has Navigator switch the activity to that section.
 */
package app.ui2;

import android.view.View;

import app.core.Section;
import app.ui.Navigator;

public final class JobsTabClickListener implements View.OnClickListener {

    public final TabButtonsFragment fragment;

    public JobsTabClickListener(TabButtonsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Section newSection = Section.JOBS;
        fragment.updateSelection(newSection);
        Navigator.navigateTo(fragment.getActivity(), newSection, false);
    }
}
