/*
 * Shows the journey view while its section header is selected and sets it to GONE otherwise, so it
 * takes no space; position is ignored.
 */
package com.talvolia.fragments;

import android.view.View;

public final class JourneyVisibilityListener implements SelectableHeaderFragment.SelectionListener {

    public final View view;

    public JourneyVisibilityListener(View view) {
        this.view = view;
    }

    @Override
    public void onSelectionChanged(int position, boolean isSelected) {
        this.view.setVisibility(isSelected ? View.VISIBLE : View.GONE);
    }
}
