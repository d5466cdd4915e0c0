/*
 * Handles clicks on the rows and buttons of the AddPhoneActivity, delivered as broadcasts that
 * carry a click id extra. Edits to the number, label, type and primary flag open a dialog or menu
 * and write the answer into activity.phone and its row, so changes stay local until save. Save
 * sends a request through the activity's organization service, and delete asks for confirmation
 * first. Both set finishing, which makes this receiver ignore later broadcasts until a result
 * listener clears it.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;

import com.aware360.iDriveAware.R;
import com.talvolia.activities.AddPhoneActivity;
import com.talvolia.datamodel.BWPhone;

import app.core.Dialogs;
import app.core.Dialogs2;
import app.core.DismissListener;
import app.core.PhoneSaveListener;
import app.service.OrganizationService;
import app.service.PhoneIdentityUpdater;

public final class PhoneInfoClickReceiver extends BroadcastReceiver {
    public final AddPhoneActivity activity;
    public final Resources resources;
    /**
     * Used to resolve the displayable phone type names for the type menu.
     */
    public final Context context;

    public PhoneInfoClickReceiver(AddPhoneActivity activity, Resources resources, Context context) {
        this.activity = activity;
        this.resources = resources;
        this.context = context;
    }

    @Override
    public void onReceive(Context paramContext, Intent intent) {
        if (intent == null) {
            return;
        }
        // While a save or delete is in flight, clicks are dropped so these paths cannot start a
        // second request.
        if (this.activity.finishing) {
            return;
        }
        Bundle bundle = intent.getExtras();
        // A missing id reads as 0, which opens the phone number editor.
        int id = bundle.getInt("InfoItemTextFragmentExtraClickId");
        // 0 number, 1 label, 2 type, 3 primary, 4 save, 5 delete
        switch (id) {
            case 0:
                String currentPhone = this.activity.phone.getPhone();
                String title = this.resources.getString(R.string.PhoneNumber);
                // A changed number is kept on the edited phone and shown in its row.
                Dialogs2.PhoneCallback callback = new Dialogs2.PhoneCallback() {
                    @Override
                    public void onPhoneEntered(String phone) {
                        PhoneInfoClickReceiver.this.activity.phone.setPhone(phone);
                        PhoneInfoClickReceiver.this.activity.phoneNumberRow.showBodyText(phone);
                    }
                };
                EditText input = new EditText(this.activity);
                input.setText(String.valueOf(currentPhone));
                input.setInputType(InputType.TYPE_CLASS_PHONE);
                // The dialog's positive action is a PhoneSaveListener built from the field, the
                // starting number and the callback above, and its dismissal goes to
                // DismissListener.
                Dialogs.showCustomDialog(this.activity, input, title,
                        new PhoneSaveListener(input, currentPhone, callback, this.activity),
                        new DismissListener(this.activity));
                Dialogs2.focusAndShowKeyboard(this.activity, input);
                break;

            case 1:
                String currentLabel = this.activity.phone.getLabel();
                Dialogs2.showTextInput(this.activity, this.resources.getString(R.string.Label), currentLabel, new Dialogs2.TextCallback() {
                    @Override
                    public void onTextEntered(String text) {
                        PhoneInfoClickReceiver.this.activity.phone.setLabel(text);
                        PhoneInfoClickReceiver.this.activity.labelRow.showBodyText(text);
                    }
                });
                break;
            case 2:
                // The menu is anchored to the type row and gets the current displayable type and
                // the full list; after the choice is set, the row shows the type read back from
                // the phone, not the raw chosen text.
                Dialogs2.showChoiceMenu(this.activity, this.activity.typeRow.getPrimaryView(),
                        this.activity.phone.getTypeDisplayable(this.context), BWPhone.getAllTypesDisplayable(this.context), new Dialogs2.TextCallback() {
                            @Override
                            public void onTextEntered(String text) {
                                PhoneInfoClickReceiver.this.activity.phone.setTypeDisplayable(PhoneInfoClickReceiver.this.context, text);
                                PhoneInfoClickReceiver.this.activity.typeRow.showBodyText(PhoneInfoClickReceiver.this.activity.phone.getTypeDisplayable(PhoneInfoClickReceiver.this.context));
                            }
                        });
                break;
            case 5:
                // Deletion asks for confirmation first; only the yes button's
                // DeletePhoneClickListener sends the request.
                Dialogs.showYesNoDialog(this.activity,
                        this.activity.getResources().getString(R.string.DeletePhone),
                        this.activity.getResources().getString(R.string.delete_confirmation),
                        new DeletePhoneClickListener(this.activity),
                        new NoOpClickListener()
                );

                break;
            case 4:
                Context context = this.activity.getApplicationContext();
                if (context == null) {
                    break;
                }
                String number = this.activity.phone.getPhoneOrEmpty(context);
                // An empty number marks the number row as an error on the main thread and sends
                // nothing; finishing stays false so the user can correct it.
                if (number.isEmpty()) {
                    new Handler(Looper.getMainLooper()).post(this.activity.phoneNumberRow::textError);
                    break;
                }
                OrganizationService service = this.activity.getScheduleService();
                // Without the service the method returns before finishing is set, so the screen
                // stays usable.
                if (service == null) {
                    return;
                }
                this.activity.finishing = true;
                this.activity.actionButton.showLoading();
                final OrganizationService.ResultCallback cb0 = new AddPhoneSaveListener(this.activity);
                // The result goes first to a PhoneIdentityUpdater built with the edited phone,
                // which is given AddPhoneSaveListener as its next callback; the service call
                // itself receives originalPhone.
                OrganizationService.ResultCallback cb = new PhoneIdentityUpdater(activity.phone, cb0);
                service.deleteIdentityPhone(this.activity.originalPhone, cb);
                break;

            case 3:
                boolean currentPrimary = this.activity.phone.isPrimary();
                // The yes/no menu is anchored to the primary row and starts from the current flag;
                // the row then shows the localized yes or no.
                Dialogs2.showYesNoMenu(this.activity, this.activity.primaryRow.getPrimaryView(), currentPrimary, new Dialogs2.BooleanCallback() {
                    @Override
                    public void onResult(final boolean selected) {
                        PhoneInfoClickReceiver.this.activity.phone.setPrimary(selected);
                        PhoneInfoClickReceiver.this.activity.primaryRow.showBodyText(PhoneInfoClickReceiver.this.resources.getString(selected ? R.string.yes : R.string.no));
                    }
                });
        }
    }
}
