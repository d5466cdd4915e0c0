package app.chat.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.talvolia.messaging.db.MessagingDB;

import app.service.ChatService;
import app.service.ServiceFactory;

/**
 * What the chat view models share: the chat service (service 26) and its messaging database.
 */
public abstract class ChatViewModel extends AndroidViewModel {
    public final ChatService chatService;

    public ChatViewModel(Application application) {
        super(application);
        chatService = (ChatService) ServiceFactory.getInstance(application).getService(26);
    }

    public MessagingDB database() {
        return chatService.database;
    }
}
