/*
 * Builds one broadcast PendingIntent for an action named after the package, and registers a
 * receiver for that same action on the application context. Each delivery takes the CPU lock named
 * "Alarm", logs, then releases it. OnDestroy cancels any alarm set with that PendingIntent and
 * unregisters the receiver. The receiver field is cleared there, so a second OnDestroy does
 * nothing.
 */
package com.mivaren.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.mivaren.context.Diag;
import com.mivaren.cpu.CpuManager;

/**
 * The engine's wake-up alarm: a broadcast the system alarm service delivers, received here while
 * the engine runs. The CPU is kept awake while an alarm is handled. OnDestroy cancels the alarm
 * and stops receiving.
 */
public class NativeAlarmManager {
    private static final String LOG_AREA = "NativeAlarmManager";

    private final Context ctx;
    private final CpuManager cpuMgr;
    private final AlarmManager alarmMgr;
    private final PendingIntent intent;
    private BroadcastReceiver receiver;

    public NativeAlarmManager(Context context, CpuManager cpuMgr) {
        this.ctx = context.getApplicationContext();
        this.cpuMgr = cpuMgr;
        this.alarmMgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // The PendingIntent and the receiver's filter must both use this exact action string.
        String action = ctx.getPackageName() + ".EngineAlarm";
        // setPackage keeps the broadcast inside this app, and request code 0 with
        // FLAG_UPDATE_CURRENT reuses the same PendingIntent for this action.
        this.intent = PendingIntent.getBroadcast(ctx, 0, new Intent(action).setPackage(ctx.getPackageName()),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent i) {
                NativeAlarmManager.this.cpuMgr.acquireLock("Alarm");
                Diag.d(LOG_AREA, "Alarm");
                NativeAlarmManager.this.cpuMgr.releaseLock("Alarm");
            }
        };
        // From Android 13 the receiver is registered as not exported, so other apps cannot deliver
        // the action to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ctx.registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        } else {
            ctx.registerReceiver(receiver, new IntentFilter(action));
        }
    }

    public void OnDestroy() {
        if (receiver != null) {
            alarmMgr.cancel(intent);
            ctx.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
