package app.ui2;

import views.SectionHeaderFragment;

/**
 * Makes the title row of a form section (the trip report's Title, Start time, ...), the same
 * header the profile and settings lists use.
 */
public final class SectionHeaderFactory {
    private SectionHeaderFactory() {
    }

    public static SectionHeaderFragment create(String title, boolean showIndicator) {
        return SectionHeaderFragment.newInstance(title, showIndicator);
    }
}
