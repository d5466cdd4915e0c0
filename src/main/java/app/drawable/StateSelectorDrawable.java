/*
 * Shows one child at a time, picked by matching the current state against per-child state specs
 * kept in a StateSelectorState; each state change scans those specs in order and passes the index
 * to the container's selection. Drawables created from one constant state share its spec arrays
 * until mutate copies them.
 */
package app.drawable;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.StateSet;

import androidx.annotation.NonNull;

@SuppressLint("RestrictedAPI")
public class StateSelectorDrawable extends ContainerDrawable {
    public boolean mutated;

    public StateSelectorState state;

    public StateSelectorDrawable() {
        super();
    }

    public StateSelectorDrawable(
        @NonNull StateSelectorState constantState,
        Resources resources) {
        super();

        setConstantState(new StateSelectorState(constantState, this, resources));
        onStateChange(getState());
    }

    @Override
    public final void applyTheme(@NonNull Resources.Theme t) {
        super.applyTheme(t);
        onStateChange(getState());
    }

    @Override
    public void setConstantState(@NonNull ContainerState state) {
        containerState = state;

        // Re-resolves the selected index against the new state, so the same slot stays shown.
        final int idx = currentIndex;

        if (idx >= 0) {
            currentDrawable = state.getChild(idx);
            if (currentDrawable != null) {
                initializeDrawable(currentDrawable);
            }
        }

        lastDrawable = null;

        // Any other ContainerState leaves the typed field unchanged.
        if (state instanceof StateSelectorState) {
            this.state = (StateSelectorState) state;
        }
    }

    @Override
    public Drawable mutate() {
        if (!mutated) {
            super.mutate();
            state.mutate();
            mutated = true;
        }

        return this;
    }

    @Override
    public boolean onStateChange(int[] stateSet) {
        boolean changed = super.onStateChange(stateSet);
        // The first matching spec wins, so order is priority: with specs {pressed} and {} a
        // pressed state gives 0 and any other state gives 1. If nothing matches, the retry with
        // StateSet.WILD_CARD accepts only specs that need no state to be present; failing that, -1
        // is passed on.
        int idx = state.indexOfMatchingState(stateSet);
        if (idx < 0) {
            idx = state.indexOfMatchingState(StateSet.WILD_CARD);
        }
        if (selectDrawable(idx)) {
            changed = true;
        }

        return changed;
    }

    @Override
    public ContainerState cloneConstantState() {
        return copyState();
    }

    public StateSelectorState copyState() {
        return new StateSelectorState(state, this, null);
    }

    @Override
    public boolean isStateful() {
        // Always true, so state changes arrive even when no child is itself stateful.
        return true;
    }

    public static class StateSelectorState extends ContainerState {
        public int[][] stateSets;

        /**
         * A source state's spec array is shared by reference; without a source there is one empty
         * slot per entry in the inherited children array.
         */
        public StateSelectorState(StateSelectorState orig, StateSelectorDrawable owner, Resources res) {
            super(orig, owner, res);
            if (orig != null) {
                stateSets = orig.stateSets;
            }
            else {
                stateSets = new int[children.length][];
            }
        }

        @Override
        public void mutate() {
            // Clones every inner spec and keeps null slots, so later edits do not reach drawables
            // still sharing the originals.
            final int[][] origStateSets = stateSets;
            final int[][] stateSets = new int[origStateSets.length][];

            for (int i = origStateSets.length - 1; i >= 0; i--) {
                stateSets[i] = this.stateSets[i] != null ? this.stateSets[i].clone() : null;
            }
            this.stateSets = stateSets;
        }

        public final int indexOfMatchingState(int[] stateSet) {
            final int[][] stateSets = this.stateSets;
            final int N = childCount;
            for (int i = 0; i < N; i++) {
                if (StateSet.stateSetMatches(stateSets[i], stateSet)) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public Drawable newDrawable() {
            return new StateSelectorDrawable(this, null);
        }

        @NonNull
        @Override
        public Drawable newDrawable(@NonNull Resources res) {
            return new StateSelectorDrawable(this, res);
        }
    }
}
