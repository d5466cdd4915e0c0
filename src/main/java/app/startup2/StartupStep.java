/*
 * Contract for a startup step: onAttach receives a Context and onStart takes no arguments.
 */
package app.startup2;

import android.content.Context;

public interface StartupStep {
    void onAttach(Context context);

    void onStart();
}
