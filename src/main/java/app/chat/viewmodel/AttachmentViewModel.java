/*
 * Each setMessage call rebinds the row to a new message: it drops the previous download source,
 * clears the file, then either gives the cached file at once or follows the chat service's
 * download state for the message, starting the fetch only when that state is ready.
 */
package app.chat.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.twilio.conversations.Conversation;

import java.io.File;

import app.dialog.MediaAttachment;
import app.dialog.MessageItem;
import app.dialog.Participant2;
import app.media.DownloadProgress;
import app.service.MessageDownloadListener;

/**
 * One message row's extras: its author (participant, also read as fileForMessage) and the file of
 * its media (attachmentFile). A media file not cached yet is fetched from the chat service once,
 * and attachmentFile is set when it has come.
 */
public class AttachmentViewModel extends ChatViewModel {
    public final MutableLiveData<Participant2> participant = new MutableLiveData<>();
    public final LiveData<Participant2> fileForMessage = participant;
    public final MediatorLiveData<File> attachmentFile = new MediatorLiveData<>();
    LiveData<DownloadProgress> mediaState;

    public AttachmentViewModel(Application application) {
        super(application);
    }

    public void setMessage(MessageItem item) {
        // The first participant stands for the author; a null or empty list gives null.
        participant.setValue(item.participants == null || item.participants.isEmpty() ? null : item.participants.get(0));
        // Needed when the view model is bound to another message, or a late end of the earlier
        // download would set that message's file on this row.
        if (mediaState != null) {
            attachmentFile.removeSource(mediaState);
            mediaState = null;
        }
        // Cleared before any check, so a message without media, or one still downloading, shows no
        // file from before.
        attachmentFile.setValue(null);
        MediaAttachment media = item.message.media;
        if (media == null) {
            return;
        }
        final String messageId = item.message.id;
        File cached = chatService.getMediaFile(messageId);
        // A known path whose file is gone falls through to the download.
        if (cached != null && cached.exists()) {
            attachmentFile.setValue(cached);
            return;
        }
        mediaState = chatService.getMediaState(messageId);
        attachmentFile.addSource(mediaState, progress -> {
            // The download ends with 100 of 100 once the file is in the media cache.
            if (progress != null && progress.bytesTotal > 0 && progress.bytesDone >= progress.bytesTotal) {
                File file = chatService.getMediaFile(messageId);
                if (file != null) {
                    attachmentFile.setValue(file);
                }
            }
        });
        DownloadProgress progress = mediaState.getValue();
        Conversation conversation = chatService.findConversation(item.message.dialogId);
        // Any other state, no state or no found conversation starts nothing. Otherwise the state
        // is set to 0 of the media's size and republished before the fetch, and
        // MessageDownloadListener gets the state and message id to report into.
        if (progress != null && progress.state == DownloadProgress.DownloadState._ready_ && conversation != null) {
            progress.update(0L, media.size);
            MutableLiveData<DownloadProgress> state = (MutableLiveData<DownloadProgress>) mediaState;
            state.setValue(progress);
            conversation.getMessageByIndex(item.message.idx,
                    new MessageDownloadListener(chatService, messageId, progress, state, item.message.date));
        }
    }
}
