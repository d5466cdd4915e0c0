/*
 * Builds and shows the app's alert dialogs: one-button messages, two-button choices, an OK/Cancel
 * dialog around a custom view, and a progress dialog with a spinner. The convenience methods take
 * titles and button labels from string resources and hand off to showOkDialog, showTwoButtonDialog
 * or buildProgressDialog. Every dialog is non-cancelable, so a back press or an outside tap leaves
 * it open; only a button, or code holding the returned dialog, closes it.
 */
package app.core;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.aware360.iDriveAware.R;

public final class Dialogs {

    /**
     * The listener is null, so OK simply dismisses the dialog.
     */
    public static void showNetworkError(Context context) {
        showMessageDialog(context, context.getResources().getString(R.string.network_error), context.getResources().getString(R.string.check_nw_connectivity), null);
    }

    public static void showOkDialog(Context context, String title, String message, String buttonText, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(buttonText, onClickListener);
        builder.show();
    }

    public static void showMessageDialog(Context context, String title, String message, DialogInterface.OnClickListener onClickListener) {
        showOkDialog(context, title, message, context.getResources().getString(R.string.ok), onClickListener);
    }

    public static void showTwoButtonDialog(Context context, String title, String message, String positiveText, DialogInterface.OnClickListener positiveListener, String negativeText, DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(positiveText, positiveListener);
        builder.setNegativeButton(negativeText, negativeListener);
        builder.show();
    }

    public static void showYesNoDialog(Context context, String title, String message, DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener) {
        showTwoButtonDialog(context, title, message, context.getResources().getString(R.string.yes), yesListener, context.getResources().getString(R.string.no), noListener);
    }

    /**
     * Puts a spinner and the message side by side, padded by the margin_16_dip dimension. The
     * dialog is already showing when it is returned and has no buttons, so the caller must keep it
     * and dismiss it.
     */
    public static AlertDialog buildProgressDialog(Context context, String title, String message) {
        int padding = (int) context.getResources().getDimension(R.dimen.margin_16_dip);
        LinearLayout linearLayout = new LinearLayout(context);
        // 0 is horizontal orientation.
        linearLayout.setOrientation(0);
        linearLayout.setPadding(padding, padding, padding, padding);
        ProgressBar progressBar = new ProgressBar(context);
        // Right padding on the spinner alone makes the gap between it and the text.
        progressBar.setPadding(0, 0, padding, 0);
        progressBar.setIndeterminate(true);
        linearLayout.addView(progressBar);
        TextView textView = new TextView(context);
        textView.setText(message);
        // The text fills the row's height, so it centres vertically against the spinner.
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayout.addView(textView);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(linearLayout);
        builder.setTitle(title);
        builder.setCancelable(false);
        return builder.show();
    }

    /**
     * A messageResId of 0 picks the default progress message resource.
     */
    public static AlertDialog showProgressDialog(Context context, int messageResId) {
        AlertDialog buildProgressDialog = buildProgressDialog(context, context.getResources().getString(R.string.progress_dialog_title), context.getResources().getString(messageResId == 0 ? R.string.progress_dialog_message : messageResId));
        return buildProgressDialog;
    }

    /**
     * Keeps no reference to the dialog; call buildCustomDialog directly to hold one for dismissing
     * it later.
     */
    public static void showCustomDialog(Context context, View view, String title, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        buildCustomDialog(context, view, title, okListener, cancelListener).show();
    }

    /**
     * Unlike the other builders, this returns the dialog without showing it, because it calls
     * create rather than show.
     */
    public static AlertDialog buildCustomDialog(Context context, View view, String title, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setPositiveButton(context.getResources().getString(R.string.ok), okListener);
        builder.setNegativeButton(context.getResources().getString(R.string.cancel), cancelListener);
        return builder.create();
    }
}
