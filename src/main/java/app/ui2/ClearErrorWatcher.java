/*
 * Clears any error shown on its EditText as soon as the text begins to change, so a message set by
 * validation disappears once the user edits the field.
 */
package app.ui2;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public final class ClearErrorWatcher implements TextWatcher {

    public final EditText editText;

    public ClearErrorWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { editText.setError(null); }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public void afterTextChanged(Editable s) { }

}
