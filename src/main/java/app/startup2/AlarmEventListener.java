/*
 * Engine telematics alarm listener, registered by StartupRunnable, that logs each alarm and turns
 * it into a local announcement. It formats a localized text from the rule name, event label and
 * event time, wraps it in a TwilioNotificationReceiver.IncomingMessage and hands it to
 * downloadSoundAndNotify, attaching the rule's audio file when both its url and title are present.
 * Registration results are only logged.
 */
package app.startup2;

import android.content.Context;
import android.text.format.DateUtils;

import com.aware360.iDriveAware.R;
import com.talvolia.common.BWApplication;
import com.talvolia.messaging.twilio.TwilioNotificationReceiver;
import com.mivaren.context.Diag;
import com.mivaren.context.TelematicsAlarmListener;
import com.mivaren.context.TelematicsAlarmRule;
import com.mivaren.context.TelematicsEvent;

import java.util.ArrayList;
import java.util.HashMap;

import app.util.StringUtils;
import app.core.SoundFiles;

public final class AlarmEventListener implements TelematicsAlarmListener {
    public final BWApplication application;

    public AlarmEventListener(BWApplication application) {
        this.application = application;
    }

    @Override
    public final void RegisterSucceeded() {
        Diag.d("BWApplication", "startTelematicsListener OK");
    }

    @Override
    public final void RegisterFailed(int i) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("startTelematicsListener KO: ");
        stringBuilder.append(i);
        Diag.d("BWApplication", stringBuilder.toString());
    }

    @Override
    public final void OnEvent(TelematicsEvent telematicsEvent, TelematicsAlarmRule telematicsAlarmRule) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Got telematics alarm: ");
        stringBuilder.append(telematicsEvent.getTripId());
        stringBuilder.append(", ");
        stringBuilder.append(telematicsEvent.getTime());
        stringBuilder.append(", ");
        stringBuilder.append(telematicsEvent.getDuration());
        stringBuilder.append(", rule:");
        stringBuilder.append(telematicsAlarmRule.getName());
        stringBuilder.append("/");
        stringBuilder.append(telematicsAlarmRule.getId());
        Diag.d("BWApplication", stringBuilder.toString());
        // Flag 1 is DateUtils.FORMAT_SHOW_TIME, so the event time is formatted with the time
        // shown; the template receives rule name, event label and that time as its three
        // arguments.
        String string = this.application.getResources().getString(R.string.Alarm_was_triggered, new Object[]{telematicsAlarmRule.getName(), telematicsEvent.getLabel(), DateUtils.formatDateTime(this.application.getApplicationContext(), telematicsEvent.getTime(), 1)});
        Context applicationContext = this.application.getApplicationContext();
        // string2 is the localized notification title passed to downloadSoundAndNotify.
        String string2 = this.application.getString(R.string.Telematics_alarm);
        String url = telematicsAlarmRule.getAudioFile().getUrl();
        String title = telematicsAlarmRule.getAudioFile().getTitle();
        Context context = applicationContext;
        HashMap<String, ArrayList<TwilioNotificationReceiver.IncomingMessage>> messagesByChannel = TwilioNotificationReceiver.pendingNotifications;
        TwilioNotificationReceiver.IncomingMessage incomingMessage = new TwilioNotificationReceiver.IncomingMessage();
        // Every alarm uses the fixed conversation id "AlarmChannelSid", is marked as an
        // announcement and gets a ttl of Long.MAX_VALUE.
        incomingMessage.announcement = true;
        incomingMessage.conversationId = "AlarmChannelSid";
        incomingMessage.text = string;
        incomingMessage.ttl = Long.MAX_VALUE;
        // A sound is attached only if both url and title are non-empty; a url with an empty title,
        // for example, passes null as the sound.
        TwilioNotificationReceiver.downloadSoundAndNotify(context, string2, incomingMessage, (StringUtils.isEmpty(url) || StringUtils.isEmpty(title)) ? null : new SoundFiles.SoundFile(url, title));
    }
}
