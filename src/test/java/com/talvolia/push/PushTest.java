/*
 * Plays Firebase's part by delivering data messages and a new token to FCMMessageService, then
 * checks what the app does with them. For chat pushes that means notifications tagged by
 * conversation sid; for an on-duty event, an alert plus a schedule refresh; for a token, its
 * arrival at both the chat service and the engine. Each test starts with driverAway, whose
 * consumer id becomes the identity a Peer opens a conversation with. push builds a fresh service
 * for every message and lets the device run briefly, so posted work finishes before the test
 * looks.
 */
package com.talvolia.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.Diag;
import com.mivaren.context.LogLstnr;
import com.mivaren.context.FleetManager;
import com.talvolia.activities.JobLogsActivity;
import com.talvolia.datamodel.BWSchedule;
import com.talvolia.messaging.ui.activity.MessagesListActivity;
import com.talvolia.messaging.ui.activity.Peer;
import com.twilio.conversations.Conversation;
import com.twilio.conversations.ChatServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import app.core.AccountManager;
import app.service.OrganizationService;
import app.service.ServiceFactory;
import start.Accounts;
import start.FromLauncher;

/**
 * The pushes that Firebase hands the app's FCMMessageService (as the service's RemoteMessage, made
 * from the data the sender put in): the chat service's for a new message, the engine's on-duty
 * event; and the push token that the app hands on.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends FromLauncher {
    /**
     * Read through Robolectric's shadow, which keeps posted notifications by tag and id.
     */
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    private String me;

    /** A driver of the seed's fleet whose app ran and then went to the background. */
    private void driverAway() {
        Accounts.signedIn(app, "driver-" + UUID.randomUUID() + "@example.com", "secret1");
        // The consumer id as a string is the chat identity here: Peer.startWith adds it as a
        // participant and ChatServer.pushTokensOf looks it up.
        me = String.valueOf(AccountManager.getInstance(app).getConsumerId());
        device.grantMonitoringPermissions();
        device.start();
        device.waitFor(JobLogsActivity.class);
        // After home, no activity of the app is in front when the pushes arrive.
        device.home();
    }

    /** Firebase delivers a data message to the app's messaging service. */
    private void push(Bundle data) {
        // Sender and message id are keys a Firebase data message carries besides its payload; the
        // id is random so each push is distinct.
        data.putString("from", "1234567890");
        data.putString("google.message_id", "0:" + UUID.randomUUID());
        FCMMessageService service = Robolectric.buildService(FCMMessageService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));
        // Runs the device for 300 ms so work the service posts, such as the notification, has run
        // before the caller looks.
        device.runFor(300);
    }

    /** What the chat service pushes for a new message of a conversation. */
    private void chatPush(String conversationSid, String text) {
        Bundle data = new Bundle();
        data.putString("twi_message_type", "twilio.conversations.new_message");
        data.putString("conversation_sid", conversationSid);
        data.putString("twi_body", text);
        push(data);
    }

    private Notification shown(String tag) {
        // Chat notifications are posted with the conversation sid as tag and id 0, so this waits
        // until that pair exists and then reads it again.
        device.waitFor("the notification " + tag, () -> shadowOf(notifications).getNotification(tag, 0) != null);
        return shadowOf(notifications).getNotification(tag, 0);
    }

    @Test
    public void aChatPushPostsTheMessageAndItsTapOpensTheConversation() throws PendingIntent.CanceledException {
        driverAway();
        Peer bea = Peer.signUp(app, device, "Bea");
        Conversation conversation = bea.startWith(device, me);

        chatPush(conversation.getSid(), "Bea Ortega: Gate code is 4411");

        Notification notification = shown(conversation.getSid());
        // The title is the friendly name Peer.signUp set, and number 1 counts the single new
        // message.
        assertEquals("Bea Ortega", String.valueOf(NotificationCompat.getContentTitle(notification)));
        assertEquals("Bea Ortega: Gate code is 4411", String.valueOf(NotificationCompat.getContentText(notification)));
        assertEquals(1, notification.number);
        // Sending the tap's PendingIntent must open the message list on this same conversation,
        // which dialogId shows.
        notification.contentIntent.send();
        MessagesListActivity screen = device.waitFor(MessagesListActivity.class);
        assertEquals(conversation.getSid(), screen.dialogId);
    }

    @Test
    public void aDismissedNotificationStartsAfreshWithTheNextMessage() throws PendingIntent.CanceledException {
        driverAway();
        Peer bea = Peer.signUp(app, device, "Bea");
        Conversation conversation = bea.startWith(device, me);
        chatPush(conversation.getSid(), "Bea Ortega: First");
        chatPush(conversation.getSid(), "Bea Ortega: Second");
        // A second push for the same sid replaces the body with a count of the new messages.
        device.waitFor("both messages", () -> "2 new messages".equals(
                String.valueOf(NotificationCompat.getContentText(shown(conversation.getSid())))));

        // The delete intent is what fires on dismissal. The 200 ms run lets it reset the count
        // before the third push, which must then show on its own.
        shown(conversation.getSid()).deleteIntent.send();
        device.runFor(200);
        chatPush(conversation.getSid(), "Bea Ortega: Third");

        device.waitFor("only the newest", () -> "Bea Ortega: Third".equals(
                String.valueOf(NotificationCompat.getContentText(shown(conversation.getSid())))));
    }

    @Test
    public void anOnDutyPushRefreshesTheDutyTheOfficeSetAndShowsItsAlert() {
        driverAway();
        OrganizationService organizations = (OrganizationService) ServiceFactory.getInstance(app).getService(2);
        // The schedule list fills some time after start-up, and the override needs the
        // organization of its first entry.
        device.waitFor("the driver's schedule", () -> !organizations.getSchedules().isEmpty());
        // The office puts the driver on duty from its console, which the fleet's server then pushes.
        boolean[] set = new boolean[1];
        FleetManager.OverrideSchedule(organizations.getSchedules().get(0).getBwOrganisation().organization(), "ONDUTY", new CompletionListener() {
            @Override
            public void OnSuccess() {
                set[0] = true;
            }

            @Override
            public void OnFail(int code, String message) {
            }
        });
        device.waitFor("the office's change", () -> set[0]);

        Bundle data = new Bundle();
        // The tlkit payload carries the event type as JSON; alert is the text the notification
        // shows, under the tag DefaultChannelSid.
        data.putString("tlkit", "{\"type\":\"ONDUTY_EVENT\"}");
        data.putString("alert", "You are on duty now");
        data.putString("sound", "default");
        push(data);

        // The push alone must make the app fetch the schedule again, so its state turns to forced
        // on duty as the office set it.
        device.waitFor("the duty from the fleet", () -> organizations.getSchedules().get(0).getState()
                == BWSchedule.ScheduleStateEnum.SCHEDULE_STATE_FORCE_ON_DUTY);
        assertEquals("You are on duty now", String.valueOf(NotificationCompat.getContentText(shown("DefaultChannelSid"))));
    }

    @Test
    public void thePushTokenReachesTheChatServiceAndTheEngine() {
        driverAway();
        // The token Firebase reports for this install. The first wait checks that the app
        // registered it with the chat service while starting.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        device.waitFor("the token at the chat service", () -> ChatServer.pushTokensOf(me).contains(token));
        // Copy-on-write because the engine may log from its own thread while the wait reads the
        // list.
        List<String> engineLog = new CopyOnWriteArrayList<>();
        LogLstnr listener = (level, tag, message) -> engineLog.add(message);
        Diag.RegisterListener(listener);
        try {
            // Firebase hands the messaging service a new token.
            Robolectric.buildService(FCMMessageService.class).create().get().onNewToken(token);
            device.waitFor("the engine to take it", () -> engineLog.contains("Updated push token on ContextKit"));
        } finally {
            // Unregistered in finally, so the listener does not outlive this test even when the
            // wait fails.
            Diag.UnregisterListener(listener);
        }
    }
}
