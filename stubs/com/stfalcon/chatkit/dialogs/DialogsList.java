/*
 * REPLACEMENT for ChatKit's DialogsList (the library is not served here): a vertical list of
 * conversations. Setting the app's DialogsAdapter gives it the default row style.
 */
package com.stfalcon.chatkit.dialogs;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.messages.dialog.DialogStyle;
import app.messages.dialog.DialogsAdapter;

public class DialogsList extends RecyclerView {
    public DialogsList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
    }

    public void setAdapter(DialogsAdapter<?> adapter) {
        if (adapter.style == null) {
            adapter.style = new DialogStyle(getContext());
        }
        super.setAdapter(adapter);
    }
}
