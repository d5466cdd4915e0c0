package app.chat.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.List;

import app.dialog.Dialog2;
import app.dialog.Participant2;

/**
 * The names of the other members of the conversation whose id is set in conversationIdTrigger,
 * for the conversation screen's title.
 */
public class ParticipantsViewModel extends ChatViewModel {
    public final MutableLiveData<String> conversationIdTrigger = new MutableLiveData<>();
    public final LiveData<String> participantNames;

    public ParticipantsViewModel(Application application) {
        super(application);
        LiveData<List<Participant2>> members = LiveDataMaps.switchMap(conversationIdTrigger,
                id -> id == null ? null : database().getDialogUserDao().observeDialogUsers(id));
        participantNames = LiveDataMaps.map(members, Dialog2::formatOwners);
    }

    /** Hears that deleting (leaving) the conversation failed. */
    public interface DeleteConversationListener {
        void onDeleteFailed();
    }
}
