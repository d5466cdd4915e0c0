package app.alarms;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.work.Logger;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.background.systemalarm.CommandHandler;
import androidx.work.impl.model.Preference;
import androidx.work.impl.model.PreferenceDao;
import androidx.work.impl.model.PreferenceDao_Impl;
import androidx.work.impl.model.SystemIdInfo;
import androidx.work.impl.model.SystemIdInfoDao_Impl;
import androidx.work.impl.utils.IdGenerator;

/**
 * Schedules and cancels the exact alarms that deliver work specs.
 */
public final class AlarmScheduler {
    public static final String TAG = Logger.tagWithPrefix("Alarms");

    /**
     * Cancels an already scheduled alarm.
     *
     * @param context     An application context.
     * @param workSpecId  The {@link androidx.work.impl.model.WorkSpec} id to check for.
     * @param alarmId     The systemId to check for.
     */
    public static void cancelAlarm(Context context, String workSpecId, int alarmId) {
        // FLAG_NO_CREATE makes getService return null when no matching PendingIntent exists, so
        // only an alarm that was actually set gets cancelled. FLAG_IMMUTABLE is only defined from
        // API 23 (M).
        AlarmManager alarmManager =
            (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_NO_CREATE
            : PendingIntent.FLAG_NO_CREATE;
        // The request code alarmId is part of the PendingIntent's identity, so it must be the
        // systemId that was used when the alarm was set.
        PendingIntent pendingIntent = PendingIntent.getService(
            context,
            alarmId,
            CommandHandler.c(context, workSpecId),
            flags);

        // Either value may be null; then there is nothing to cancel.
        if (pendingIntent != null && alarmManager != null) {
            Logger.get().a(
                TAG, String.format(
                    "Cancelling existing alarm with (workSpecId, systemId) (%s, %s)",
                    workSpecId,
                    alarmId));
            alarmManager.cancel(pendingIntent);
        }
    }


    /**
     * Schedules a new alarm.
     *
     * @param context           An application context.
     * @param runtime           The {@link WorkManagerImpl} runtime
     * @param workSpecId        The {@link androidx.work.impl.model.WorkSpec} id to be scheduled.
     * @param triggerAt The time (in milliseconds) the task must trigger
     */
    public static void setAlarm(Context context, WorkManagerImpl runtime,
                                String workSpecId, long triggerAt) {
        WorkDatabase workDatabase = runtime.c;
        final SystemIdInfoDao_Impl dao = (SystemIdInfoDao_Impl) workDatabase.u();
        SystemIdInfo alarmInfo = dao.a(workSpecId);
        // A work spec that already has a systemId keeps it, so the new alarm replaces its old one
        // instead of adding a second.
        if (alarmInfo != null) {
            cancelAlarm(context, workSpecId, alarmInfo.systemId);
            setExactAlarm(context, workSpecId, alarmInfo.systemId, triggerAt);
        } else {
            // The counter is read and its successor stored under the IdGenerator class lock, so
            // two callers in this process cannot take the same id. Example: stored 5 gives alarmId
            // 5 and stores 6; no stored value gives 0 and stores 1.
            int alarmId;
            // Take the next alarm id, wrapping around to 0 after Integer.MAX_VALUE
            synchronized (IdGenerator.class) {
                workDatabase.c();
                try {
                    Long currentId = ((PreferenceDao_Impl) workDatabase.t()).a("next_alarm_manager_id");
                    alarmId = currentId != null ? currentId.intValue() : 0;
                    // Example: Integer.MAX_VALUE is handed out, then 0 is stored as the next id.
                    int nextId = alarmId != Integer.MAX_VALUE ? alarmId + 1 : 0;
                    PreferenceDao preferenceDao = workDatabase.t();
                    ((PreferenceDao_Impl) preferenceDao).insertPreference(
                        new Preference("next_alarm_manager_id", nextId));
                    workDatabase.q();
                } finally {
                    workDatabase.l();
                }
            }
            // The stored mapping lets later calls reuse this id and rebuild the same
            // PendingIntent.
            dao.insertSystemIdInfo(new SystemIdInfo(workSpecId, alarmId));
            setExactAlarm(context, workSpecId, alarmId, triggerAt);
        }
    }

    // Schedules an exact alarms using AlarmManagers `setExact`.
    public static void setExactAlarm(
        Context context, String workSpecId, int alarmId, long triggerAtMillis) {

        AlarmManager alarmManager =
            (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent and replaces its extras with those
        // of the fresh intent.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
            : PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pendingIntent = PendingIntent.getService(
            context, alarmId, CommandHandler.c(context, workSpecId), flags);

        if (alarmManager != null) {
            // RTC_WAKEUP reads triggerAtMillis as wall-clock epoch time and wakes the device when
            // the alarm fires. Without an AlarmManager nothing is scheduled.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        }
    }
}
