/*
 * Connects the Twilio Conversations client to the local MessagingDB. Client and conversation
 * callbacks become database tasks that run on database.executor. Typing, media and
 * download-progress state are handed out as LiveData, held in maps keyed by sid. start queues
 * StateListeners, and only the first queued call runs startInternal, which checks credentials and
 * visibility settings, sets identity and fetches a token. stop notifies and clears those
 * listeners, then either unregisters FCM or tears the client down. start, stop, the delayed
 * shutdown and token results all run through mainHandler on the main looper.
 */
package app.service;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.auth.TokenStore;
import app.dialog.AddDialogUserTask;
import app.dialog.CloseDatabaseTask;
import app.dialog.DeleteDialogTask;
import app.dialog.Dialog2;
import app.dialog.DialogUserDeleteTask;
import app.dialog.DialogUserEntity;
import app.dialog.EnsureContactTask;
import app.dialog.FilesPayload;
import app.dialog.IncrementUnreadCountTask;
import app.dialog.LocationPayload;
import app.dialog.MediaAttachment;
import app.dialog.Message2;
import app.dialog.Participant2;
import app.dialog.PruneDialogsTask;
import app.dialog.ResetUnreadCountTask;
import app.dialog.SaveMessagesTask;
import app.dialog.SaveUserTask;
import app.dialog.UpsertDialogTask;
import link.LinkEntity;
import app.media.CacheEntry;
import app.media.DownloadProgress;
import app.media.MediaCache;
import app.api.ApiError;
import app.api.TaskCallback;
import app.core.AccountManager;
import app.startup2.StartupStep;
import app.util.StringUtils;

