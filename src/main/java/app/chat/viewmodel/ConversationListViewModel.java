package app.chat.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;

import java.util.List;

import app.dialog.Participant2;

/**
 * The people a new conversation can be started with: every stored user but the signed-in one
 * and bots, by name.
 */
public class ConversationListViewModel extends ChatViewModel {
    public final LiveData<List<Participant2>> conversations;

    public ConversationListViewModel(Application application) {
        super(application);
        conversations = database().getDialogSummaryDao().observeOtherUsers();
    }

    /** Hears how starting a conversation ended: its sid, or that it failed. */
    public interface CreateConversationListener {
        void onConversationReady(String sid);

        void onConversationFailed();
    }
}
