/*
 * Turns parsed push payloads into system notifications, one per conversation. An IncomingMessage
 * built from the payload map goes to downloadSoundAndNotify, which makes sure its sound file is
 * present and then calls postNotification. postNotification picks or creates a notification
 * channel, appends the message to the shared pendingNotifications map and rebuilds the
 * conversation's notification from every message stored for it. Dismissing that notification fires
 * a broadcast back to onReceive, which drops the conversation's stored messages so the next one
 * starts a fresh list. Access to the map takes both the class monitor and lock.
 */
package com.talvolia.messaging.twilio;

import androidx.core.app.NotificationCompat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.aware360.iDriveAware.R;
import com.talvolia.activities.LauncherActivity;
import com.talvolia.common.BWApplication;
import com.mivaren.context.Diag;

import app.core.SoundDownloadListener;
import app.core.SoundFiles;
import app.download.DownloadManager;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.locks.ReentrantLock;

public class TwilioNotificationReceiver extends BroadcastReceiver {

    /**
     * Messages currently shown per conversation, keyed by conversation id, where a null id is a
     * valid HashMap key; each posted message that is not a foreground chat message is appended
     * here.
     */
    public static final HashMap<String, ArrayList<IncomingMessage>> pendingNotifications = new HashMap<String, ArrayList<IncomingMessage>>();
    /**
     * Guards pendingNotifications; postNotification and clearConversationNotifications also hold
     * the class monitor while taking it.
     */
    public static final ReentrantLock lock = new ReentrantLock();
    /**
     * Supplies the request codes that keep each PendingIntent created by postNotification
     * distinct.
     */
    public static final Random random = new Random();

    /**
     * One push message reduced to what the notification needs; the no-argument constructor leaves
     * text and conversationId null, announcement false and ttl 0, which never expires.
     */
    public static final class IncomingMessage {
        public String text;
        public String conversationId;
        public boolean announcement;
        public long ttl;
        public IncomingMessage(Map<String, String> payload) {
            int announcementType;
            // A missing or non-numeric announcement value makes parseInt throw and counts as 0, a
            // chat message; only exactly 1 marks an announcement.
            try {
                announcementType = Integer.parseInt(payload.get("announcement"));
            } catch (Exception e) {
                announcementType = 0;
            }
            String soundName = payload.get("twi_sound");

            this.announcement = (announcementType == 1);
            // Announcements show their title and chat messages their body; either is null when its
            // key is absent.
            this.text = payload.get(this.announcement ? "title" : "twi_body");
            // channelSid is used only when conversation_sid is absent.
            if((conversationId = payload.get("conversation_sid")) == null)
                conversationId = payload.get("channelSid");
            // ttl is an absolute time in epoch milliseconds, not a duration; a missing or
            // unparsable value becomes 0, meaning no expiry.
            try {
                ttl = Long.parseLong(payload.get("ttl"));
            } catch (Exception e) {
                ttl = 0;
            }
        }

        public IncomingMessage() {

        }

        /**
         * A ttl of 0 or below never expires; otherwise the message is expired once the clock
         * passes ttl, e.g. ttl 5000 against a current time far above it is expired, while a ttl in
         * the future is not.
         */
        public static boolean isExpired(IncomingMessage notification) {
            if(notification.ttl <= 0)
                return false;
            return (notification.ttl < Calendar.getInstance().getTimeInMillis());
        }
    }