import com.talvolia.messaging.db.MessagingDB;
import com.talvolia.messaging.twilio.TwilioNotificationReceiver;
import com.talvolia.messaging.twilio.TwilioToken;
import com.talvolia.network.tl.body.TwilioTokenRequest;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mivaren.context.Diag;
import com.twilio.conversations.Attributes;
import com.twilio.conversations.CallbackListener;
import com.twilio.conversations.Conversation;
import com.twilio.conversations.ConversationListener;
import com.twilio.conversations.ConversationsClient;
import com.twilio.conversations.ConversationsClientListener;
import com.twilio.conversations.ErrorInfo;
import com.twilio.conversations.Message;
import com.twilio.conversations.Participant;
import com.twilio.conversations.User;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class ChatService implements JobStore, ConversationsClientListener, ConversationListener, StartupStep {

    private static final String TAG = "ChatService";
    /**
     * Joined to identity to form the announcement conversation's unique name; for identity "42"
     * that is "42:announcementChannel".
     */
    private static final String ANNOUNCEMENTS_CHANNEL = "announcementChannel";
    /**
     * Boolean key in participant and user attributes that marks a bot.
     */
    private static final String PROPERTY_BOT = "bot";
    /**
     * Cached access token; set to null on expiry or logout so that fetchToken asks the server
     * again.
     */
    public String token;
    /**
     * Decimal string of the profile's consumer id, set in startInternal. It is compared with
     * participant identities to spot the current user's messages, membership and conversations.
     */
    public String identity;
    /**
     * Non-null while the service runs: start then reports success at once, and stop(false) shuts
     * the client down and sets this back to null.
     */
    public ConversationsClient client;
    public final ConversationsClient.Properties clientProperties = ConversationsClient.Properties.newBuilder().createProperties();
    /**
     * Callers waiting for start, touched only inside main-handler runnables. The first one added
     * triggers startInternal, and stop tells each non-null one false and then clears the list.
     */
    public final ArrayList<StateListener> startListeners = new ArrayList<>();
    public AuthService serviceContainer;
    public app.service.AccountManager connectivity;
    public AccountManager profile;
    public MessagingDB database;
    public MediaCache mediaCache;
    /**
     * Friendly names of participants now typing, per conversation sid; onTypingStarted adds to the
     * list in place and onTypingEnded removes from it.
     */
    public HashMap<String, MutableLiveData<List<String>>> typingUsers;
    /**
     * Download progress per sid, created on demand by getProgressState and kept after
     * resetProgressState.
     */
    public HashMap<String, MutableLiveData<DownloadProgress>> progressStates;
    /**
     * Media state per sid, created on demand by getMediaState and dropped by resetMediaState.
     */
    public HashMap<String, MutableLiveData<DownloadProgress>> mediaStates;
    /** Told once, by DownloadCallback, when a message's media file is in the cache; keyed by message sid. */
    public final HashMap<String, MediaFileListener> mediaListeners = new HashMap<>();
    /** Message sids whose media download has not finished yet. */
    public final HashSet<String> mediaDownloads = new HashSet<>();
    /**
     * Runs start and stop bodies, the delayed shutdown and token results on the main thread, in
     * posting order.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The one queued delayed shutdown, kept so that it can be removed from mainHandler before it
     * fires.
     */
    public Runnable pendingShutdown;

    /**
     * Used by markRead to reach the NotificationManager.
     */
    public Context context;

    /*
     * The app went to the background (StartupStep.onStart, the 1 to 0 transition of started
     * activities): replaces any pending delayed shutdown with a new one in a minute.
     */
    @Override
    public void onStart() {
        // Removing the old runnable first keeps at most one shutdown queued, so backgrounding
        // twice restarts the one-minute timer instead of queuing a second runnable.
        if (pendingShutdown != null) {
            mainHandler.removeCallbacks(pendingShutdown);
            pendingShutdown = null;
        }
        ShutdownRunnable shutdown = new ShutdownRunnable(this);
        pendingShutdown = shutdown;
        mainHandler.postDelayed(shutdown, 60000L);
    }

    /*
     * The app came to the foreground (StartupStep.onAttach): cancels a pending delayed shutdown
     * and starts the service.
     */
    @Override
    public void onAttach(Context context) {
        // Coming back within the minute cancels the shutdown, so the running client is kept.
        if (pendingShutdown != null) {
            mainHandler.removeCallbacks(pendingShutdown);
            pendingShutdown = null;
        }
        // The null listener is still queued by start, so this call alone can trigger
        // startInternal.
        start(context, null);
    }

    /**
     * Turns SDK messages into Message2 rows and skips any with no author. A message without a
     * participant is kept only in the announcement conversation, where it is credited to "system".
     * Each attribute part is parsed in its own try, so a missing or bad part leaves only that
     * field unset and keeps the others.
     */
    public List<Message2> toChatMessages(List<Message> messages) {
        List<Message2> chatMessages = new ArrayList<>();
        for (Message message : messages) {
            Participant participant = message.getParticipant();

            Conversation conf = message.getConversation();
            // With no conversation the unique name is "", which can never match the announcement
            // name because that name always contains ":announcementChannel".
            String conversationUniqueName = conf != null ? conf.getUniqueName() : "";

            // For example, no participant in the announcement conversation gives "system", and no
            // participant anywhere else gives null, so the message is skipped.
            String authorId = participant != null ? participant.getIdentity() : (isAnnouncementChannel(conversationUniqueName) ? "system" : null);
            if (StringUtils.isEmpty(authorId)) {
                continue;
            }

            JSONObject attribute = message.getAttributes().getJSONObject();
            Message2 chat = new Message2(message.getSid(), message.getConversationSid(), authorId, message.getDateCreatedAsDate().getTime(), message.getMessageIndex());

            if (attribute != null) {
                try {
                    // getJSONObject throws when "data" is absent, which leaves both title and
                    // description unset; optString with a null default leaves a missing field
                    // null.
                    JSONObject data = attribute.getJSONObject("data");
                    chat.title = data.optString("title", null);
                    chat.description = data.optString("description", null);
                } catch (JSONException ignored) {
                }

                try {
                    chat.location = LocationPayload.fromJson(attribute);
                } catch (JSONException ignored) {
                }

                try {
                    chat.link = LinkEntity.fromJson(attribute);
                } catch (JSONException ignored) {
                }

                try {
                    chat.files = FilesPayload.fromJson(attribute);
                } catch (JSONException ignored) {
                }
            }

            chat.setText(message.getMessageBody());

            // Only the media metadata is copied here; the file itself is fetched and cached
            // separately and looked up by getMediaFile.
            if (message.hasMedia()) {
                chat.media = new MediaAttachment(
                        message.getMediaSid(),
                        message.getMediaType(),
                        message.getMediaFileName(),
                        message.getMediaSize()
                );
            }

            chatMessages.add(chat);
        }

        return chatMessages;
    }

    /*
     * Load token from server.
     */
    public void fetchToken(final TokenCallback callback) {
        // A cached token is reused while more than five minutes remain. With expiresAt at now + 10
        // min it is returned at once, on the caller's thread. With now + 4 min a new one is
        // fetched, and the result arrives later on the main thread.
        if (token != null) {
            TokenStore store = new TokenStore(token);
            if (store.payload.expiresAt.getTime() > (System.currentTimeMillis() + 5 * 60 * 1000)) { // 5 min margin
                callback.onResult(true, token);
                return;
            }
        }
        // Both outcomes are posted to mainHandler, so the caller's callback runs on the main
        // thread. Success hands the fetched TwilioToken to TokenRunnable.
        TaskCallback tc = new TokenFetchCallback(this, callback) {
            @Override
            public void onSuccess(Object obj) {
                TwilioToken t = (TwilioToken) obj;
                mainHandler.post(new TokenRunnable(this, t));
            }

            @Override
            public void onFailure(ApiError error) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(false, null);
                        }
                    }
                });
            }
        };
        serviceContainer.networkClient.fetchTwilioToken(new TwilioTokenRequest(), tc);
    }


    /**
     * Returns the cached file for a sid, or null when there is no cache or no entry. It does not
     * check that the file exists on disk.
     */
    public File getMediaFile(String sid) {
        if (mediaCache == null) return null;
        CacheEntry entry = mediaCache.get(sid);
        if (entry == null) return null;

        // Меняет поле обращения, только если прошла минута.
        long ts = System.currentTimeMillis();
        // For example, an access 30 s ago causes no write, while one 90 s ago stores the new time.
        // This caps SharedPreferences writes to one a minute per entry.
        if (ts - entry.accessTime > 60_000) {
            entry.accessTime = ts;
            // The entry is written only if its key is still in prefs, so an entry that has been
            // removed from prefs is not written back.
            if (mediaCache.prefs.contains(entry.key)) {
                mediaCache.prefs.edit().putString(entry.key, entry.toJson()).apply();
            }
        }

        // The path is built by joining strings, so relativePath must supply the separator after
        // the cache directory.
        return new File(mediaCache.dir.getPath() + entry.relativePath());
    }

    /**
     * Linear scan over the client's conversations. Returns null when the client is not running or
     * no sid matches.
     */
    public Conversation findConversation(final String sid) {
        if (client == null) return null;
        List<Conversation> list = client.getMyConversations();
        for (Conversation conversation : list) {
            if (conversation.getSid().equals(sid)) {
                return conversation;
            }
        }
        return null;
    }


    public LiveData<List<Participant2>> getUsers() {
        return database.getDialogSummaryDao().observeOtherUsers();
    }


    public LiveData<Dialog2> getChannels() {
        return database.getDialogDao().observeAnnouncement();
    }


    /**
     * Created on first request and seeded with a fresh DownloadProgress, so observers get an
     * initial value. Later calls return the same instance until resetMediaState removes it.
     */
    public LiveData<DownloadProgress> getMediaState(String sid) {
        if (!mediaStates.containsKey(sid)) {
            MutableLiveData<DownloadProgress> d = new MutableLiveData<>();
            d.setValue(new DownloadProgress(sid));
            mediaStates.put(sid, d);
        }
        return mediaStates.get(sid);
    }


    /**
     * Seeded with a mutable empty ArrayList that the typing callbacks change in place and post
     * again.
     */
    public LiveData<List<String>> getTypingUsers(String sid) {
        if (!this.typingUsers.containsKey(sid)) {
            MutableLiveData<List<String>> d = new MutableLiveData<>();
            d.setValue(new ArrayList<String>());
            typingUsers.put(sid, d);
        }
        return typingUsers.get(sid);
    }


    public LiveData<DownloadProgress> getProgressState(String sid) {
        if (!progressStates.containsKey(sid)) {
            MutableLiveData<DownloadProgress> d = new MutableLiveData<>();
            d.setValue(new DownloadProgress(sid));
            progressStates.put(sid, d);
        }
        return progressStates.get(sid);
    }

    public LiveData<List<Participant2>> getParticipants(String sid) {
        return database.getDialogUserDao().observeDialogUsers(sid);
    }

    /**
     * Marks the current progress as an error with zero bytes, posts it to existing observers, then
     * drops the entry so that the next getMediaState starts fresh. For an unknown sid the entry is
     * created and removed at once.
     */
    public void resetMediaState(String sid) {
        MutableLiveData<DownloadProgress> providedLiveData = (MutableLiveData<DownloadProgress>) getMediaState(sid);
        DownloadProgress progress = providedLiveData.getValue();
        if (progress != null) {
            progress.bytesDone = 0L;
            progress.bytesTotal = 0L;
            progress.state = DownloadProgress.DownloadState._error_;
            providedLiveData.postValue(progress);
        }
        mediaStates.remove(sid);
    }

    /**
     * Same as resetMediaState, but the entry stays in progressStates, so observers keep the same
     * LiveData.
     */
    public void resetProgressState(String sid) {
        MutableLiveData<DownloadProgress> providedLiveData = (MutableLiveData<DownloadProgress>) getProgressState(sid);
        DownloadProgress progress = providedLiveData.getValue();
        if (progress != null) {
            progress.bytesDone = 0L;
            progress.bytesTotal = 0L;
            progress.state = DownloadProgress.DownloadState._error_;
            providedLiveData.postValue(progress);
        }
    }

    @Override
    public void onClientSynchronization(ConversationsClient.SynchronizationStatus synchronizationStatus) {
        // Only COMPLETED does work. It registers FCM, syncs the user's friendly name, fetches the
        // user record, attaches listeners to every conversation and prunes dialogs that are gone.
        switch (synchronizationStatus) {
            case STARTED:
                break;
            case COMPLETED:
                // Register FCM token
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new FcmTokenRegistrar(this));

                // Update the chat user's friendly name and attributes if they differ from the profile
                if (client != null) {
                    String localFriendlyName = client.getMyUser().getFriendlyName();
                    String profileFriendlyName;
                    // Profile name fields are read under the profile's lock. "Ann" and "Lee" give
                    // "Ann Lee", only "Ann" gives "Ann", and two empty names give fallbackName.
                    synchronized (profile) {
                        String first = StringUtils.nullToDefault(profile.firstName, "");
                        String last = StringUtils.nullToDefault(profile.lastName, "");
                        if (!first.isEmpty() && !last.isEmpty()) {
                            profileFriendlyName = first + " " + last;
                        } else if (first.isEmpty() && last.isEmpty()) {
                            profileFriendlyName = profile.fallbackName;
                        } else {
                            profileFriendlyName = first + last;
                        }
                    }
                    // Attributes are rewritten only when the friendly name differs, so a change to
                    // the username alone is not pushed.
                    if (!localFriendlyName.equals(profileFriendlyName)) {
                        client.getMyUser().setFriendlyName(profileFriendlyName, new ConversationsStatusListener(this));
                        String firstName;
                        synchronized (profile) {
                            firstName = profile.firstName;
                        }
                        String lastName;
                        synchronized (profile) {
                            lastName = profile.lastName;
                        }
                        String username = profile.getUsername();
                        // Only non-empty fields are put, so a blank name is left out instead of
                        // being stored as "".
                        JSONObject attributeObj = new JSONObject();
                        try {
                            if (!StringUtils.isEmpty(firstName)) {
                                attributeObj.put("firstname", firstName);
                            }
                            if (!StringUtils.isEmpty(lastName)) {
                                attributeObj.put("lastname", lastName);
                            }
                            if (!StringUtils.isEmpty(username)) {
                                attributeObj.put("username", username);
                            }
                        } catch (JSONException ignored) {
                        }
                        Attributes attributes = new Attributes(attributeObj);
                        client.getMyUser().setAttributes(attributes, new ErrorStatusListener());
                    }
                }

                serviceContainer.networkClient.fetchTwilioUser(new TwilioUserFetchCallback(this));

                // Cleanup old conversations
                List<Conversation> conversationList = client.getMyConversations();
                // Each conversation gets this service as its listener so that its callbacks
                // arrive. Their sids form the keep set passed to PruneDialogsTask.
                final Set<String> keepSet = new HashSet<>();
                for (Conversation conf : conversationList) {
                    keepSet.add(conf.getSid());
                    conf.addListener(this);
                }
                database.executor.execute(new PruneDialogsTask(database, keepSet));

                break;
            case FAILED:
                break;
        }
    }

    @Override
    public void onConversationAdded(Conversation conversation) {
        // A conversation added after sync needs the listener too, or its sync and message events
        // would be missed.
        conversation.addListener(this);
    }

    @Override
    public void onConversationDeleted(Conversation conversation) {
        // Removes the local dialog and detaches the listener.
        database.executor.execute(new DeleteDialogTask(database, conversation.getSid()));
        conversation.removeListener(this);
    }

    @Override
    public void onConversationUpdated(Conversation conversation, Conversation.UpdateReason updateReason) {
        switch (updateReason) {
            case LAST_MESSAGE:
                break;
            case LAST_READ_MESSAGE_INDEX:
                break;
            case FRIENDLY_NAME:
                break;
            case NOTIFICATION_LEVEL:
                break;
            case UNIQUE_NAME:
                break;
            case ATTRIBUTES:
                break;
            case STATUS:
                break;
        }
    }

    @Override
    public void onMessageAdded(Message message) {
        // Wrapped in a list to reuse toChatMessages. An empty result means the message had no
        // author, so nothing is saved or counted.
        ArrayList<Message> messages = new ArrayList<>();
        messages.add(message);
        List<Message2> chatMessages = toChatMessages(messages);
        if (!chatMessages.isEmpty()) {
            database.executor.execute(new SaveMessagesTask(database, chatMessages));
            // The current user's own messages are not counted as unread.
            Participant author = message.getParticipant();
            // A message with no participant, such as an announcement credited to "system", counts
            // as unread.
            if (author == null || !author.getIdentity().equals(identity)) {
                database.executor.execute(new IncrementUnreadCountTask(database, message.getConversationSid()));
            }
        }
    }

    @Override
    public void onParticipantAdded(Participant participant) {
        // Stores the membership row, then subscribes to the user so that onUserSubscribed saves
        // the user's profile through saveUser.
        String conversationSid = participant.getConversation().getSid();
        DialogUserEntity dialogUser = new DialogUserEntity(conversationSid, participant.getIdentity());
        database.executor.execute(new AddDialogUserTask(database, dialogUser));
        client.getAndSubscribeUser(participant.getIdentity(), null);
    }

    @Override
    public void onParticipantDeleted(Participant participant) {
        String conversationSid = participant.getConversation().getSid();
        // When the current user is removed, the whole dialog is deleted; otherwise only that
        // member's row goes.
        if (participant.getIdentity().equals(identity)) {
            database.executor.execute(new DeleteDialogTask(database, conversationSid));
        } else {
            DialogUserEntity dialogUser = new DialogUserEntity(conversationSid, participant.getIdentity());
            database.executor.execute(new DialogUserDeleteTask(database, dialogUser));
        }
    }

    @Override
    public void onSynchronizationChanged(Conversation conversation) {
        // Only ALL does work. It builds a Dialog2 with an unread count of 0, collects a membership
        // row for each participant, ensures a contact for each, subscribes to every user and sets
        // the notification level. It then upserts the dialog and requests the unread count and the
        // last 20 messages.
        switch(conversation.getSynchronizationStatus()) {
            case NONE:
                break;
            case FAILED:
                break;
            case ALL:
                final String conversationSid = conversation.getSid();
                final boolean isAnnouncement = isAnnouncementChannel(conversation.getUniqueName());

                Participant selfParticipant = null;
                List<DialogUserEntity> dialogUser = new ArrayList<>();
                // The last flag is true when the current user created the conversation.
                final Dialog2 dialog = new Dialog2(conversationSid, conversation.getFriendlyName(), isAnnouncement, 0, conversation.getCreatedBy().equals(identity));
                for (Participant participant : conversation.getParticipantsList()) {
                    if (participant.getIdentity().equals(identity)) {
                        selfParticipant = participant;
                    }

                    dialogUser.add(new DialogUserEntity(conversationSid, participant.getIdentity()));

                    String userIdentity = participant.getIdentity();
                    boolean isOwn = userIdentity.equals(identity);
                    JSONObject attribute = participant.getAttributes().getJSONObject();
                    // && binds tighter than ||, so isBot is true when the attribute's bot flag is
                    // set or the identity is "system". For example, null attributes with identity
                    // "system" give true.
                    boolean isBot = attribute != null && attribute.optBoolean(PROPERTY_BOT, false)
                        || userIdentity.equals("system");
                    Participant2 userEntity = new Participant2(userIdentity, "", false, isOwn, isBot);
                    database.executor.execute(new EnsureContactTask(database, userEntity));
                    client.getAndSubscribeUser(participant.getIdentity(), null);
                }


                // Mute announcement channel
                if (isAnnouncement) {
                    // The announcement conversation also gets a "system" bot contact, because
                    // toChatMessages credits its participant-less messages to "system".
                    conversation.setNotificationLevel(Conversation.NotificationLevel.MUTED, null);
                    Participant2 userEntity = new Participant2("system", "", false, false, true);
                    database.executor.execute(new EnsureContactTask(database, userEntity)); }
                    else {
                    conversation.setNotificationLevel(Conversation.NotificationLevel.DEFAULT, null);
                }

                database.executor.execute(new UpsertDialogTask(database, dialog, dialogUser));

                // When the current user's participant has no last-read index, the total message
                // count is requested instead of the unread count.
                if (selfParticipant != null && selfParticipant.getLastReadMessageIndex() == null) {
                    conversation.getMessagesCount(new ConversationCountUpdater(this, conversationSid));
                } else {
                    conversation.getUnreadMessagesCount(new TwilioUnreadCountCallback(this, conversationSid));
                }
                // The last 20 messages are fetched for this sid.
                conversation.getLastMessages(20, new TwilioConversationsCallback(this, conversationSid));
                break;
        }
    }

    @Override
    public void onTypingStarted(Conversation conversation, Participant participant) {
        // The participant's User is resolved to get a friendly name, and an empty name is not
        // shown. Names are the key, so two typists with the same name show once, and the first one
        // to stop removes the name.
        final String conversationSid = conversation.getSid();
        participant.getAndSubscribeUser(new CallbackListener<User>() {
            @Override
            public void onSuccess(User user) {
                String friendlyName = user.getFriendlyName();
                if (!StringUtils.isEmpty(friendlyName)) {
                    // getTypingUsers creates the entry if it is missing, so a start event always
                    // has a list to add to.
                    MutableLiveData<List<String>> liveData = (MutableLiveData<List<String>>) getTypingUsers(conversationSid);
                    if (liveData != null) {
                        List<String> names = liveData.getValue();
                        if (names != null && !names.contains(friendlyName)) {
                            names.add(friendlyName);
                            liveData.postValue(names);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onTypingEnded(Conversation conversation, Participant participant) {
        final String conversationSid = conversation.getSid();
        participant.getAndSubscribeUser(new CallbackListener<User>() {
            @Override
            public void onSuccess(User user) {
                String friendlyName = user.getFriendlyName();
                // The containsKey check stops an end event for an unseen conversation from
                // creating an entry.
                if (!StringUtils.isEmpty(friendlyName) && typingUsers.containsKey(conversationSid)) {
                    MutableLiveData<List<String>> liveData = typingUsers.get(conversationSid);
                    if (liveData != null) {
                        List<String> names = liveData.getValue();
                        if (names != null && names.contains(friendlyName)) {
                            names.remove(friendlyName);
                            liveData.postValue(names);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onParticipantUpdated(Participant participant, Participant.UpdateReason updateReason) {
    }

    @Override
    public void onMessageUpdated(Message message, Message.UpdateReason updateReason) {
    }

    @Override
    public void onMessageDeleted(Message message) {
    }

    @Override
    public void onConversationSynchronizationChange(Conversation conversation) {
    }

    @Override
    public void onNewMessageNotification(String conversationSid, String messageSid, long messageIndex) {
    }

    @Override
    public void onAddedToConversationNotification(String conversationSid) {
    }

    @Override
    public void onRemovedFromConversationNotification(String conversationSid) {
    }

    @Override
    public void onNotificationSubscribed() {
    }

    @Override
    public void onNotificationFailed(ErrorInfo errorInfo) {
    }

    @Override
    public void onConnectionStateChange(ConversationsClient.ConnectionState connectionState) {
       connectionState.ordinal();
    }

    @Override
    public void onTokenExpired() {
        // Clearing the token first makes fetchToken skip its cache and ask the server.
        token = null;
        fetchToken(new ChatTokenListener(this));
    }

    @Override
    public void onTokenAboutToExpire() {
        // Same as onTokenExpired: the cached token is dropped before the new one is requested.
        token = null;
        fetchToken(new ChatTokenListener(this));
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        errorInfo.toString();
    }

    @Override
    public void onUserUpdated(User user, User.UpdateReason updateReason) {
        switch (updateReason) {
            case FRIENDLY_NAME:
                user.getFriendlyName();
                user.getIdentity();
                break;
            case ATTRIBUTES:
                user.getFriendlyName();
                user.getIdentity();
                break;
            case REACHABILITY_ONLINE:
                user.getFriendlyName();
                user.getIdentity();
                break;
            case REACHABILITY_NOTIFIABLE:
                user.getFriendlyName();
                user.getIdentity();
                break;
        }

        // The user is saved for attribute, friendly-name and online-reachability changes; a
        // REACHABILITY_NOTIFIABLE change alone is not saved.
        if (updateReason == User.UpdateReason.ATTRIBUTES
                || updateReason == User.UpdateReason.FRIENDLY_NAME
                || updateReason == User.UpdateReason.REACHABILITY_ONLINE
        ) {
            // User possibly changed name
            saveUser(user);
        }
    }

    @Override
    public void onUserSubscribed(User user) {
        user.getFriendlyName();
        user.getIdentity();

        // Every newly subscribed user is saved, including those subscribed by onParticipantAdded
        // and onSynchronizationChanged.
        saveUser(user);
    }

    @Override
    public void onUserUnsubscribed(User user) {
        user.getFriendlyName();
        user.getIdentity();
    }

    /*
     * Stops the service, closes local data and forgets identity and token
     */
    public void logout() {
        // stop is posted to the main thread, so it runs after this method returns, while the close
        // task is queued on the database executor and identity and token are cleared at once.
        stop(true);
        database.executor.execute(new CloseDatabaseTask(database));
        identity = null;
        token = null;
    }

    // MARK: Messaging API

    /**
     * Mark conversation as "read"
     */
    public void markRead(String sid) {
        // A found conversation that is not fully synced returns early, which also skips the
        // notification clearing below. When no conversation is found, notifications are still
        // cleared.
        Conversation conf = findConversation(sid);
        if (conf != null) {
            Conversation.SynchronizationStatus syncStatus = conf.getSynchronizationStatus();
            if (syncStatus != Conversation.SynchronizationStatus.ALL) {
                return;
            }

            ReadCallback callback = new ReadCallback();
            conf.setAllMessagesRead(callback);
            // The local unread count is reset next to the SDK call, without waiting for
            // ReadCallback.
            database.executor.execute(new ResetUnreadCountTask(database, sid));

            if (isAnnouncementChannel(conf.getUniqueName())) {
                // Cancel every shown announcement notification; chats keep theirs
                synchronized (TwilioNotificationReceiver.class) {
                    TwilioNotificationReceiver.lock.lock();
                    // Iterates over a copy, because clearConversationNotifications changes the map
                    // being walked.
                    for (String tag : new HashSet<>(TwilioNotificationReceiver.pendingNotifications.keySet())) {
                        ArrayList<TwilioNotificationReceiver.IncomingMessage> pending = TwilioNotificationReceiver.pendingNotifications.get(tag);
                        // The first pending message's announcement flag decides for the whole tag;
                        // empty lists are skipped.
                        if (!pending.isEmpty() && pending.get(0).announcement) {
                            TwilioNotificationReceiver.clearConversationNotifications(tag);
                            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(tag, 0);
                        }
                    }
                    TwilioNotificationReceiver.lock.unlock();
                }
            }
        }

        // This sid's own notifications are cleared, tag sid and id 0, whether or not a
        // conversation was found.
        TwilioNotificationReceiver.clearConversationNotifications(sid);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(sid, 0);
    }

    public void start(final Context context, final StateListener listener) {
        Diag.d(TAG, "start");

        // Posted so that client and startListeners are only read and changed on the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A running client reports true at once and does not queue the listener.
                if (client != null) {
                    if (listener != null) {
                        listener.onStateChanged(true);
                    }
                    return;
                }

                startListeners.add(listener);

                // Only the first queued listener triggers startInternal; later callers just join
                // the list until stop clears it.
                if (startListeners.size() == 1) {
                    startInternal(context);
                }
            }
        });
    }

    public void stop(final boolean unregister) {
        Diag.d(TAG, "stop");

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Every waiting listener is told false and the list is cleared, so the next start
                // triggers startInternal again.
                for (StateListener listener : startListeners) {
                    if (listener != null) {
                        listener.onStateChanged(false);
                    }
                }
                startListeners.clear();

                // With unregister true only the FCM token goes to FcmTokenUnregistrar. Otherwise
                // every listener is detached, the client is shut down and client is set to null,
                // so the next start rebuilds it.
                if (unregister) {
                    FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new FcmTokenUnregistrar(ChatService.this));
                } else {
                    if (client != null) {
                        List<Conversation> conversationList = client.getMyConversations();
                        for (Conversation conversation : conversationList) {
                            conversation.removeListener(ChatService.this);
                        }
                        client.shutdown();
                        client.removeListener(ChatService.this);
                        client = null;
                    }
                }
            }
        });
    }

    /**
     * Loads the token if the user has credentials and chat or announcements are shown;
     * otherwise stops the service.
     */
    private void startInternal(final Context context) {
        Diag.d(TAG, "startInternal");

        boolean credentials = profile.hasCredentials();
        boolean showChat = connectivity.isChatShown(context);
        boolean showAnnouncements = connectivity.isAnnouncementsShown(context);
        // For example, valid credentials with both chat and announcements hidden still lead to
        // stop(true).
        if (!credentials  || (!showChat && !showAnnouncements)) {
            stop(true);
            return;
        }
        // The announcement unique name is built from this value in isAnnouncementChannel.
        this.identity = String.valueOf(profile.getConsumerId());

        fetchToken(new ChatTokenLoginHandler(this, context));
    }

    /**
     * Stores a user's friendly name, online flag and whether it is the current user. A null
     * identity is ignored. Here isBot comes only from the attribute, without the "system" rule
     * used in onSynchronizationChanged.
     */
    public void saveUser(User user) {
        String identity = user.getIdentity();
        if (identity == null) {
            return;
        }
        boolean isMe = identity.equals(this.identity);
        JSONObject attribute = user.getAttributes().getJSONObject();
        boolean isBot = attribute != null && attribute.optBoolean(PROPERTY_BOT, false);
        Participant2 participant = new Participant2(identity, user.getFriendlyName(), user.isOnline(), isMe, isBot);
        database.executor.execute(new SaveUserTask(database, participant));
    }

    /**
     * Exact match only: with identity "42", "42:announcementChannel" matches and
     * "announcementChannel" does not.
     */
    public boolean isAnnouncementChannel(String uniqueName) {
        return uniqueName.equals(identity + ":" + ANNOUNCEMENTS_CHANNEL);
    }

    // Listener interfaces

    public interface Marker {
    }


    /**
     * Receives true when the client is running, and false from stop.
     */
    public interface StateListener {
        void onStateChanged(boolean started);
    }

    /**
     * Receives true with the token, or false with null when the request fails.
     */
    public interface TokenCallback {
        void onResult(boolean success, String receivedToken);
    }

    public interface RefreshListener {
    }

    public interface SyncListener {
    }

    public interface ResultCallback {
        void onFailure();
        void onSuccess();
    }

    /** Hears that a message's media file has been downloaded into the cache. */
    public interface MediaFileListener {
        void onDownloaded(String path);
    }

    /**
     * Shared countdown for a batch of async calls. pendingCount is decremented as each call
     * completes, and failed stays true after any error. ConversationRemover calls exactly one of
     * the two methods when the count reaches zero.
     */
    public abstract static class PendingCounter {
        public int pendingCount = 0;
        public boolean failed = false;

        public abstract void onAllFailed();
        public abstract void onAllSucceeded(String sid);
    }

    /**
     * The result of setAllMessagesRead is ignored; the local count is reset by markRead itself.
     */
    public static final class ReadCallback implements CallbackListener<Long> {
        @Override
        public void onSuccess(Long result) {
        }
    }
}
