/*
 * Tests the launcher's screens that come before the landing tab. Each test sets a build flag,
 * server data or a notification, signs in through Accounts and starts the app on FromLauncher's
 * device. It then steps through screens with tap, type and waitFor. It checks what was stored, in
 * MivarenPrefs or through the server's API, and which activity ends up on top. The three cases are
 * the vehicle-type form, the fleet's identity fields, and opening a chat conversation from its
 * notification.
 */
package com.talvolia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import com.aware360.iDriveAware.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talvolia.datamodel.BWVehicleType;
import com.talvolia.messaging.twilio.TwilioNotificationReceiver;
import com.talvolia.messaging.ui.activity.ConversationsListActivity;
import com.talvolia.messaging.ui.activity.MessagesListActivity;
import com.twilio.conversations.Conversation;
import com.twilio.conversations.ConversationsClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import app.core.AccountManager;
import app.settings.store.MivarenPrefs;
import backend.BackendStandIn;
import start.Accounts;
import start.Device;
import start.FromLauncher;

/**
 * What the launcher shows before the landing tab on a start: the vehicle type a build asks for
 * (vehicle.type.enable), the identity fields the fleet asks its drivers to fill, and the
 * conversation of a chat notification the user tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest extends FromLauncher {
    /**
     * JUnit makes a new instance for each test method, so each test signs in a new account.
     */
    private final String email = "driver-" + UUID.randomUUID() + "@example.com";

    @Test
    public void aBuildThatAsksForTheVehicleTypeKeepsTheOneChosenOnTheFirstStart() {
        // The flag makes VehicleTypeActivity appear before JobLogsActivity on the first start.
        Device.setMetaData(app, "vehicle.type.enable", true);
        Accounts.signedIn(app, email, "secret1");
        device.grantMonitoringPermissions();
        device.start();
        device.waitFor(VehicleTypeActivity.class);
        // The makes are the engine's, for the device's language.
        assertEquals("Ford", ((Spinner) device.find(R.id.spinner_make)).getSelectedItem());
        // The model is still empty here, so Next must show the form's error and stay on the
        // screen.
        device.tap(R.id.button_next);
        assertTrue(device.describe(), device.describe().contains(app.getString(R.string.form_vehicle_type_error)));

        device.type(R.id.edit_text_model, "Transit");
        ((Spinner) device.find(R.id.spinner_year)).setSelection(2);
        device.tap(R.id.button_next);

        device.waitFor(JobLogsActivity.class);
        // The stored object is read as a JSON tree to check its fields by name. name holds the
        // make, code the model and id the year.
        JsonObject chosen = new Gson().toJsonTree(((MivarenPrefs) MivarenPrefs.getInstance(app))
                .getObject("keyVehicleType", BWVehicleType.class)).getAsJsonObject();
        assertEquals("Ford", chosen.get("name").getAsString());
        assertEquals("Transit", chosen.get("code").getAsString());
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 2, chosen.get("id").getAsInt());
        // The next start does not ask again.
        device.start();
        device.waitFor(JobLogsActivity.class);
    }

    @Test
    public void theFleetsIdentityFieldsAreFilledOnTheFirstStartAndSaved() {
        // Added to the server's data before sign-in, so the fleet asks for these three fields at
        // start.
        JsonArray configs = BackendStandIn.state().identityFieldConfigs;
        // The badge must be 3 to 6 digits. The 12345 typed later fits.
        configs.add(JsonParser.parseString("{\"id\": 7, \"name\": \"Badge number\", \"required\": true,"
                + " \"schema\": {\"type\": \"string\", \"pattern\": \"[0-9]+\", \"minLength\": 3, \"maxLength\": 6}}"));
        configs.add(JsonParser.parseString("{\"id\": 8, \"name\": \"Hired on\", \"required\": false, \"schema\": {\"type\": \"date\"}}"));
        // A text field without a pattern takes any text.
        configs.add(JsonParser.parseString("{\"id\": 9, \"name\": \"Depot\", \"required\": true, \"schema\": {\"type\": \"string\"}}"));
        Accounts.signedIn(app, email, "secret1");
        device.grantMonitoringPermissions();
        device.start();
        device.waitFor(IdentityExtraFieldsActivity.class);
        // The required badge number is empty: nothing is saved.
        device.tap(R.id.button_next);
        assertTrue(device.describe(), device.describe().contains(app.getString(R.string.extra_info_form_error)));
        // Closes the error dialog so the form can be filled.
        device.tapDialogButton(DialogInterface.BUTTON_POSITIVE);

        // find returns the badge number's field. The Depot field has the same view id and is
        // reached through its row label below.
        device.type(R.id.id_edit_text, "12345");
        device.tapText("Hired on");
        ((DatePickerDialog) Device.dialog()).updateDate(2021, Calendar.APRIL, 15);
        device.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(device.describe(), device.describe().contains("Apr 15, 2021"));
        JobScreens.<EditText>inRow(device, "Depot", R.id.id_edit_text).setText("North yard");
        device.tap(R.id.button_next);

        device.waitFor(JobLogsActivity.class);
        // Read from the server with the user's access token, in the order of the configs. The
        // optional date is saved too because it was filled, which makes three results.
        JsonArray saved = Accounts.call(app, "GET", "v1/me/identity-field",
                AccountManager.getInstance(app).accessToken, null).getAsJsonArray("results");
        assertEquals(3, saved.size());
        assertEquals("12345", saved.get(0).getAsJsonObject().get("stringValue").getAsString());
        assertEquals(8, saved.get(1).getAsJsonObject().get("identityFieldConfigId").getAsInt());
        assertEquals("North yard", saved.get(2).getAsJsonObject().get("stringValue").getAsString());
    }

    @Test
    public void aChatNotificationOpensItsConversationOverTheConversations() {
        Accounts.signedIn(app, email, "secret1");
        // The consumer id is the user's identity in the chat.
        String sid = conversationFromAnotherDriver(String.valueOf(AccountManager.getInstance(app).getConsumerId()), "On my way");
        // The chat's push for that message, posted while the app is not in the foreground.
        Map<String, String> push = new HashMap<>();
        push.put("conversation_sid", sid);
        push.put("twi_body", "On my way");
        // Posts the notification as the receiver does for a push. It is found next by the
        // conversation sid as tag and id 0.
        TwilioNotificationReceiver.postNotification(app, sid, new TwilioNotificationReceiver.IncomingMessage(push), null);
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(sid, 0);

        device.grantMonitoringPermissions();
        // Opens the saved intent inside the notification's PendingIntent, as a tap on it would.
        device.open(shadowOf(shown.contentIntent).getSavedIntent());
        device.waitFor(MessagesListActivity.class);
        device.waitFor("the message", () -> device.describe().contains("On my way"));

        // Going back from the messages must land on the conversations list, not leave the app.
        device.top().onBackPressed();
        device.waitFor(ConversationsListActivity.class);
    }

    /** Another driver of the fleet starts a conversation with the user and writes in it. */
    private String conversationFromAnotherDriver(String user, String text) {
        // The peer is a separate account, so the message comes from someone other than the user.
        JsonObject peer = Accounts.register(app, "peer-" + UUID.randomUUID() + "@example.com", "secret1");
        String token = Accounts.call(app, "POST", "v1/twilio/authenticate/user", peer.get("token").getAsString(),
                new JsonObject()).get("sessionToken").getAsString();
        Object[] done = new Object[1];
        // Each step begins only in the previous one's success callback: create the client, create
        // the conversation, add the peer, add the user, then send. done[0] is set only once the
        // message has gone.
        ConversationsClient.create(app, token, ConversationsClient.Properties.newBuilder().createProperties(),
                client -> client.createConversation(null, conversation -> conversation.addParticipantByIdentity(
                        peer.get("id").getAsString(), null, () -> conversation.addParticipantByIdentity(user, null,
                                () -> conversation.sendMessage(com.twilio.conversations.Message.options().withBody(text),
                                        message -> done[0] = conversation)))));
        // The callbacks arrive while device.waitFor runs the app. The conversation is read only
        // after done[0] is set.
        device.waitFor("the other driver's message", () -> done[0] != null);
        return ((Conversation) done[0]).getSid();
    }
}
