/*
 * Bundles a context, a parsed incoming message and its sound into one immutable value that can be
 * handed around as a ChatService.Marker.
 */
package com.talvolia.messaging.twilio;

import android.content.Context;

import app.core.SoundFiles;
import app.service.ChatService;

public final class NotificationRequest implements ChatService.Marker {
    public final Context context;
    public final TwilioNotificationReceiver.IncomingMessage notification;
    public final SoundFiles.SoundFile sound;
    /**
     * Stores the references exactly as given; none of them is checked for null.
     */
    public NotificationRequest(Context context, TwilioNotificationReceiver.IncomingMessage notification, SoundFiles.SoundFile sound) {
        this.context = context;
        this.notification = notification;
        this.sound = sound;
    }
}
