/*
 * Adds spacing pixels under every RecyclerView item except the last one, so rows are separated
 * without extra space after the final row.
 */
package app.core;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class BottomSpacingDecoration extends RecyclerView.ItemDecoration {

    public final int spacing;

    public BottomSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent == null) {
            return;
        }

        RecyclerView.Adapter adapter = parent.getAdapter();

        if (adapter == null) {
            return;
        }

        RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(view);

        // An item without an adapter position still gets spacing. With zero items the last index
        // is -1, which equals NO_POSITION, so nothing is added.
        int position = (viewHolder != null) ? viewHolder.getAbsoluteAdapterPosition() : RecyclerView.NO_POSITION;
        int itemsCount = adapter.getItemCount();

        // no spacing below the last item
        if (position != (itemsCount - 1)) {
            outRect.bottom = spacing;
        }
    }
}
