package fragments;

import androidx.fragment.app.Fragment;

import views.SectionHeaderFragment;

/**
 * The plain rows of the schedule screens: a title above a group of rows, and a gap between groups.
 */
public final class RowFactory {

    private RowFactory() {
    }

    /** A title row (SectionHeaderFragment) above a group of rows. */
    public static Fragment titleRow(String title, boolean showIndicator) {
        return SectionHeaderFragment.newInstance(title, showIndicator);
    }

    /**
     * A gap of heightPx pixels; with a non-empty title it is a title row instead. A transparent gap
     * shows the screen's background, another one the rows' white.
     */
    public static Fragment spacer(String title, boolean showIndicator, boolean transparent, int heightPx) {
        if (title != null && !title.isEmpty()) {
            return titleRow(title, showIndicator);
        }
        return SpacerFactory.newInstance(heightPx, transparent);
    }
}
