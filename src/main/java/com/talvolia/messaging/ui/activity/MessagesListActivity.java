/*
 * Screen for one conversation, named by the DIALOG_ID extra. A MessagesFragment fills the middle,
 * and the header starts untitled and is redrawn with participant names from ParticipantsViewModel.
 * onDataReady asks for confirmation before deleting. On OK, a loading dialog opens and the
 * conversation is fetched from the ConversationsClient with a LeaveConversationListener, whose
 * outcome goes to a DeleteConversationCallback wrapping a ChatLeaveHandler. onConversationLeft
 * closes the loading dialog.
 */
package com.talvolia.messaging.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.chat.MessagesFragment;
import app.chat.ui.ChatLeaveHandler;
import app.ui2.HeaderFragment;
import app.service.ChatService;
import app.service.LeaveConversationListener;
import app.service.ServiceFactory;
import app.ui.MapBaseActivity;
import app.chat.viewmodel.DeleteConversationCallback;
import app.chat.viewmodel.ParticipantsViewModel;

import com.aware360.iDriveAware.R;
import com.twilio.conversations.ConversationsClient;

public class MessagesListActivity extends MapBaseActivity {
    public static final int DEFAULT_REQUEST_CODE = 0;
    public ChatService contentHelper;
    public ParticipantsViewModel viewModel;
    public String dialogId;

    @Override
    public final void onContainerReady(ServiceFactory serviceFactory) {
        contentHelper = getMonitorService();
        Intent intent = getIntent();
        // Null when the extra is missing; it is passed on unchecked to the fragment and the view
        // model.
        dialogId = intent.getStringExtra("DIALOG_ID");

        // The title stays empty until participant names arrive, while the delete icon is there
        // from the start.
        HeaderFragment frgHeader = HeaderFragment.newInstance("", true, R.drawable.ic_delete_black);
        showHeaderFragment(frgHeader);
        showInMiddle(MessagesFragment.newInstance(dialogId, false));

        viewModel = new ViewModelProvider(this).get(ParticipantsViewModel.class);
        viewModel.participantNames.observe(this, new Observer() {

            @Override
            public final void onChanged(Object value) {
                // Every update replaces the header, so later name changes show too; the value must
                // be a String.
                clearTopLayout();
                HeaderFragment frgHeader = HeaderFragment.newInstance((String) value, true, R.drawable.ic_delete_black);
                showHeaderFragment(frgHeader);
            }
        });
        // Placed after observe, so the header observer is already registered when the id is
        // supplied.
        viewModel.conversationIdTrigger.setValue(dialogId);

    }

    @Override
    public final void onDataReady() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.please_confirm);
        String buttonLabel = getString(R.string.conv_delete_confirmation);
        builder.setMessage(buttonLabel);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener () {
            @Override
            public final void onClick(final DialogInterface dialog, int id) {
                // The loading dialog stays up until hideProgress dismisses it.
                showLoadingDialog();
                ParticipantsViewModel model = viewModel;
                ChatLeaveHandler listener = new ChatLeaveHandler(MessagesListActivity.this);
                ChatService chatService = model.chatService;
                DeleteConversationCallback callback = new DeleteConversationCallback(listener);
                ConversationsClient client = chatService.client;
                // Without a connected client the deletion fails right away
                if (client == null) {
                    callback.onFailure();
                } else {
                    client.getConversation(dialogId, new LeaveConversationListener(chatService, callback));
                }
            }
        });
        // Cancel only closes the dialog.
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /** The conversation was left (or deleted): its progress goes before the screen closes. */
    public final void onConversationLeft() {
        hideProgress();
    }

    public final void hideProgress() {
        dismissLoadingDialog();
    }

    @Override
    public final void onBackPressed() {
        hideKeyboard();
        super.onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    @Override
    public final void onLayoutReady() {
        onBackPressed();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Restarts the chat service on every resume once contentHelper is set.
        if (contentHelper != null)
            contentHelper.start(getApplicationContext(), null);
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

}