    /**
     * On API 26 and later, makes sure the main announcement channel exists. With isDefaultOnly
     * true it also creates the announcement group, and it deletes a channel found outside that
     * group so it can be recreated inside it. With false, a missing channel is created ungrouped
     * and titled with the group title string. postNotification calls this with false first, and
     * resolveAnnouncementChannel then calls it with true. So on the first announcement the channel
     * is created, deleted and recreated inside the group.
     */
    public static void ensureAnnouncementChannels(Context context,boolean isDefaultOnly) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            String groupId = "announcement-group-id";
            String channelId = "announcement-channel-id";
            NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
            int titleStr = R.string.announcement_notification_group_title;
            if (isDefaultOnly) {
                // A channel from outside the announcement group is recreated inside it
                if (channel != null && !groupId.equals(channel.getGroup()))
                {
                    notificationManager.deleteNotificationChannel(channelId);
                    channel = null;
                }
                // Creating a group with an existing id updates its name instead of failing, so
                // this is safe to run on every call.
                notificationManager.createNotificationChannelGroup(new NotificationChannelGroup(groupId, context.getText(titleStr)));
            }
            if (channel == null) {
                NotificationChannel channelNew = new NotificationChannel(channelId, context.getText(isDefaultOnly?R.string.announcement_notification_channel_title:titleStr),
                        NotificationManager.IMPORTANCE_HIGH);
                channelNew.setShowBadge(true);
                if(isDefaultOnly)
                    channelNew.setGroup(groupId);
                notificationManager.createNotificationChannel(channelNew);
            }
        }
    }

    /**
     * Picks the channel id for an announcement. Expired messages and a null sound use the silent
     * channel, and an empty sound uses the default announcement channel. Any other sound gets its
     * own channel when its file has a share URI. Without one, and below API 26, the default id is
     * returned.
     */
    public static String resolveAnnouncementChannel(Context context, SoundFiles.SoundFile sound, boolean expired) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ensureAnnouncementChannels(context, true);
            if (expired || sound == null) {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                String channelId = "announcement-channel-id-silent";
                NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
                if (channel == null) {
                    NotificationChannel channelNew = new NotificationChannel(channelId, context.getText(R.string.announcement_silent_notification_channel_title),
                            NotificationManager.IMPORTANCE_HIGH);
                    channelNew.setShowBadge(true);
                    // Clearing the channel sound is what makes this channel silent, while posts on
                    // it keep high importance.
                    channelNew.setSound(null, null);
                    channelNew.setGroup("announcement-group-id");
                    notificationManager.createNotificationChannel(channelNew);
                }
                return channelId;
            } else if (sound.isEmpty())
                return "announcement-channel-id";
            else {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // One channel per sound, named after the sound file without its extension
                String name = sound.folder;
                if (name != null && !name.isEmpty()) {
                    int strIndex = name.lastIndexOf(".");
                    if (strIndex >= 0 && strIndex < name.length())
                        name = name.substring(0, strIndex);
                }
                if (name != null && !name.isEmpty()) {
                    name = name.substring(0, 1).toUpperCase() + (name.length() > 1 ? name.substring(1) : "");
                }
                String channelId = "announcement-channel-id-" + name;
                Uri fileUri = sound.getShareUri(context);
                if (fileUri != null) {
                    NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
                    if (channel == null) {
                        // The capitalised name also serves as the user-visible channel title.
                        NotificationChannel channelNew = new NotificationChannel(channelId, name,
                                NotificationManager.IMPORTANCE_HIGH);
                        channelNew.setShowBadge(true);
                        // The channel sound is tagged with alarm usage rather than notification
                        // usage.
                        channelNew.setSound(fileUri, new AudioAttributes.Builder()
                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .setUsage(AudioAttributes.USAGE_ALARM).build());
                        channelNew.setGroup("announcement-group-id");
                        notificationManager.createNotificationChannel(channelNew);
                    }
                    return channelId;
                }
            }
        }
        return "announcement-channel-id";
    }

    /**
     * Makes sure the message's sound file is on the device before posting. A null or empty sound
     * posts at once. A file that already has a share URI goes to the success callback on the
     * calling thread. Otherwise a DownloadManager fetches sound.url into the local file, with a
     * SoundDownloadListener wrapping the callback. On error the message is still posted, with a
     * replacement SoundFile in place of the failed one.
     */
    public static void downloadSoundAndNotify(final Context context, final String sid, final IncomingMessage notification, final SoundFiles.SoundFile sound) {
        if(sound == null || sound.isEmpty()) {
            postNotification(context, sid, notification, sound);
            return;
        }
        SoundFiles.getInstance();
        SoundFiles.Callback soundListener = new SoundFiles.Callback() {
            @Override
            public void onSuccess(SoundFiles.SoundFile downloaded) {
                Diag.v("TwilioNotification", "Sound notification downloaded: "+sound.folder);
                postNotification(context, sid, notification, downloaded);
            }

            @Override
            public void onError(String errorMessage) {
                Diag.v("TwilioNotification", "Sound notification download error: "+sound.folder+" / "+errorMessage);
                postNotification(context, sid, notification, new SoundFiles.SoundFile("", ""));
            }
        };
        Uri fileUri = sound.getShareUri(context);
        if (fileUri != null) {
            Diag.d("SoundNotificationHelper", "File already downloaded: " + fileUri);
            soundListener.onSuccess(sound);
        } else {
            new DownloadManager(context, sound.url, sound.getLocalFile(context),
                    new SoundDownloadListener(soundListener, sound, context)).start();
        }
    }

    /**
     * Shows or refreshes the notification for the message's conversation. A chat message arriving
     * while the app is in the foreground only plays its sound and is not stored. Any other message
     * is added to pendingNotifications, and the conversation's notification is rebuilt from all of
     * its stored messages.
     */
    public static void postNotification(Context context, String sid, IncomingMessage notification, SoundFiles.SoundFile sound) {
        // Chat messages arriving while the app is in the foreground only play their sound
        if(((BWApplication)context.getApplicationContext()).isInForeground() && !notification.announcement) {
            if(!IncomingMessage.isExpired(notification) && sound!=null && !sound.isEmpty())
            {
                Uri soundUri = sound.getShareUri(context);
                // MediaPlayer.create returns null when the URI cannot be prepared, in which case
                // playback is skipped without error.
                MediaPlayer mp = soundUri != null ? MediaPlayer.create(context, soundUri) : null;
                if (mp != null) {
                    // No reference to the player is kept, so releasing it on completion is the
                    // only cleanup.
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer player) {
                            player.release();
                        }
                    });
                    mp.start();
                }
            }
            return;
        }
        // clearConversationNotifications is static synchronized and holds this same class monitor,
        // so posting and clearing never interleave.
        synchronized(TwilioNotificationReceiver.class) {
            Random generator = random;
            String id = notification.conversationId;
            String label = sid;
            // Without a sid, the title falls back to the News or New_Conv string resource,
            // depending on the kind of message.
            if(StringUtils.isBlank(label))
                label = context.getString(notification.announcement?R.string.News:R.string.New_Conv);
            String channel;
            int icon;
            if(notification.announcement) {
                ensureAnnouncementChannels(context, false);
                channel = resolveAnnouncementChannel(context, sound, IncomingMessage.isExpired(notification));
                icon = R.drawable.ic_notification_white_24dp;
            }
            else {
                channel = "chat-channel-id";
                // The chat channel is created once, on API 26 and later, and is never put in a
                // group.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (notificationManager != null && notificationManager.getNotificationChannel(channel) == null) {
                        NotificationChannel channelNew = new NotificationChannel(channel, context.getText(R.string.chat_notification_channel_title),
                                NotificationManager.IMPORTANCE_HIGH);
                        channelNew.setShowBadge(true);
                        notificationManager.createNotificationChannel(channelNew);
                    }
                }
                icon = R.drawable.ic_message_white_24dp;
            }
            lock.lock();
            ArrayList<IncomingMessage> messages;
            // The two counts cover every stored message across all conversations, split by kind,
            // and feed the badge number below.
            int chatCount = 0, announcementsCount = 0;
            try {
                if (!pendingNotifications.containsKey(id))
                    pendingNotifications.put(id, new ArrayList<IncomingMessage>());
                messages = pendingNotifications.get(id);
                messages.add(notification);
                for (ArrayList<IncomingMessage> pending : pendingNotifications.values())
                    for (IncomingMessage pendingMessage : pending)
                        if (pendingMessage.announcement)
                            announcementsCount++;
                        else
                            chatCount++;
            } finally {
                lock.unlock();
            }

            int messageCount = messages.size();
            NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
            style.setBigContentTitle(label);
            int count = 0;
            // The inbox style shows at most the last five messages
            if(messageCount <= 5) {
                style.setSummaryText(null);
            }
            else {
                // Example: 8 stored messages give count 3, lines for indexes 3 to 7 and a summary
                // of 3 more; with 5 or fewer, every message is listed. Null texts are skipped as
                // lines but still counted.
                count = messageCount-5;
                style.setSummaryText(context.getString(R.string.notifications_num_more, count));
            }
            for(int i = count; i<messageCount; i++) {
                String message = messages.get(i).text;
                if(message != null)
                    style.addLine(message);
            }

            // A single message shows its own text; several show a string formatted with their
            // count.
            String text = messageCount == 1 ? messages.get(0).text : context.getString(R.string.notifications_new_messages, messageCount);
            NotificationCompat.Builder myNotification = new NotificationCompat.Builder(context, channel);
            myNotification.setSmallIcon(icon);
            myNotification.setContentTitle(label);
            myNotification.setContentText(text);
            myNotification.setAutoCancel(true);
            myNotification.setLights(androidx.core.content.ContextCompat.getColor(context, R.color.primary1), 100, 1900);
            myNotification.setPriority(NotificationCompat.PRIORITY_HIGH);
            myNotification.setOnlyAlertOnce(false);
            myNotification.setStyle(style);
            myNotification.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            // The badge shows the total for this message's kind across all conversations, not for
            // this conversation alone.
            myNotification.setNumber(notification.announcement ? announcementsCount : chatCount);
            // An expired message sets no sound or vibration defaults. A custom sound keeps default
            // vibration, and no sound falls back to the default sound. On API 26 and later, the
            // channel chosen above governs the sound instead.
            if(!IncomingMessage.isExpired(notification)) {
                if (sound != null && !sound.isEmpty()) {
                    myNotification.setDefaults(Notification.DEFAULT_VIBRATE);
                    myNotification.setSound(sound.getShareUri(context));
                } else
                    myNotification.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
            }

            Intent notificationIntent = new Intent(context, LauncherActivity.class);
            notificationIntent.putExtra("notif-conversation-id", id);
            if(notification.announcement)
                notificationIntent.putExtra("notif-announcement-id", true);
            // A random request code gives each post its own PendingIntent, so FLAG_UPDATE_CURRENT
            // does not overwrite the extras of other conversations' intents. Android 12 and later
            // also require an explicit mutability flag.
            int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                pendingFlags |= PendingIntent.FLAG_MUTABLE;
            myNotification.setContentIntent(PendingIntent.getActivity(context,
                    generator.nextInt(), notificationIntent, pendingFlags));

            // The dismissal broadcast is limited to this app's package and carries the
            // conversation id, so onReceive can drop that conversation's stored messages.
            notificationIntent = new Intent("com.aware360.iDriveAware.CANCEL_NOTIFICATION");
            notificationIntent.setPackage(context.getApplicationContext().getPackageName()).putExtra("notif-conversation-id", id);
            pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                pendingFlags |= PendingIntent.FLAG_MUTABLE;
            myNotification.setDeleteIntent(PendingIntent.getBroadcast(
                    context, generator.nextInt(), notificationIntent, pendingFlags));

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Tag id with number 0 gives one notification slot per conversation, so each new
            // message replaces the previous notification.
            notificationManager.notify(id, 0, myNotification.build());
        }
    }

    /**
     * Forgets the stored messages of one conversation, so its next notification starts with a
     * single message. It holds both the class monitor and lock, matching postNotification.
     */
    public static synchronized void clearConversationNotifications(String sid) {
        lock.lock();
        pendingNotifications.remove(sid);
        lock.unlock();
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        Bundle bundle = intent.getExtras();
        // Broadcasts without extras are ignored, and any action other than the cancel action does
        // nothing.
        if(bundle == null)
            return;
        String action = intent.getAction();
        if("com.aware360.iDriveAware.CANCEL_NOTIFICATION".equals(action)) {
            clearConversationNotifications(bundle.getString("notif-conversation-id"));
        }
    }
}
