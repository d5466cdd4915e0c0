/*
 * Shows the people as check boxes and keeps the checked ones as identity strings
 * (participant.name) in a set outside the rows, so recycled rows and list updates don't lose a
 * check. Rows are matched by name and redrawn when the display name or active flag changes.
 * Binding sets the check from the set, and only a tap changes the set.
 */
package app.adapters;

import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.dialog.Participant2;

/**
 * The people a new conversation can be started with, one check box each (built in code). Checking
 * or unchecking one tells selectionListener; getSelected gives the checked people in list order.
 */
public final class ParticipantsAdapter extends ListAdapter<Participant2, ParticipantsAdapter.ParticipantHolder> {

    public interface SelectionListener {
        void onSelectionChanged();
    }

    public SelectionListener selectionListener;
    /** Identities of the checked people; kept across list updates. */
    public final Set<String> selected = new LinkedHashSet<>();

    /**
     * The same person means the same name; a change in display name or isActive redraws the row,
     * while any other change leaves it as drawn.
     */
    public ParticipantsAdapter() {
        super(new DiffUtil.ItemCallback<Participant2>() {
            @Override
            public boolean areItemsTheSame(@NonNull Participant2 before, @NonNull Participant2 after) {
                return before.name.equals(after.name);
            }

            @Override
            public boolean areContentsTheSame(@NonNull Participant2 before, @NonNull Participant2 after) {
                return before.getDisplayName().equals(after.getDisplayName()) && before.isActive == after.isActive;
            }
        });
    }

    /**
     * Walks the current list rather than the set, so the order follows the list and a checked
     * identity no longer listed is left out: set {b, a} with list [a, b, c] gives [a, b].
     */
    public List<Participant2> getSelected() {
        List<Participant2> result = new ArrayList<>();
        for (Participant2 participant : getCurrentList()) {
            if (selected.contains(participant.name)) {
                result.add(participant);
            }
        }
        return result;
    }

    @NonNull
    @Override
    public ParticipantHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        CheckBox box = new CheckBox(parent.getContext());
        box.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Twelve density-independent pixels in pixels: 24 at density 2, 18 at density 1.5.
        int padding = Math.round(12 * parent.getResources().getDisplayMetrics().density);
        box.setPadding(padding, padding, padding, padding);
        return new ParticipantHolder(box);
    }

    @Override
    public void onBindViewHolder(@NonNull ParticipantHolder holder, int position) {
        final Participant2 participant = getItem(position);
        // Removed first because setChecked below would otherwise fire the listener of the row's
        // previous participant and change the set for the wrong person.
        holder.box.setOnCheckedChangeListener(null);
        // A user without a friendly name yet shows its identity.
        holder.box.setText(participant.getDisplayName().isEmpty() ? participant.name : participant.getDisplayName());
        holder.box.setChecked(selected.contains(participant.name));
        // Captures this row's participant; adding or removing a name twice leaves the set
        // unchanged.
        holder.box.setOnCheckedChangeListener((button, checked) -> {
            if (checked) {
                selected.add(participant.name);
            } else {
                selected.remove(participant.name);
            }
            if (selectionListener != null) {
                selectionListener.onSelectionChanged();
            }
        });
    }

    public static final class ParticipantHolder extends RecyclerView.ViewHolder {
        public final CheckBox box;

        public ParticipantHolder(CheckBox box) {
            super(box);
            this.box = box;
        }
    }
}
