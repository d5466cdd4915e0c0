/*
 * Marks the job logs section selected in TabButtonsFragment, then navigates the fragment's
 * activity to that section with false as the third argument.
 */
package app.ui2;

import android.view.View;

import app.core.Section;
import app.ui.Navigator;

public final class JobLogsClickListener implements View.OnClickListener {

    public final TabButtonsFragment fragment;

    public JobLogsClickListener(TabButtonsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Section section = Section.JOBLOGS;
        fragment.updateSelection(section);
        Navigator.navigateTo(fragment.getActivity(), section, false);
    }

}
