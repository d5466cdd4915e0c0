/*
 * Drives the app under Robolectric from the launcher with a newly signed-in driver in each test,
 * and checks its chat screens against the other side: a Peer signed up on the same device starts
 * conversations and sends messages, and ChatServer posts announcements. The helpers share the
 * test's device: openMessages starts the app and opens the Messages tab, openConversation then
 * taps a row by its text, attach picks an entry of the attachment dialog, and tapMessage scrolls
 * the message list until a row of a given holder class is bound and taps it. Results are checked
 * in the app's screens, in the peer's copy through messagesOf, and in the intents collected in
 * device.toOtherApps or started through the shadows.
 */
package com.talvolia.messaging.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.aware360.iDriveAware.R;
import com.stfalcon.chatkit.messages.MessageInput;
import com.talvolia.activities.FleetsActivity;
import com.talvolia.activities.JobLogsActivity;
import com.talvolia.messaging.ui.viewHolder.MessageFilesViewHolder;
import com.talvolia.messaging.ui.viewHolder.MessageLinkViewHolder;
import com.talvolia.messaging.ui.viewHolder.MessageLocationViewHolder;
import com.talvolia.messaging.ui.viewHolder.MessageMediaImageViewHolder;
import com.twilio.conversations.Attributes;
import com.twilio.conversations.Conversation;
import com.twilio.conversations.Message;
import com.twilio.conversations.ChatServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

import app.core.AccountManager;
import start.Accounts;
import start.Device;
import start.FromLauncher;

