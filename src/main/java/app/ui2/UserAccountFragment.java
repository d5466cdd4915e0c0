/*
 * Lets the user view and change the stored login username and password, with a green or red bullet
 * beside each field that shows as they type whether it passes validation. setupViews fills the
 * fields from the AccountManager singleton and locks them when the client config disallows account
 * editing. OK passes straight to the activity when nothing changed. Otherwise it validates the
 * input and either logs in with the new credentials through the trips service, with
 * AccountUpdateForwarder relaying the result, or shows a validation error dialog.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.AccountManager;
import app.core.Dialogs;
import app.core.TypefaceCache;
import app.service.ServiceFactory;
import app.service.ThemeManager;
import app.ui.BaseFragmentActivity;
import compat.DrawableLoader;
import com.aware360.iDriveAware.R;
import com.talvolia.datamodel.BWClientConfig;
import app.util.PasswordValidator;

public class UserAccountFragment extends BaseFragment
{
    public static final int DEFAULT_INDEX = 0;
    public EditText usernameField;
    public ImageView usernameBullet;
    public EditText passwordField;
    public ImageView passwordBullet;
    public EditText confirmField;
    public ImageView confirmBullet;
    /**
     * True only when the stored username was a valid email at setup. Only then is the username
     * editable and checked as an email; otherwise any text is accepted.
     */
    public boolean usernameValid;

    public UserAccountFragment()
    {
        // Required empty public constructor
    }

    @Override
    public void setupViews(ServiceFactory factory, View view)
    {
        ThemeManager themeManager = getThemeService();


        AccountManager accountManager = AccountManager.getInstance(getContext());
        // disable account editing if configured so
        BWClientConfig config = getTripsService().getClientConfig();
        boolean accountEditingAllowed = true;
        if (config != null)
            accountEditingAllowed = config.allowAccountEditing();

        Typeface boldTypeface = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Bold.ttf");
        Typeface regularTypeface = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Regular.ttf");

        String currentUsername = accountManager.getUsername();
        // Computed once here. The later checks reuse this flag instead of re-testing the stored
        // username.
        usernameValid = AccountManager.isValidEmail(currentUsername);

        TextView usernameLabel = (TextView)view.findViewById(R.id.id_text_view_username);
        usernameLabel.setTypeface(boldTypeface);

        usernameField = (EditText)view.findViewById(R.id.id_edit_text_username);
        usernameField.setTypeface(regularTypeface);
        usernameField.setText(currentUsername);
        usernameField.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                updateUsernameBullet();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count)
            {
            }
        });
        usernameField.clearFocus();
        // The username is editable only when editing is allowed and the stored username is a valid
        // email. Otherwise it is display-only even with editing on.
        usernameField.setClickable(accountEditingAllowed && usernameValid);
        usernameField.setFocusable(accountEditingAllowed && usernameValid);
        usernameBullet = (ImageView)view.findViewById(R.id.id_image_view_bullet_username);

        String currentPassword = accountManager.getPassword();

        TextView passwordLabel = (TextView)view.findViewById(R.id.id_text_view_password);
        passwordLabel.setTypeface(boldTypeface);

        passwordField = (EditText)view.findViewById(R.id.id_edit_text_password);
        passwordField.setTypeface(regularTypeface);
        // Filled before the watcher is attached, so the initial text triggers no bullet update.
        // Both bullets are set once at the end of setupViews.
        passwordField.setText(currentPassword);
        passwordField.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                updatePasswordBullets();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count)
            {
            }
        });
        passwordField.clearFocus();
        passwordField.setClickable(accountEditingAllowed);
        passwordField.setFocusable(accountEditingAllowed);

        passwordBullet = (ImageView)view.findViewById(R.id.id_image_view_bullet_password);

        TextView confirmPasswordLabel = (TextView)view.findViewById(R.id.id_text_view_password_confirm);
        confirmPasswordLabel.setTypeface(boldTypeface);

        confirmField = (EditText)view.findViewById(R.id.id_edit_text_password_confirm);
        confirmField.setTypeface(regularTypeface);
        // Starts with the stored password, so it matches the password field until either one is
        // edited.
        confirmField.setText(currentPassword);
        confirmField.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                updatePasswordBullets();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                    int before, int count)
            {
            }
        });
        confirmField.clearFocus();
        confirmField.setClickable(accountEditingAllowed);
        confirmField.setFocusable(accountEditingAllowed);
        confirmBullet = (ImageView)view.findViewById(R.id.id_image_view_bullet_password_confirm);

        Button button = (Button)view.findViewById(R.id.id_button_ok);
        themeManager.styleButton(button);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AccountManager accountManager = AccountManager.getInstance(getContext());

                // All three fields are compared with the stored credentials; the confirm field is
                // compared with the stored password, not with the newly typed one.
                boolean usernameMatch = usernameField.getText().toString().equals(accountManager.getUsername());
                boolean passwordMatch = passwordField.getText().toString().equals(accountManager.getPassword());
                boolean confirmMatch = confirmField.getText().toString().equals(accountManager.getPassword());
                boolean allMatch = usernameMatch && passwordMatch && confirmMatch;
                // Unchanged input skips validation and login and calls the activity's
                // onLayoutReady directly.
                if (allMatch)
                    ((BaseFragmentActivity)getActivity()).onLayoutReady();
                else
                {
                    // A username that wasn't a valid email at setup is accepted as typed.
                    // Otherwise it must be a valid email.
                    boolean usernameOk = !usernameValid || AccountManager.isValidEmail(usernameField.getText().toString());

                    String password = passwordField.getText().toString();
                    boolean passwordOk = PasswordValidator.hasMinimumLength(password, 6);
                    String confirmPassword = confirmField.getText().toString();
                    boolean confirmOk = PasswordValidator.hasMinimumLength(confirmPassword, 6);
                    // Example: different texts in the two password fields fail here whatever their
                    // length, and the error dialog is shown.
                    boolean matchOk = password.equals(confirmPassword);

                    allMatch = usernameOk && passwordOk && confirmOk && matchOk;

                    if (allMatch)
                    {
                        // ensureDialog is called before the login starts. The forwarder later
                        // posts the result back to this fragment.
                        ensureDialog();
                        // Sends the typed username and password, with null for the first two
                        // arguments.
                        getTripsService().login(
                                null,
                                null,
                                usernameField.getText().toString(),
                                passwordField.getText().toString(),
                                new AccountUpdateForwarder(UserAccountFragment.this));
                    }
                    else
                    {

                        Dialogs.showMessageDialog(
                                getActivity(),
                                getResources().getString(R.string.error),
                                getResources().getString(R.string.error_update_user_account_validation),
                                new UserAccountDismissListener());
                    }
                }
            }
        });
        // hide OK button if account editing disabled
        button.setVisibility(accountEditingAllowed ? View.VISIBLE : View.GONE);

        // Sets the initial bullets only now, because both methods read fields assigned above.
        updateUsernameBullet();
        updatePasswordBullets();
    }

    /**
     * The password bullet is green when the password passes the minimum-length check with 6. The
     * confirm bullet is green only when the confirm text also passes that check and equals the
     * password. Returns without changes when the fragment has no context, as after it is detached.
     */
    public void updatePasswordBullets()
    {
        Context context = getContext();
        if (context == null)
            return;

        String password = passwordField.getText().toString();
        AccountManager accountManager = AccountManager.instance;
        boolean b = PasswordValidator.hasMinimumLength(password, 6);
        int passwordBulletResourceId = b ? R.drawable.bullet_green : R.drawable.bullet_red;
        Drawable d = DrawableLoader.getDrawable(context, passwordBulletResourceId);
        passwordBullet.setImageDrawable(d);
        passwordBullet.requestLayout();

        int confirmBulletResourceId;
        String confirm = confirmField.getText().toString();
        boolean c = PasswordValidator.hasMinimumLength(confirm, 6);
        // Example: password "secret12" with confirm "secret1" gives a red confirm bullet, whatever
        // the length check returns.
        if (password.equals(confirm) && c)
            confirmBulletResourceId = R.drawable.bullet_green;
        else
            confirmBulletResourceId = R.drawable.bullet_red;
        Drawable d2 = DrawableLoader.getDrawable(context, confirmBulletResourceId);
        confirmBullet.setImageDrawable(d2);
        confirmBullet.requestLayout();
    }

    /**
     * Green when the stored username was not a valid email at setup, since any text is accepted
     * then; otherwise green only when the current text is a valid email. The colour is chosen
     * before the context check, but nothing is drawn without a context.
     */
    public void updateUsernameBullet()
    {
        boolean usernameOk;
        if (usernameValid)
            usernameOk = AccountManager.isValidEmail(usernameField.getText().toString());
        else
        {
            String text = usernameField.getText().toString();
            AccountManager accountManager = AccountManager.instance;
            usernameOk = true;
        }
        int usernameBulletResourceId = usernameOk ? R.drawable.bullet_green : R.drawable.bullet_red;
        Context context = getContext();
        if (context == null)
            return;
        Drawable d = DrawableLoader.getDrawable(context, usernameBulletResourceId);
        usernameBullet.setImageDrawable(d);
        usernameBullet.requestLayout();
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_user_account;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }
}
