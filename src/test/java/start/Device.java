package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtilLight;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * The phone the app runs on under Robolectric, and the system's part in running it. A phone has
 * Play services installed and an ANDROID_ID, which Robolectric's device lacks; and the system
 * creates the services and activities that the app starts, which Robolectric only records. This
 * class gives the first (prepare, before the app starts) and does the second (settle, waitFor),
 * running the main looper meanwhile, since the app's answers come through it from the engine's
 * and the network's threads.
 */
public final class Device {
    private static final long TIMEOUT_MS = 20000;

    private final Application app = RuntimeEnvironment.getApplication();
    /** The activities that live, the one on top last. */
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /** The live activities that are stopped (others opened over them). */
    private final Set<ActivityController<? extends Activity>> stopped = new HashSet<>();
    /** The services that run, by class. */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int nextStartId = 1;

    /** What a phone has before any app runs on it: an ANDROID_ID and Play services. */
    public static void prepare(Context context) {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        givePlayServices(context);
    }

    /**
     * Installs Play services and the Play Store as a phone has them: system apps signed with
     * Google's key (the certificate that the Play services library itself knows), Play services at
     * the version that library requires.
     */
    public static void givePlayServices(Context context) {
        Signature google = new Signature(googleCertificate());
        install(context, "com.google.android.gms", GooglePlayServicesUtilLight.GOOGLE_PLAY_SERVICES_VERSION_CODE, google);
        install(context, "com.android.vending", 82000000, google);
    }

