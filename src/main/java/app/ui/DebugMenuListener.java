/*
 * Handles the settings screen's debug popup menu. Each chosen item logs a note under the DBGNote
 * tag and confirms it with a toast.
 */
package app.ui;

import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.aware360.iDriveAware.R;
import com.talvolia.activities.SettingsActivity;
import com.mivaren.context.Diag;

import app.core.Dialogs2;

public final class DebugMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final SettingsActivity activity;

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            // The three drive items share one branch and log their own menu title as the note.
            case R.id.item_start_drive:
            case R.id.item_stop_drive:
            case R.id.item_in_traffic:
                Diag.d("DBGNote", item.getTitle().toString());
                // 1 is Toast.LENGTH_LONG.
                Toast.makeText(this.activity, "Debug note sended", 1).show();
                break;

            // This item first asks for free text, and the note is logged only when the dialog
            // calls back with the entered text.
            case R.id.item_custom_log:
                Dialogs2.showTextInput(this.activity, this.activity.getString(R.string.Add_debug_info), "", new Dialogs2.TextCallback() {
                    @Override
                    public void onTextEntered(String text) {
                        Diag.d("DBGNote", text);
                        Toast.makeText(DebugMenuListener.this.activity, "Debug note sended", 1).show();
                    }
                });
                break;

        }

        // Returning true marks every click as handled, including ids that match no case.
        return true;
    }

    public DebugMenuListener(SettingsActivity debugActivity) {
        this.activity = debugActivity;
    }
}
