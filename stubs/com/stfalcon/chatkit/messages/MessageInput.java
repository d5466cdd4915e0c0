/*
 * REPLACEMENT for ChatKit's MessageInput (the library is not served here): an attachment button,
 * a text field and a send button, built in code. Send hands the text to the InputListener and
 * clears the field when it is accepted; the send button is enabled only while there is text.
 * Typing reports a start, and a stop after 1.5 s without a key, to the TypingListener; the
 * attachment button, shown once a listener is set, reports to the AttachmentsListener.
 */
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.aware360.iDriveAware.R;

public class MessageInput extends LinearLayout {
    static final long TYPING_STOP_DELAY_MS = 1500L;

    public interface InputListener {
        /** Returns true when the text was taken, which clears the field. */
        boolean onSubmit(CharSequence input);
    }

    public interface AttachmentsListener {
        void onAddAttachments();
    }

    public interface TypingListener {
        void onStartTyping();

        void onStopTyping();
    }

    final ImageButton attachmentButton;
    final EditText input;
    final ImageButton sendButton;
    InputListener inputListener;
    AttachmentsListener attachmentsListener;
    TypingListener typingListener;
    boolean typing;
    final Runnable stopTyping = new Runnable() {
        @Override
        public void run() {
            if (typing) {
                typing = false;
                if (typingListener != null) {
                    typingListener.onStopTyping();
                }
            }
        }
    };

    public MessageInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        attachmentButton = new ImageButton(context);
        attachmentButton.setId(R.id.attachmentButton);
        attachmentButton.setImageResource(android.R.drawable.ic_input_add);
        attachmentButton.setContentDescription("Attach");
        attachmentButton.setVisibility(GONE);
        attachmentButton.setOnClickListener(view -> {
            if (attachmentsListener != null) {
                attachmentsListener.onAddAttachments();
            }
        });
        input = new EditText(context);
        input.setMaxLines(4);
        sendButton = new ImageButton(context);
        sendButton.setImageResource(android.R.drawable.ic_menu_send);
        sendButton.setContentDescription("Send");
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(view -> {
            if (inputListener != null && inputListener.onSubmit(input.getText())) {
                input.setText("");
            }
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                sendButton.setEnabled(s.toString().trim().length() > 0);
                if (count > 0 && typingListener != null) {
                    if (!typing) {
                        typing = true;
                        typingListener.onStartTyping();
                    }
                    removeCallbacks(stopTyping);
                    postDelayed(stopTyping, TYPING_STOP_DELAY_MS);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        addView(attachmentButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(sendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setInputListener(InputListener listener) {
        inputListener = listener;
    }

    public void setAttachmentsListener(AttachmentsListener listener) {
        attachmentsListener = listener;
        attachmentButton.setVisibility(listener == null ? GONE : VISIBLE);
    }

    public void setTypingListener(TypingListener listener) {
        typingListener = listener;
    }

    public ImageButton getButton() {
        return sendButton;
    }

    public EditText getInputEditText() {
        return input;
    }
}
