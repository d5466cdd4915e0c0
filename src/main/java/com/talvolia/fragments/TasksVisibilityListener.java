/*
 * Shows the tasks LinearLayout while its header is selected and sets it to GONE when deselected,
 * so the collapsed list takes no layout space; the position argument is ignored.
 */
package com.talvolia.fragments;

import android.view.View;
import android.widget.LinearLayout;

public final class TasksVisibilityListener implements SelectableHeaderFragment.SelectionListener {

    public final LinearLayout linearLayout;

    public TasksVisibilityListener(LinearLayout linearLayout) {
        this.linearLayout = linearLayout;
    }

    @Override
    public void onSelectionChanged(int position, boolean isSelected) {
        linearLayout.setVisibility(isSelected ? View.VISIBLE : View.GONE);
    }
}
