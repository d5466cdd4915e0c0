/*
 * TextWatcher whose three callbacks are all empty, so attaching it to a field, as JobsFragment
 * does with its search box, reacts to no edits.
 */
package com.talvolia.fragments;

import android.text.Editable;
import android.text.TextWatcher;

public final class EmptyTextWatcher implements TextWatcher {

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }
}
