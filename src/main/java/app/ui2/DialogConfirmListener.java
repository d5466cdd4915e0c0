/*
 * Handles a dialog button press on the login screen. When built with openLink true, it opens the
 * stored url through Navigator from the fragment's activity. Otherwise the press only checks that
 * the fragment is non-null.
 */
package app.ui2;

import android.content.DialogInterface;

import app.ui.Navigator;

import java.util.Objects;

public final class DialogConfirmListener implements DialogInterface.OnClickListener {

    public final LoginFragment fragment;
    public final boolean openLink;
    public final String url;

    public DialogConfirmListener(LoginFragment fragment, boolean openLink, String url) {
        this.fragment = fragment;
        this.openLink = openLink;
        this.url = url;
    }

    @Override
    public final void onClick(DialogInterface d, int id) {
        Objects.requireNonNull(this.fragment);
        if (this.openLink) {
            Navigator.openUrl(this.fragment.getActivity(), this.url);
        }
    }
}
