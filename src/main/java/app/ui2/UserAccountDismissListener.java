/*
 * Dialog button listener that only dismisses the dialog it was pressed in.
 */
package app.ui2;

import android.content.DialogInterface;

public final class UserAccountDismissListener implements DialogInterface.OnClickListener
{
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
