/*
 * Lets the user pick participants from a list and start a chat with them. The list comes from
 * ConversationListViewModel through ListSubmitObserver, and each selection change rebuilds a
 * summary line and enables the start button only while at least one participant is picked. On
 * start a progress dialog opens, the selected names plus the user's own identity form a set, and
 * an existing conversation with exactly that member set is reused, otherwise a new one is created.
 * Results go to a CreateConversationCallback built around a listener that opens
 * MessagesListActivity and finishes the host activity, or shows a toast on failure.
 */
package app.chat;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aware360.iDriveAware.R;
import com.talvolia.messaging.ui.activity.MessagesListActivity;
import com.twilio.conversations.Conversation;
import com.twilio.conversations.Participant;

import java.util.HashSet;
import java.util.List;

import app.adapters.ParticipantsAdapter;

import app.service.AddParticipantsListener;
import app.service.ChatService;
import app.service.ServiceFactory;

import app.ui2.BaseFragment;

import app.core.TypefaceCache;

import app.dialog.Participant2;

import app.chat.viewmodel.ConversationListViewModel;
import app.chat.viewmodel.CreateConversationCallback;

public class ConversationCreatorFragment extends BaseFragment {


    @Override
    public int getLayoutId() {
        return R.layout.fragment_conversation_creator;
    }

    @Override
    public void setupViews(ServiceFactory services, final View rootView) {
        //setup UI components.
        Typeface regularFont = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Regular.ttf");
        final TextView textView = (TextView) rootView.findViewById(R.id.text_view);
        textView.setTypeface(regularFont);
        final Button startButton = (Button) rootView.findViewById(R.id.button_start);
        getThemeService().styleButton(startButton);
        // Starts disabled because nothing is selected yet; the selection listener enables it.
        startButton.setEnabled(false);

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // One builder serves every selection change and is cleared with setLength(0) before each
        // rebuild.
        final StringBuilder summary = new StringBuilder();
        final ParticipantsAdapter adapter = new ParticipantsAdapter();
        adapter.selectionListener = new ParticipantsAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged() {
                List<Participant2> selected = adapter.getSelected();
                summary.setLength(0);
                summary.append(getString(R.string.New_conv_with)).append("\n");
                //show info text
                for (int i = 0; i < selected.size(); i++) {
                    Participant2 participant = selected.get(i);
                    summary.append(participant.getDisplayName());
                    if (i != selected.size() - 1){
                        summary.append(", ");
                    }
                }
                textView.setText(summary);
                startButton.setEnabled(!selected.isEmpty());
            }
        };
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        final ConversationListViewModel viewModel = new ViewModelProvider(this).get(ConversationListViewModel.class);
        viewModel.conversations.observe(this, new ListSubmitObserver(adapter));
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opened here is dismissed in both listener branches.
                ensureDialog();
                List<Participant2> selected = adapter.getSelected();
                ConversationListViewModel.CreateConversationListener listener = new ConversationListViewModel.CreateConversationListener() {
                    // The conversation opens in place of this screen.
                    @Override
                    public void onConversationReady(String sid) {
                        dismissDialog();
                        FragmentActivity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        // The conversation sid travels as DIALOG_ID, and finish() removes this
                        // creator screen so back from the conversation does not return to it.
                        activity.startActivity(new Intent(activity, MessagesListActivity.class).putExtra("DIALOG_ID", sid));
                        activity.finish();
                    }

                    @Override
                    public void onConversationFailed() {
                        dismissDialog();
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.something_went_wrong, Toast.LENGTH_LONG).show();
                        }
                    }
                };
                ChatService chatService = viewModel.chatService;
                CreateConversationCallback callback = new CreateConversationCallback(listener);
                // With a null client no lookup or creation is tried and the callback's onError
                // runs straight away.
                if (chatService.client != null) {
                    // A set drops duplicate names, so the user's own identity counts once even if
                    // it was also selected.
                    HashSet<String> identities = new HashSet<>();
                    for (Participant2 participant : selected) {
                        identities.add(participant.name);
                    }
                    identities.add(chatService.identity);
                    // reuse an existing conversation with exactly the same participants
                    String existingSid = null;
                    for (Conversation conversation : chatService.client.getMyConversations()) {
                        List<Participant> participants = conversation.getParticipantsList();
                        // A conversation whose participant count differs from the set size cannot
                        // match and is skipped.
                        if (participants.size() != identities.size()) {
                            continue;
                        }
                        // Counts participants whose identity is in the set, at most once per
                        // participant because of the break. Example: set {me, A, B} against
                        // participants me, A, C gives 2 matches for 3 participants, so that
                        // conversation is passed over.
                        int matches = 0;
                        for (Participant participant : participants) {
                            for (String identity : identities) {
                                if (identity.equals(participant.getIdentity())) {
                                    matches++;
                                    break;
                                }
                            }
                        }
                        if (matches == participants.size()) {
                            existingSid = conversation.getSid();
                            break;
                        }
                    }
                    // A reused conversation goes to onSuccess at once, with no server call.
                    if (existingSid != null) {
                        callback.onSuccess(existingSid);
                        return;
                    }
                    // No name is given; the identity set travels with the callback to
                    // AddParticipantsListener.
                    chatService.client.createConversation(null, new AddParticipantsListener(callback, identities));
                    return;
                }
                callback.onError();
            }
        });
    }

}
