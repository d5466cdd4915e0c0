/*
 * Turns the attachment picker's results for MessagesFragment into sends. A picked image gets a
 * unique cache path and is handed, with a MediaUploadCallback, to BitmapDownscaler through
 * Executors.execute; the callback later posts SendMediaRunnable to send the image. A picked
 * location is sent at once as a message whose attributes carry its coordinates, and
 * LocationSendCallback reports a failure as a toast. Reload requests are posted to the fragment
 * through runOnUiThreadSafe.
 */
package app.chat;

import android.content.Context;
import android.location.Location;
import android.net.Uri;

import com.aware360.iDriveAware.R;
import com.twilio.conversations.Attributes;
import com.twilio.conversations.Conversation;

import app.attachment.AttachmentManager;
import app.chat.viewmodel.ForwardingCompletionCallback;
import app.chat.viewmodel.TypingViewModel;
import app.core.BitmapDownscaler;
import app.core.Executors;
import app.service.ChatService;
import app.service.MessageCallbackAdapter;
import app.util.StringUtils;

import java.io.File;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class AttachmentHandler extends AttachmentManager.AttachmentListener {
    public final MessagesFragment fragment;

    public AttachmentHandler(MessagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onImagePicked(Uri uri) {
        // A fragment with no context drops the pick silently, with no file, send or toast.
        Context context = fragment.getContext();
        if (context == null) {
            return;
        }
        // Names use whole seconds plus a random suffix, as in IMG_<seconds>_<uuid>.jpg, so two
        // picks in the same second get different paths.
        String fileName = new StringBuilder("IMG_").append(System.currentTimeMillis() / 1000L).append("_")
                .append(UUID.randomUUID().toString()).append(".jpg")
                .toString();
        // The image is written to the app's cache directory. MediaUploadCallback keeps this same
        // path so SendMediaRunnable can read the file back.
        String path = context.getCacheDir().getPath() + File.separator + fileName;
        MediaUploadCallback uploadCallback = new MediaUploadCallback(this, path);
        BitmapDownscaler convertTask = new BitmapDownscaler(context, uri, path, uploadCallback);
        Executors.execute(convertTask);
    }

    @Override
    public final void onLocationPicked(Location location, String text) {
        // The picker dialog is dismissed first, whether or not the send below can start.
        fragment.runOnUiThreadSafe(new HidePickerRunnable(this));
        TypingViewModel model = fragment.viewModel;
        LocationSendCallback sendCallback = new LocationSendCallback(this);
        String conversationId = model.conversationId.getValue();
        // With no conversation id set, the method returns without sending and without calling
        // either callback.
        if (!StringUtils.isEmpty(conversationId)) {
            ChatService chatService = model.chatService;
            ForwardingCompletionCallback completionCallback = new ForwardingCompletionCallback(sendCallback);
            Conversation conversation = chatService.findConversation(conversationId);
            if (conversation != null && location != null) {
                // An empty or null caption is replaced by the sent_you_position string, so the
                // message body is never empty.
                if (StringUtils.isEmpty(text)) {
                    text = chatService.context.getString(R.string.sent_you_position);
                }
                // The attributes take the form {"type":"location","data":{"lat":...,"lng":...}}.
                JSONObject attributes = new JSONObject();
                try {
                    JSONObject coordinates = new JSONObject();
                    coordinates.put("lat", location.getLatitude());
                    coordinates.put("lng", location.getLongitude());
                    attributes.put("type", "location");
                    attributes.put("data", coordinates);
                } catch (JSONException e) {
                    // If the attributes cannot be built, the failure is reported and nothing is
                    // sent.
                    completionCallback.onFailure();
                    return;
                }
                // The send outcome reaches completionCallback, which wraps sendCallback, through
                // MessageCallbackAdapter.
                conversation.sendMessage(com.twilio.conversations.Message.options().withBody(text)
                        .withAttributes(new Attributes(attributes)), new MessageCallbackAdapter(completionCallback));
            } else {
                completionCallback.onFailure();
            }
        }
    }

    @Override
    public final void onReload() {
        fragment.runOnUiThreadSafe(new ReloadRunnable(this));
    }
}
