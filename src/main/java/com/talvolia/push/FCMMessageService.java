/*
 * Handles Firebase push messages and token refreshes. Each incoming message goes through two
 * independent checks on the same data map, so one push can trigger both. The chat check runs for a
 * logged-in user with chat or announcements shown, and turns a message with a conversation id into
 * a notification. The TLKit check reacts to an on-duty event by refreshing duty status and, when
 * there is alert text, posting a local announcement. New tokens go both to the chat service's
 * token registrar and to Engine.
 */
package com.talvolia.push;

import android.content.Context;

import app.core.SoundFiles;
import app.service.ChatService;
import app.service.FcmTokenRegistrar;
import app.service.MessagingDbCallback;
import app.service.ServiceFactory;
import app.util.StringUtils;

import com.talvolia.common.BWApplication;
import com.talvolia.messaging.db.DialogNotifier;
import com.talvolia.messaging.db.MessagingDB;
import com.talvolia.messaging.twilio.NotificationRequest;
import com.talvolia.messaging.twilio.TwilioNotificationReceiver;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mivaren.context.Diag;
import com.mivaren.context.Engine;

import java.util.Map;

import org.json.JSONObject;

public class FCMMessageService extends FirebaseMessagingService {

    @Override
    public final void onMessageReceived(RemoteMessage messageIn) {
        super.onMessageReceived(messageIn);

        String from = messageIn.getFrom();
        Map<String, String> data = messageIn.getData();

        Diag.d(FCMMessageService.class.getSimpleName(), "onMessageReceived | From: " + from + " | Data: " + data.toString());
        for (String key : data.keySet()) {
            String value = data.get(key);
        }

        final ServiceFactory sf = ServiceFactory.getInstance(FCMMessageService.this);
        // 26 is the id under which the chat service is registered
        final ChatService chatService = (ChatService) sf.getService(26);

        final Context applicationContext = getApplicationContext();
        final boolean loggedIn = chatService.profile.hasCredentials();
        final boolean chatShown = chatService.connectivity.isChatShown(applicationContext);
        final boolean announcementsShown = chatService.connectivity.isAnnouncementsShown(applicationContext);

        // Chat notifications need a logged-in profile and chat or announcements shown (as the
        // chat service's start asks). When this fails only the chat part is skipped, and the
        // TLKit check below still runs.
        if (loggedIn && (chatShown || announcementsShown)) {
            Map<String, String> messageData = messageIn.getData();
            TwilioNotificationReceiver.IncomingMessage incoming = null;
            if (messageData != null) {
                incoming = new TwilioNotificationReceiver.IncomingMessage(messageData);
                // A payload without a conversation id is not treated as a chat message and
                // produces no chat notification.
                if (incoming.conversationId == null) {
                    incoming = null;
                }
            }

            if (incoming != null) {
                SoundFiles.getInstance();
                SoundFiles.SoundFile soundFile = null;
                try {
                    // The optional audioFile value is JSON with an android object that holds url
                    // and fileName. A missing key or malformed JSON throws and is caught below. A
                    // blank url or fileName also leaves soundFile null, so the notification is
                    // built without a custom sound.
                    String audioFile = messageIn.getData().get("audioFile");
                    if (audioFile != null) {
                        JSONObject android = new JSONObject(audioFile).getJSONObject("android");
                        String url = android.getString("url");
                        String fileName = android.getString("fileName");
                        if (url != null && fileName != null && !url.isEmpty() && !fileName.isEmpty()) {
                            soundFile = new SoundFiles.SoundFile(url, fileName);
                        }
                    }
                } catch (Exception e) {
                    soundFile = null;
                }

                // A regular message goes through a DialogNotifier that runs on the messaging
                // database's executor and hands its result to the callback wrapping the
                // notification request. An announcement skips the database and is notified
                // directly.
                if (!incoming.announcement) {
                    ChatService chat = (ChatService) ServiceFactory.getInstance(applicationContext).getService(26);
                    String conversationId = incoming.conversationId;
                    NotificationRequest request = new NotificationRequest(applicationContext, incoming, soundFile);
                    MessagingDB messagingDB = chat.database;
                    MessagingDbCallback callback = new MessagingDbCallback(request);
                    messagingDB.executor.execute(new DialogNotifier(messagingDB, callback, conversationId));
                } else {
                    TwilioNotificationReceiver.downloadSoundAndNotify(applicationContext, null, incoming, soundFile);
                }
            }
        }

        TLKitRemoteMessage tlkitMessage = TLKitRemoteMessage.newInstance(messageIn);
        // Runs whether or not the chat branch fired, and a push without a tlkit entry yields null
        // and is skipped. The cast inside requires the application object to be a BWApplication.
        if (tlkitMessage != null && TLKitRemoteMessage.MessageType.ONDUTY_EVENT == tlkitMessage.getType()) {
            ((BWApplication)getApplicationContext()).refreshDutyStatus(true, true, null);

            String text = data.get("alert");
            // Only the exact value "default" in the sound key enables sound. Any other value, or
            // none, passes a null sound file.
            boolean alertsEnabled = "default".equals(data.get("sound"));
            if (!StringUtils.isEmpty(text)) {
                // A non-empty alert text is shown as a synthetic announcement with a fixed
                // conversation id and a ttl of Long.MAX_VALUE.
                TwilioNotificationReceiver.IncomingMessage message = new TwilioNotificationReceiver.IncomingMessage();
                message.announcement = true;
                message.conversationId = "DefaultChannelSid";
                message.text = text;
                message.ttl = Long.MAX_VALUE;


                TwilioNotificationReceiver.downloadSoundAndNotify(this, "", message, alertsEnabled ? new SoundFiles.SoundFile("", ""): null);
            }
        }
    }

    @Override
    public final void onNewToken(String token) {
        super.onNewToken(token);

        ServiceFactory sf = ServiceFactory.getInstance(getApplicationContext());
        ChatService chatService = (ChatService) sf.getService(26);

        // Asks Firebase for the current token asynchronously, and FcmTokenRegistrar receives it
        // for the chat service once that task completes. The token passed in goes straight to
        // Engine, and TokenUpdateListener logs the outcome.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new FcmTokenRegistrar(chatService));

        Engine.SetPushToken(token, new TokenUpdateListener());
    }
}
