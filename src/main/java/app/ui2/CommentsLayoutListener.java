/*
 * Sizes a comments list view to fit its rows, capped at 180 dp, after a layout pass. The callback
 * unregisters itself and makes the list visible. It then measures each row the adapter builds,
 * from last to first, sets the list height to the rows' total or to the cap on overflow, and calls
 * the fragment's onListResized.
 */
package app.ui2;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.talvolia.fragments.CommentsFragment;

public final class CommentsLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final CommentsFragment fragment;

    public CommentsLayoutListener(final CommentsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onGlobalLayout() {
        // Removed first because the setLayoutParams below causes another layout, which would
        // otherwise run this again.
        this.fragment.listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        this.fragment.listView.setVisibility(View.VISIBLE);
        CommentsAdapter adapter = (CommentsAdapter) this.fragment.listView.getAdapter();
        int maxHeight = Math.round(this.fragment.getContext().getResources().getDisplayMetrics().density * 180.0F);
        int totalHeight = 0;
        int items = adapter.getCount();
        if (items > 0) {
            // Two dividers are added up front only when rows exist, so an empty adapter gives a
            // height of 0.
            totalHeight = this.fragment.listView.getDividerHeight() * 2;
        }

        boolean contentTooBig = false;
        int i = items;

        while (true) {
            items = i - 1;
            if (i <= 0) {
                break;
            }

            View listItem = adapter.getView(items, null, this.fragment.listView);
            // A zero spec means UNSPECIFIED, so each row reports its natural height. At density 2
            // the cap is 360 px; 150 px rows with 1 px dividers sum to 2, 153, 304 and 455, so the
            // third row triggers the cap.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
            totalHeight += this.fragment.listView.getDividerHeight();
            if (totalHeight > maxHeight) {
                contentTooBig = true;
                break;
            }

            i = items;
            contentTooBig = false;
        }

        // The list is only capped at the maximum height when its items don't fit
        if (!contentTooBig) {
            maxHeight = totalHeight;
        }

        ViewGroup.LayoutParams params = this.fragment.listView.getLayoutParams();
        params.height = maxHeight;
        this.fragment.listView.setLayoutParams(params);
        this.fragment.onListResized();
    }
}
