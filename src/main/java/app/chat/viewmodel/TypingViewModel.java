package app.chat.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.talvolia.messaging.db.MessagesLoader;
import com.twilio.conversations.Conversation;

import java.util.ArrayList;
import java.util.List;

import app.dialog.Participant2;
import app.dialog.MessageItem;
import app.media.DownloadProgress;
import app.service.ChatService;
import app.service.MessageCallbackAdapter;
import app.service.MessagingDatabaseListener;

/**
 * One conversation's screen (its id in conversationId). Messages come newest first:
 * typingUsers the stored ones when the screen opens; typingEndRange those newer than the date
 * in endIndexTrigger (new arrivals); typingRange those older than the date in
 * messageIndexTrigger (older pages). The info line gets who is typing (typingText), who else is
 * online (presenceText) and the upload of a picture (typingRangeLabel).
 */
public class TypingViewModel extends ChatViewModel {

    /** Whether a message went out. */
    public interface SendResultListener {
        void onSuccess();

        void onFailure();
    }

    /** The screen waiting for a page of older messages (FragmentHolder). */
    public interface Listener {
    }

    public final MutableLiveData<String> conversationId = new MutableLiveData<>();
    public final LiveData<List<MessageItem>> typingUsers;
    public final MutableLiveData<Long> endIndexTrigger = new MutableLiveData<>();
    public final LiveData<List<MessageItem>> typingEndRange;
    public final MutableLiveData<Long> messageIndexTrigger = new MutableLiveData<>();
    public final LiveData<List<MessageItem>> typingRange;
    public final LiveData<String> typingText;
    public final LiveData<String> presenceText;
    public final LiveData<DownloadProgress> typingRangeLabel;

    public TypingViewModel(Application application) {
        super(application);
        typingUsers = LiveDataMaps.switchMap(conversationId,
                id -> id == null ? null : database().getMessageDao().getMessages(id));
        typingEndRange = LiveDataMaps.switchMap(endIndexTrigger,
                date -> date == null || conversationId.getValue() == null ? null
                        : database().getMessageDao().getMessagesBefore(conversationId.getValue(), date));
        typingRange = LiveDataMaps.switchMap(messageIndexTrigger,
                date -> date == null || conversationId.getValue() == null ? null
                        : database().getMessageDao().getMessagesAfter(conversationId.getValue(), date));
        typingText = LiveDataMaps.switchMap(conversationId, id -> id == null ? null
                : LiveDataMaps.map(chatService.getTypingUsers(id), names -> names == null ? "" : String.join(", ", names)));
        LiveData<List<Participant2>> members = LiveDataMaps.switchMap(conversationId,
                id -> id == null ? null : database().getDialogUserDao().observeDialogUsers(id));
        presenceText = LiveDataMaps.map(members, list -> {
            List<String> online = new ArrayList<>();
            if (list != null) {
                for (Participant2 member : list) {
                    if (member.isActive && !member.isOwner && !member.getDisplayName().isEmpty()) {
                        online.add(member.getDisplayName());
                    }
                }
            }
            return String.join(", ", online);
        });
        typingRangeLabel = LiveDataMaps.switchMap(conversationId, id -> id == null ? null : chatService.getProgressState(id));
    }

    /** Sends text to the conversation; the listener hears whether it went out. */
    public void sendText(CharSequence text, SendResultListener listener) {
        ForwardingCompletionCallback callback = new ForwardingCompletionCallback(listener);
        Conversation conversation = conversationId.getValue() == null ? null : chatService.findConversation(conversationId.getValue());
        if (conversation == null) {
            callback.onFailure();
            return;
        }
        conversation.sendMessage(com.twilio.conversations.Message.options().withBody(text.toString()), new MessageCallbackAdapter(callback));
    }

    /** Tells the others that this user is typing. */
    public void typing() {
        Conversation conversation = conversationId.getValue() == null ? null : chatService.findConversation(conversationId.getValue());
        if (conversation != null) {
            conversation.typing();
        }
    }

    /** Fetches the page of messages before the oldest stored one; listener's loading then ends. */
    public void loadMore(Listener listener) {
        String id = conversationId.getValue();
        if (id == null) {
            return;
        }
        ChatService.SyncListener sync = new TypingEventCallback(listener);
        database().executor.execute(new MessagesLoader(database(), id, new MessagingDatabaseListener(chatService, id, sync)));
    }
}
