package app.ui2;

import fragments.SpacerFactory;

/**
 * The empty band at the top of a list screen (the legal screen); the same 20 dp gap as
 * SpacerFactory, under the name the legal screen uses.
 */
public class SpacerFragment extends SpacerFactory {

    public static SpacerFragment newInstance() {
        return new SpacerFragment();
    }
}