    private static void install(Context context, String packageName, int versionCode, Signature signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.versionName = String.valueOf(versionCode);
        info.signatures = new Signature[]{signature};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_INSTALLED;
        info.applicationInfo.enabled = true;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /** The first of the Google certificates that the Play services library accepts. */
    private static byte[] googleCertificate() {
        try {
            Field known = Class.forName("com.google.android.gms.common.zzm").getDeclaredField("zza");
            known.setAccessible(true);
            Object certificate = ((Object[]) known.get(null))[0];
            Method bytes = Class.forName("com.google.android.gms.common.zzj").getDeclaredMethod("zzf");
            bytes.setAccessible(true);
            return (byte[]) bytes.invoke(certificate);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("The Play services library's certificates are not where version 18.1.0 has them", e);
        }
    }

    /** A manifest meta-data value, as the build of the app sets it. */
    public static void setMetaData(Context context, String key, boolean value) {
        PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        if (info.applicationInfo.metaData == null) {
            info.applicationInfo.metaData = new android.os.Bundle();
        }
        info.applicationInfo.metaData.putBoolean(key, value);
    }

    /** Starts the app as the launcher icon does: the manifest's MAIN/LAUNCHER activity. */
    public Activity start() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) {
            throw new AssertionError("The manifest names no launcher activity");
        }
        return open(intent);
    }

    /** Opens an activity from an intent, as the system does for a link or another app. */
    public Activity open(Intent intent) {
        if (intent.getComponent() == null) {
            intent.setComponent(intent.resolveActivity(app.getPackageManager()));
        }
        if (intent.getComponent() == null) {
            return top();
        }
        int flags = intent.getFlags();
        String name = intent.getComponent().getClassName();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!activities.isEmpty()) {
                close(activities.get(activities.size() - 1));
            }
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = activities.size() - 1; i >= 0; i--) {
                if (activities.get(i).get().getClass().getName().equals(name) && !activities.get(i).get().isFinishing()) {
                    while (activities.size() > i + 1) {
                        close(activities.get(activities.size() - 1));
                    }
                    if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                        bringBack(activities.get(i).newIntent(intent));
                        return top();
                    }
                    close(activities.get(i));
                    break;
                }
            }
        }
        if (!activities.isEmpty() && stopped.add(activities.get(activities.size() - 1))) {
            activities.get(activities.size() - 1).pause().stop();
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
            activities.add(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new AssertionError("The app starts " + name + ", which is not built", e);
        }
        return top();
    }

    /** The activity the user sees. */
    public Activity top() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    private void close(ActivityController<? extends Activity> controller) {
        if (stopped.add(controller)) {
            controller.pause().stop();
        }
        activities.remove(controller);
        stopped.remove(controller);
        if (!controller.get().isDestroyed()) {
            controller.destroy();
        }
    }

    /**
     * One turn of the system: the main looper runs what is due in the next 50 ms, the services
     * that the app started or stopped are started or stopped, the activities it started open, and
     * those it finished go.
     */
    public void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                try {
                    @SuppressWarnings("unchecked")
                    Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
                    service = Robolectric.buildService(type, intent).create();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError("The app starts " + name + ", which is not built", e);
                }
                services.put(name, service);
            }
            service.withIntent(intent).startCommand(0, nextStartId++);
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.destroy();
            }
        }
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            open(intent);
        }
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
            if (controller.get().isFinishing() && controller.get() != top()) {
                close(controller);
            }
        }
        if (top() != null && top().isFinishing()) {
            close(activities.get(activities.size() - 1));
            if (top() != null) {
                bringBack(activities.get(activities.size() - 1));
            }
        }
    }

    /** An activity under others comes back on top. */
    private void bringBack(ActivityController<? extends Activity> controller) {
        if (stopped.remove(controller)) {
            controller.restart().resume();
        }
    }

    /** Lets the app run until done says so, for at most 20 s. */
    public void waitFor(String what, BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        step();
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Waited 20 s for " + what + "; the screen shows " + describe());
            }
            pause();
            step();
        }
    }

    /** Lets the app run until the given activity is on top, and gives it. */
    public <T extends Activity> T waitFor(Class<T> screen) {
        waitFor(screen.getSimpleName(), () -> screen.isInstance(top()));
        return screen.cast(top());
    }

    /** Lets the app run for a while (its network and engine answers come on other threads). */
    public void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            step();
            pause();
        } while (System.currentTimeMillis() < end);
    }

    private static void pause() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** A view of the dialog in front, else of the screen on top, once it shows. */
    public <T extends View> T find(int id) {
        waitFor("view " + id, () -> {
            View view = lookUp(id);
            return view != null && view.isShown();
        });
        @SuppressWarnings("unchecked")
        T view = (T) lookUp(id);
        return view;
    }

    private View lookUp(int id) {
        Dialog dialog = dialog();
        View view = dialog != null ? dialog.findViewById(id) : null;
        return view != null || top() == null ? view : top().findViewById(id);
    }

    /** Types into a field. */
    public void type(int id, String text) {
        EditText field = find(id);
        field.setText(text);
    }

    /** Taps a view, then lets the tap's work start. */
    public void tap(int id) {
        find(id).performClick();
        step();
    }

    /** Grants what drive monitoring asks for: location at all times, activity recognition,
     * notifications, and no battery optimisation. */
    public void grantMonitoringPermissions() {
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                android.Manifest.permission.ACTIVITY_RECOGNITION, android.Manifest.permission.POST_NOTIFICATIONS);
        shadowOf((android.os.PowerManager) app.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(app.getPackageName(), true);
    }

    /** Stops the engine, as the end of the process would, so that the next test starts afresh. */
    public void stopEngine() {
        java.util.concurrent.CountDownLatch stopped = new java.util.concurrent.CountDownLatch(1);
        com.mivaren.context.Engine.Destroy(app, stopped::countDown);
        waitFor("the engine to stop", () -> stopped.getCount() == 0);
    }

    /** The dialog in front of the screen, if one shows. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Taps a button of the dialog in front (DialogInterface.BUTTON_POSITIVE, ...). */
    public void tapDialogButton(int which) {
        Dialog dialog = dialog();
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        } else if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            throw new AssertionError("No dialog with buttons shows; the screen shows " + describe());
        }
        step();
    }

    /** The screen on top and the texts it shows, with those of a dialog in front of it. */
    public String describe() {
        Activity top = top();
        StringBuilder text = new StringBuilder(top == null ? "(no screen)" : top.getClass().getSimpleName());
        if (top != null) {
            text.append(' ').append(texts(top.getWindow().getDecorView()));
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            text.append(" dialog ").append(texts(dialog.getWindow().getDecorView()));
        }
        return text.toString();
    }

    /** The texts that show in a view and its children, a field's hint where it is empty. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText();
            if (text.length() == 0 && view instanceof EditText && textView.getHint() != null) {
                text = "[" + textView.getHint() + "]";
            }
            if (text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
