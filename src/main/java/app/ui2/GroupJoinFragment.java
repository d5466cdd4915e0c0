/*
 * Screen for joining a group with a typed token. The join button stays disabled until the field
 * holds text other than whitespace, which ButtonEnablingWatcher enforces. A click hands the
 * trimmed token to the host activity when that activity implements TextResultListener, which
 * onAttach checks.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aware360.iDriveAware.R;

import app.core.TextResultListener;
import app.core.TypefaceCache;
import app.service.ServiceFactory;
import app.service.ThemeManager;
import app.ui.BaseFragmentActivity;

public class GroupJoinFragment extends BaseFragment {

    /**
     * Set in onAttach to the host context when it implements TextResultListener, otherwise null;
     * while it is null the join button does nothing.
     */
    @Nullable public TextResultListener listener = null;

    @Override
    public final int getLayoutId() { return R.layout.fragment_group_join_with_token; }

    @Override
    public final void setupViews(ServiceFactory services, final View view) {

        final ThemeManager themeService = getThemeService();

        Typeface tfReg = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Regular.ttf");

        final EditText editText = (EditText) view.findViewById(R.id.edit_text_token);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setTypeface(tfReg);
        editText.clearFocus();

        final Button button = (Button) view.findViewById(R.id.join_group_button);
        button.setTypeface(tfReg);
        themeService.styleButton(button);
        // Starts disabled because the watcher added below only re-checks after an edit, whatever
        // text the field starts with.
        button.setEnabled(false);

        button.setOnClickListener(
            new View.OnClickListener() {
                @Override public void onClick(View clickView) {
                    // Trimmed in the same way as in the watcher, so the delivered token is the
                    // text that enabled the button.
                    String token = editText.getText().toString().trim();
                    editText.clearFocus();

                    if (listener != null) {
                        // Hiding the keyboard needs the listener to be a BaseFragmentActivity; for
                        // any other listener the cast fails, the exception is dropped and the
                        // token is still delivered.
                        try { ((BaseFragmentActivity)listener).hideKeyboard(); }
                        catch (ClassCastException exc) { }

                        listener.onText(token);
                    }
                }
            }
        );

        editText.addTextChangedListener(
            new ButtonEnablingWatcher(editText, button)
        );
    }


    @Override
    public final void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement TextResultListener fails this cast and leaves
            // listener null.
            listener = (TextResultListener) context;
        }
        catch (ClassCastException ex) {
            listener = null;
        }
    }
}