/**
 * The chat and announcement jobs of a driver of the seed's fleet (its client config shows chat),
 * from the Messages tab, with another user (Peer) on another phone and the fleet's office
 * (ChatServer) on the chat service's side.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends FromLauncher {
    /** A driver signed in on this phone; their chat identity. */
    private String driver() {
        // A random address makes each test sign up a new account, and the consumer id read right
        // after sign-in is the identity the peer starts conversations with.
        Accounts.signedIn(app, "driver-" + UUID.randomUUID() + "@example.com", "secret1");
        return String.valueOf(AccountManager.getInstance(app).getConsumerId());
    }

    private void openMessages() {
        // Permissions are granted before start, and waiting for JobLogsActivity makes sure the
        // home screen is up before the Messages tab is tapped.
        device.grantMonitoringPermissions();
        device.start();
        device.waitFor(JobLogsActivity.class);
        device.tap(R.id.layout_messages);
        device.waitFor(ConversationsListActivity.class);
    }

    /** Opens the conversation from the Messages tab, as a tap on its row does. */
    private void openConversation(String name) {
        openMessages();
        device.tapText(name);
        device.waitFor(MessagesListActivity.class);
    }

    /** The messages of the conversation, as its other member's client reads them. */
    private List<Message> messagesOf(Conversation conversation) {
        Object[] read = new Object[1];
        // getLastMessages answers through a callback, so read[0] stays null until the result
        // arrives and waitFor polls for it; 50 is more than any test here sends.
        conversation.getLastMessages(50, result -> read[0] = result);
        device.waitFor("the messages", () -> read[0] != null);
        @SuppressWarnings("unchecked")
        List<Message> messages = (List<Message>) read[0];
        return messages;
    }

    /** Picks one of the attachment choices of the conversation screen. */
    private void attach(int choice) {
        // choice is the row index in the attachment dialog: 1 is used for the gallery and 2 for
        // the current location.
        device.tap(R.id.attachmentButton);
        ((AlertDialog) Device.dialog()).getListView().performItemClick(null, choice, choice);
    }

    /** Taps the message row shown by a holder of the given kind, once it shows, scrolling it into view. */
    private RecyclerView.ViewHolder tapMessage(Class<?> holder) {
        RecyclerView list = device.find(R.id.messagesList);
        RecyclerView.ViewHolder[] found = new RecyclerView.ViewHolder[1];
        // Rows that are not laid out have no holder, so each poll scrolls to every position in
        // turn and steps the device so the row gets bound before it is checked; the first match
        // wins.
        device.waitFor("a " + holder.getSimpleName() + " row", () -> {
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                device.step();
                RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
                if (holder.isInstance(row)) {
                    found[0] = row;
                    return true;
                }
            }
            return false;
        });
        // Stepping after the click lets the click's work, such as starting another app, run before
        // the caller makes its checks.
        found[0].itemView.performClick();
        device.step();
        return found[0];
    }

    private static Attributes attributes(JSONObject json) {
        return new Attributes(json);
    }

    @Test
    public void theMessagesTabListsEachConversationWithItsNewestMessageAndUnreadCount() {
        String me = driver();
        Peer bea = Peer.signUp(app, device, "Bea");
        Conversation conversation = bea.startWith(device, me);
        Peer.send(device, conversation, "Loading dock 4 is free");

        openMessages();
        device.waitForText("Loading dock 4 is free");

        assertTrue(device.describe(), device.describe().contains("Bea Ortega"));
        // The peer sent one message that has not been read yet, so the bubble shows 1.
        assertEquals("1", ((TextView) device.find(R.id.dialogUnreadBubble)).getText().toString());
    }

    @Test
    public void withoutConversationsTheLinkOfTheEmptyListOpensTheFleets() {
        driver();
        openMessages();
        TextView noFleet = device.find(R.id.text_view_no_team);

        // The empty list's text must carry exactly one clickable span, and clicking it has to lead
        // to FleetsActivity.
        ClickableSpan[] links = ((Spanned) noFleet.getText()).getSpans(0, noFleet.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(noFleet);
        device.waitFor(FleetsActivity.class);
    }

    @Test
    public void aDriverStartsAConversationWithAContactWhoThenHasIt() {
        driver();
        Peer bea = Peer.signUp(app, device, "Bea");
        openMessages();
        device.tap(R.id.header_right_button_frame);
        device.waitFor(ConversationCreatorActivity.class);

        device.tapText("Bea Ortega");
        device.waitForText(app.getString(R.string.New_conv_with));
        device.tap(R.id.button_start);

        device.waitFor(MessagesListActivity.class);
        // The peer's own client must see the new conversation, with both members in it.
        device.waitFor("Bea's copy", () -> bea.client.getMyConversations().size() == 1);
        assertEquals(2, bea.client.getMyConversations().get(0).getParticipantsList().size());
        // Starting it again opens the same conversation instead of a second one.
        device.top().onBackPressed();
        device.waitFor(ConversationsListActivity.class);
        device.tap(R.id.header_right_button_frame);
        device.tapText("Bea Ortega");
        device.tap(R.id.button_start);
        device.waitFor(MessagesListActivity.class);
        // The second start must reopen the same conversation (same sid) rather than create another
        // one, so the peer still has exactly one.
        assertEquals(bea.client.getMyConversations().get(0).getSid(), ((MessagesListActivity) device.top()).dialogId);
        assertEquals(1, bea.client.getMyConversations().size());
    }

    @Test
    public void aDriverReadsAConversationAndAnswersIt() {
        String me = driver();
        Peer bea = Peer.signUp(app, device, "Bea");
        Conversation conversation = bea.startWith(device, me);
        Peer.send(device, conversation, "Can you take the 3 pm pickup?");
        openConversation("Bea Ortega");
        device.waitForText("Can you take the 3 pm pickup?");
        // Bea types: the info bar names her with the typing icon, instead of only as online.
        conversation.typing();
        TextView info = device.find(R.id.tv_info);
        // While the peer is typing, the info bar has a left drawable and shows the peer's name.
        device.waitFor("Bea typing", () -> info.getCompoundDrawables()[0] != null && "Bea Ortega".contentEquals(info.getText()));

        MessageInput input = device.find(R.id.input);
        input.getInputEditText().setText("Yes, on my way");
        input.getButton().performClick();

        device.waitForText("Yes, on my way");
        // The answer reaches the peer as the second message, after the peer's own question.
        device.waitFor("Bea to get the answer", () -> messagesOf(conversation).size() == 2);
        assertEquals("Yes, on my way", messagesOf(conversation).get(1).getMessageBody());
        // Read here, Bea's message no longer counts as unread in the list.
        device.top().onBackPressed();
        device.waitFor(ConversationsListActivity.class);
        device.waitForText("Yes, on my way");
        // Once the conversation has been read on this screen, the list hides its unread bubble.
        assertTrue(device.describe(), !device.top().findViewById(R.id.dialogUnreadBubble).isShown());
    }

    @Test
    public void aPhotoChosenFromTheGalleryIsSentAsAPicture() throws IOException {
        String me = driver();
        Peer bea = Peer.signUp(app, device, "Bea");
        Conversation conversation = bea.startWith(device, me);
        openConversation("Bea Ortega");
        File photo = new File(app.getCacheDir(), "dock.png");
        // A 64 by 48 PNG is written to the cache; the peer is nevertheless expected to receive
        // image/jpeg.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        attach(1);
        // The gallery the chooser opens hands back the photo picked in it.
        Activity screen = device.top();
        // Peeking leaves the chooser intent queued, and receiveResult then hands the screen the
        // photo's file URI as if the gallery had returned it.
        Intent chooser = shadowOf(screen).peekNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        device.step();
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        device.waitFor("Bea to get the picture", () -> messagesOf(conversation).size() == 1);
        Message picture = messagesOf(conversation).get(0);
        assertTrue(picture.hasMedia());
        assertEquals("image/jpeg", picture.getMediaType());
        tapMessage(MessageMediaImageViewHolder.class);
    }

    @Test
    public void theDriverSharesTheirLocation() throws JSONException {
        String me = driver();
        Peer bea = Peer.signUp(app, device, "Bea");
        Conversation conversation = bea.startWith(device, me);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(47.6062);
        fix.setLongitude(-122.3321);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        // The simulated GPS fix is what the location attachment reads, so its coordinates should
        // come back in the message's "data".
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(fix);
        openConversation("Bea Ortega");

        attach(2);

        device.waitFor("Bea to get the place", () -> messagesOf(conversation).size() == 1);
        JSONObject place = messagesOf(conversation).get(0).getAttributes().getJSONObject();
        assertEquals("location", place.getString("type"));
        assertEquals(47.6062, place.getJSONObject("data").getDouble("lat"), 1e-6);
        assertEquals(-122.3321, place.getJSONObject("data").getDouble("lng"), 1e-6);
        device.waitForText(app.getString(R.string.sent_you_position));
    }

    @Test
    public void aLinkAPlaceAFileAndAPictureOpenWhereTheyBelong() throws JSONException {
        String me = driver();
        Peer bea = Peer.signUp(app, device, "Bea");
        Conversation conversation = bea.startWith(device, me);
        // The peer sends four messages, each with one shape the app renders differently: a link
        // URL, a "location" type with lat and lng, a "files" array, and a JPEG attachment.
        conversation.sendMessage(com.twilio.conversations.Message.options().withBody("Your route").withAttributes(attributes(
                new JSONObject().put("link", new JSONObject().put("url", "https://maps.example.com/route/7")))), sent -> { });
        conversation.sendMessage(com.twilio.conversations.Message.options().withBody("Meet here").withAttributes(attributes(
                new JSONObject().put("type", "location").put("data", new JSONObject().put("lat", 45.5).put("lng", -122.6)))), sent -> { });
        conversation.sendMessage(com.twilio.conversations.Message.options().withBody("The manifest").withAttributes(attributes(
                new JSONObject().put("files", new JSONArray().put(new JSONObject().put("url", "https://files.example.com/manifest.pdf")
                        .put("title", "Manifest").put("contentType", "application/pdf"))))), sent -> { });
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        conversation.sendMessage(com.twilio.conversations.Message.options().withMedia(new ByteArrayInputStream(jpeg.toByteArray()), "image/jpeg")
                .withMediaFileName("dock.jpg"), sent -> { });
        device.waitFor("Bea's messages", () -> messagesOf(conversation).size() == 4);
        openConversation("Bea Ortega");
        // Four messages of one day: four rows and the day's header.
        device.waitFor("the messages", () -> ((RecyclerView) device.find(R.id.messagesList)).getAdapter().getItemCount() == 5);

        tapMessage(MessageLinkViewHolder.class);
        // toOtherApps grows in tap order: the link, then the place as a geo URI, then the file's
        // URL.
        assertEquals("https://maps.example.com/route/7", device.toOtherApps.get(0).getDataString());
        tapMessage(MessageLocationViewHolder.class);
        assertEquals("geo:45.5,-122.6?q=45.5,-122.6", device.toOtherApps.get(1).getDataString());
        RecyclerView.ViewHolder files = tapMessage(MessageFilesViewHolder.class);
        RecyclerView strip = files.itemView.findViewById(R.id.files_recycler_view);
        strip.getChildAt(0).findViewById(R.id.preview_image_view).performClick();
        device.step();
        assertEquals("https://files.example.com/manifest.pdf", device.toOtherApps.get(2).getDataString());
        // The picture is fetched into the media cache, and a viewer gets it from the app's files.
        device.waitFor("the picture's viewer", () -> {
            tapMessage(MessageMediaImageViewHolder.class);
            return device.toOtherApps.size() == 4;
        });
        Intent viewer = device.toOtherApps.get(3);
        assertEquals("image/jpeg", viewer.getType());
        // A non-null type means the viewer's URI resolves through a content provider of the app.
        assertNotNull(app.getContentResolver().getType(viewer.getData()));
    }

    @Test
    public void deletingAConversationLeavesItAndClosesTheScreen() {
        String me = driver();
        Peer bea = Peer.signUp(app, device, "Bea");
        Conversation conversation = bea.startWith(device, me);
        Peer.send(device, conversation, "Shift swap?");
        openConversation("Bea Ortega");

        device.tap(R.id.header_right_button_frame);
        // The positive button confirms leaving, which closes the conversation screen.
        device.tapDialogButton(DialogInterface.BUTTON_POSITIVE);

        device.waitFor(ConversationsListActivity.class);
        device.waitForText(app.getString(R.string.no_conversations));
        // On the peer's side the conversation is left with only the peer as a member.
        device.waitFor("Bea to see the driver leave", () -> conversation.getParticipantsList().size() == 1);
    }

    @Test
    public void afterALogoutByLinkTheNextDriverReadsOnlyTheirOwnConversations() {
        String first = driver();
        Peer bea = Peer.signUp(app, device, "Bea");
        Peer.send(device, bea.startWith(device, first), "For the first driver");
        openMessages();
        device.waitForText("For the first driver");

        // Another app logs this driver out and signs another identity in, in the same process.
        for (String link : new String[]{"logout", "login?identity=ext-" + UUID.randomUUID() + "&checkPermissions=false"}) {
            Activity linked = device.open(new Intent(Intent.ACTION_VIEW, Uri.parse("app://app.deep.link/" + link)));
            device.waitFor("the link's result", linked::isFinishing);
        }
        // After the login link the account holds the new identity, which is the one the peer now
        // messages.
        String next = String.valueOf(AccountManager.getInstance(app).getConsumerId());
        Peer.send(device, bea.startWith(device, next), "For the next driver");
        openMessages();

        device.waitForText("For the next driver");
        // Nothing of the first driver's conversation may still show for the next driver.
        assertFalse(device.describe().contains("For the first driver"));
    }

    @Test
    public void theOfficesAnnouncementsShowUnderNewsAndAlerts() {
        String me = driver();
        // The announcement is posted before the app starts, so it has to be there on the first
        // load of the list.
        ChatServer.announce(me, "Depot closed Friday");
        openMessages();
        device.waitForText("Depot closed Friday");

        device.tapText(app.getString(R.string.NewsAndAlerts));
        device.waitFor(AnnouncementsListActivity.class);
        device.waitForText("Depot closed Friday");
        ChatServer.announce(me, "New fuel card policy");
        device.waitForText("New fuel card policy");
        // Announcements are read-only: the screen has no input.
        assertEquals(0, device.top().findViewById(R.id.input).getHeight());
    }

    @Test
    public void aFleetWithoutChatShowsItsAnnouncementsOnTheMessagesTab() {
        // The office enrols drivers of its own domain in its fleet, which shows announcements only.
        Accounts.signedIn(app, "driver-" + UUID.randomUUID() + "@harbor.example", "secret1");
        ChatServer.announce(String.valueOf(AccountManager.getInstance(app).getConsumerId()), "Berth 9 reopens at noon");
        device.grantMonitoringPermissions();
        device.start();
        // Instead of waiting for one activity class, this polls until the top screen shows the
        // Messages tab.
        device.waitFor("the landing tab", () -> device.top() != null && device.top().findViewById(R.id.layout_messages) != null
                && device.top().findViewById(R.id.layout_messages).isShown());

        device.tap(R.id.layout_messages);

        device.waitFor(AnnouncementsListActivity.class);
        device.waitForText("Berth 9 reopens at noon");
        // The Messages tab stays selected while this fleet's announcements are shown.
        assertTrue(device.find(R.id.layout_messages).isSelected());
    }
}
