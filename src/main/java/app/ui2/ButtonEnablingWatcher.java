/*
 * Enables a button only while an EditText holds text other than whitespace, re-checking after
 * every edit.
 */
package app.ui2;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

public final class ButtonEnablingWatcher implements TextWatcher {

	public final EditText editText;
	public final Button button;

	public ButtonEnablingWatcher(EditText editText, Button button) {
		this.editText = editText; this.button = button;
	}

	@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
	@Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
	@Override
	public void afterTextChanged(Editable editable) {
		// Reads the watched field rather than the editable argument and trims it, so "   " becomes
		// "" and disables the button.
		String newText = editText.getText().toString().trim();
		boolean savable = newText.length() > 0;
		button.setEnabled(savable);
	}
}
