/*
 * Runs two signed-in chat users, ann and bea, against BackendStandIn and checks that what one does
 * reaches the other's Room messaging database. setUp writes a device id, sets up a Firebase app
 * and starts the backend. It then registers and logs in each user, builds a ChatService by hand
 * and waits for that service's chat client. tearDown shuts down both clients and stops the
 * backend. Every read goes through the database's own executor, and every wait polls through
 * Services.await until the expected value appears.
 */
package app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import androidx.room.Room;

import app.api.ApiError;
import app.api.TaskCallback;
import app.dialog.Dialog2;

import backend.BackendStandIn;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.talvolia.datamodel.Authentication;
import com.talvolia.messaging.db.MessagingDB;
import com.talvolia.network.api.TlNetworkClient;
import com.talvolia.network.tl.body.LoginRequest;
import com.talvolia.network.tl.body.RegisterRequest;
import com.twilio.conversations.Conversation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Chat between two users of the backend stand-in, each with the chat service wired as
 * ServiceFactory wires it: the token the backend issues starts the chat client, and what one user
 * does reaches the other's messaging database through the chat service's listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatServiceTest {
    private Application context;
    private ChatService ann;
    private ChatService bea;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // A fixed android_id is written to secure settings before either user signs in.
        Settings.Secure.putString(context.getContentResolver(), "android_id", "0123456789abcdef");
        // initializeApp is skipped when an app already exists, as it does after an earlier test in
        // the same run.
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context, new FirebaseOptions.Builder()
                    .setApplicationId("1:1:android:1").setApiKey("stand-in").setProjectId("stand-in").build());
        }
        BackendStandIn.start(context);
        ann = signedIn("ann", "Ann", "Lee");
        bea = signedIn("bea", "Bea", "Moss");
    }

    @After
    public void tearDown() {
        for (ChatService chat : new ChatService[]{ann, bea}) {
            // Either service can be null if setUp failed partway through, and its client can be
            // null if the client never started.
            if (chat != null && chat.client != null) {
                chat.client.shutdown();
            }
        }
        BackendStandIn.stop();
    }

    /**
     * Turns an async TaskCallback into a blocking call: both outcomes count the latch down, but
     * only success stores a value, so await returns null after an error.
     */
    private static final class Answer<T> implements TaskCallback<T> {
        final CountDownLatch done = new CountDownLatch(1);
        T value;

        @Override
        public void onSuccess(T result) {
            value = result;
            done.countDown();
        }

        @Override
        public void onError(ApiError error) {
            done.countDown();
        }

        T await() throws InterruptedException {
            // If neither callback fires, the test fails after 10 seconds instead of hanging.
            assertTrue("no answer", done.await(10, TimeUnit.SECONDS));
            return value;
        }
    }

    /** A registered, signed-in user whose chat service has started its client. */
    private ChatService signedIn(String username, String first, String last) throws Exception {
        AuthService auth = new AuthService();
        auth.session = new app.core.AccountManager(context);
        // Both fields hold one client, built with a callback back into this auth service.
        auth.networkClient = auth.apiClient = new TlNetworkClient(context, new AuthClientCallback(auth));
        RegisterRequest register = RegisterRequest.withUsername(username, "secret1!", "en");
        register.setFirstName(first);
        register.setLastName(last);
        Answer<Authentication> registered = new Answer<>();
        auth.networkClient.register(register, registered);
        // Registration must finish before login; only its completion matters, not its result.
        registered.await();
        Answer<Authentication> login = new Answer<>();
        auth.networkClient.login(new LoginRequest(username, "secret1!"), login);
        Authentication authentication = login.await();
        // The session is filled with the login's id and token before the chat service is built on
        // it.
        auth.session.setUsername(username);
        auth.session.setConsumerId(authentication.getId());
        auth.session.setAccessToken(authentication.getToken());
        auth.session.firstName = first;
        auth.session.lastName = last;

        ChatService chat = new ChatService();
        chat.context = context;
        chat.serviceContainer = auth;
        chat.profile = auth.session;
        // Each user gets a separate in-memory database, so anything in bea's can only have arrived
        // through her chat service.
        chat.database = Room.inMemoryDatabaseBuilder(context, MessagingDB.class).build();
        chat.typingUsers = new HashMap<>();
        chat.progressStates = new HashMap<>();
        chat.mediaStates = new HashMap<>();
        // The chat identity is the consumer id as a string, the same value the participant set
        // uses when a conversation is created.
        chat.identity = String.valueOf(auth.session.getConsumerId());
        // The token is fetched asynchronously and the client exists only after the handler has
        // run, so the wait below is needed.
        chat.fetchToken(new ChatTokenLoginHandler(chat, context));
        Services.await(() -> chat.client != null, true);
        return chat;
    }

    private static <T> T read(ChatService chat, java.util.concurrent.Callable<T> query) throws Exception {
        // Runs the query on the database's executor and blocks for the result; an exception thrown
        // by the query comes back from get wrapped in an ExecutionException.
        return chat.database.executor.submit(query).get();
    }

    /** Ann starts a conversation with Bea as the creator screen does; its sid once it is ready. */
    private String conversation() {
        // A one-element array lets the anonymous counter set the sid that this method waits on.
        final String[] sid = new String[1];
        ChatService.PendingCounter counter = new ChatService.PendingCounter() {
            @Override
            public void onAllFailed() {
            }

            @Override
            public void onAllSucceeded(String created) {
                sid[0] = created;
            }
        };
        // The participant set holds both identities, and onAllSucceeded delivers the new
        // conversation's sid; onAllFailed does nothing, so on failure sid stays null and the wait
        // below does not succeed.
        ann.client.createConversation(null, new AddParticipantsListener(counter, new HashSet<>(Arrays.asList(ann.identity, bea.identity))));
        Services.await(() -> sid[0] != null, true);
        return sid[0];
    }

    @Test
    public void aMessageAnnSendsReachesBeasConversationUnread() throws Exception {
        String sid = conversation();
        // Bea's database must hold the conversation before Ann sends, so the message lands on a
        // dialog that already exists.
        Services.await(() -> read(bea, () -> bea.database.getDialogDao().findById(sid)) != null, true);

        ann.findConversation(sid).sendMessage(com.twilio.conversations.Message.options().withBody("Hello Bea"), new MessageCallbackAdapter(null));

        // Waits until bea's unread count is exactly 1, for the one message sent.
        Services.await(() -> read(bea, () -> bea.database.getDialogDao().findById(sid).unreadCount), 1);
        Dialog2 dialog = read(bea, () -> bea.database.getDialogDao().findById(sid));
        assertEquals("Hello Bea", read(bea, () -> bea.database.getUserDao().getLastMessageText(sid)));
        assertTrue(dialog.lastMessageDate > 0);
        // Ann's name reached Bea through the chat users.
        assertEquals("Ann Lee", read(bea, () -> bea.database.getDialogSummaryDao().getUserById(ann.identity).getDisplayName()));
        // Ann's own message is not unread for her (her database's single thread has saved it).
        Services.await(() -> read(ann, () -> ann.database.getUserDao().getLastMessageText(sid)), "Hello Bea");
        // The wait above for Ann's last message text ensures her copy is saved before her unread
        // count is read as 0.
        assertEquals(0, (int) read(ann, () -> ann.database.getDialogDao().findById(sid).unreadCount));
    }

    @Test
    public void leavingRemovesTheConversationAndASendAfterwardsFails() throws Exception {
        String sid = conversation();
        Services.await(() -> read(bea, () -> bea.database.getDialogDao().findById(sid)) != null, true);
        // Bea's Conversation object is kept so that a send can be tried on it after she has left.
        Conversation beas = bea.findConversation(sid);
        assertNotNull(beas);

        // As the conversation screen's delete does (Bea did not create it, so she leaves it).
        bea.client.getConversation(sid, new LeaveConversationListener(bea, null));

        // Leaving deletes bea's dialog row, and Ann's participant list drops to 1, which is
        // herself.
        Services.await(() -> read(bea, () -> bea.database.getDialogDao().findById(sid)) == null, true);
        Services.await(() -> read(ann, () -> ann.database.getDialogUserDao().getDialogUsers(sid).size()), 1);
        assertNull(bea.findConversation(sid));

        final boolean[] failed = new boolean[1];
        // Sent on the stale object; only the failure callback records anything, and onSuccess does
        // nothing.
        beas.sendMessage(com.twilio.conversations.Message.options().withBody("Still there?"), new MessageCallbackAdapter(new ChatService.ResultCallback() {
            @Override
            public void onFailure() {
                failed[0] = true;
            }

            @Override
            public void onSuccess() {
            }
        }));
        Services.await(() -> failed[0], true);
        // The failed send never reached Ann's database, so the conversation has no last message
        // text.
        assertNull(read(ann, () -> ann.database.getUserDao().getLastMessageText(sid)));
    }
}
