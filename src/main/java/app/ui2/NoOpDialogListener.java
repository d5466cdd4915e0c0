/*
 * Dialog click handler that ignores the click.
 */
package app.ui2;

public final class NoOpDialogListener implements android.content.DialogInterface.OnClickListener {
    @Override
    public void onClick(android.content.DialogInterface dialog, int which) {
    }
}
