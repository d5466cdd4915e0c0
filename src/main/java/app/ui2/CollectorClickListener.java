/*
 * Tab click handler that marks the collector section as selected in the tab bar and then navigates
 * the hosting activity to that section without the extra option set.
 */
package app.ui2;

import android.view.View;

import app.core.Section;
import app.ui.Navigator;

public final class CollectorClickListener implements View.OnClickListener {
  public final TabButtonsFragment fragment;

  public CollectorClickListener(TabButtonsFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    TabButtonsFragment owner = this.fragment;
    Section section = Section.COLLECTOR;
    int FLAG = TabButtonsFragment.UNSET_FLAG;
    owner.updateSelection(section);
    Navigator.navigateTo(this.fragment.getActivity(), section, false);
  }
}
