/*
 * Opens the panic-alert confirmation from the score screen. It shows a yes/no dialog with the
 * alert title and message; yes goes to SendAlertClickListener with that same title, and no goes to
 * CancelClickListener.
 */
package app.ui2;

import android.view.View;

import app.core.Dialogs;

import com.aware360.iDriveAware.R;

public final class PanicButtonClickListener implements View.OnClickListener {
    public final ScoreFragment fragment;

    public PanicButtonClickListener(ScoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        String title = this.fragment.getResources().getString(R.string.alert_title);
        Dialogs.showYesNoDialog(this.fragment.getActivity(), title, this.fragment.getResources().getString(R.string.alert_msg), new SendAlertClickListener(this, title), new CancelClickListener());
    }
}
