/*
 * Tab click handler that marks the settings section as selected in the tab bar and then navigates
 * the hosting activity to settings without the extra option set.
 */
package app.ui2;

import android.view.View;

import app.core.Section;
import app.ui.Navigator;

public final class SettingsClickListener implements View.OnClickListener {
    public final TabButtonsFragment fragment;

    public SettingsClickListener(TabButtonsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        final TabButtonsFragment frag = this.fragment;
        final Section section = Section.SETTINGS;
        final int FLAG = TabButtonsFragment.UNSET_FLAG;
        frag.updateSelection(section);
        Navigator.navigateTo(this.fragment.getActivity(), section, false);
    }
}
