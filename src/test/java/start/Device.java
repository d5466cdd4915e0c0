package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.BatteryManager;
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
import org.robolectric.shadows.ShadowNetworkCapabilities;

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
    /** When the last turn of the system ran (wall clock), 0 before the first. */
    private long lastStep;
    /** What an activity started for a result waits for: who started it (the caller and its
     * fragment's id) and the request code. */
    private final Map<ActivityController<? extends Activity>, Object[]> forResult = new HashMap<>();
    /** The intents that no screen of this app takes, in the order the app sent them: those
     * that go to another app (mail, share, a browser, the store). */
    public final List<Intent> toOtherApps = new ArrayList<>();

    /**
     * What a phone has before any app runs on it: an ANDROID_ID, Play services, the app's process
     * named after its package (WorkManager schedules work only in that process), a network that
     * reaches the internet (validated), and a battery, here charged enough and not charging.
     */
    public static void prepare(Context context) {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        givePlayServices(context);
        context.getApplicationInfo().processName = context.getPackageName();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
        setBattery(context, 80, false);
        createProviders(context);
    }

    /** The battery's level (percent) and whether it charges, as the system tells apps (sticky). */
    public static void setBattery(Context context, int level, boolean charging) {
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, charging ? BatteryManager.BATTERY_PLUGGED_AC : 0)
                .putExtra(BatteryManager.EXTRA_STATUS, charging
                        ? BatteryManager.BATTERY_STATUS_CHARGING : BatteryManager.BATTERY_STATUS_DISCHARGING));
    }

    /**
     * Creates the manifest's content providers, as Android does when the app's process starts
     * (before the Application's onCreate); Robolectric would create them only at a first query.
     */
    private static void createProviders(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
            for (ProviderInfo provider : info.providers == null ? new ProviderInfo[0] : info.providers) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new AssertionError("The manifest names a content provider that is not built", e);
        }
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
            toOtherApps.add(intent);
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

    /** The Home button: the screen on top stops and the app goes to the background; its screens stay. */
    public void home() {
        if (!activities.isEmpty() && stopped.add(activities.get(activities.size() - 1))) {
            activities.get(activities.size() - 1).pause().stop();
        }
        step();
    }

    /** The activity the user sees. */
    public Activity top() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    private void close(ActivityController<? extends Activity> controller) {
        Object[] caller = forResult.remove(controller);
        if (caller != null && !((Activity) caller[0]).isDestroyed()) {
            // The system hands the result to the screen that asked for it, before it comes back.
            shadowOf((Activity) caller[0]).internalCallDispatchActivityResult((String) caller[1], (Integer) caller[2],
                    shadowOf(controller.get()).getResultCode(), shadowOf(controller.get()).getResultIntent());
        }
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
     * One turn of the system: the main looper runs what is due in the next 50 ms, or by now when
     * the turn before was longer ago (up to a second), so that the looper's clock keeps up with
     * the wall clock that the app's threads and WorkManager read on a slow machine; the services
     * that the app started or stopped are started or stopped, the activities it started open, and
     * those it finished go.
     */
    public void step() {
        long now = System.currentTimeMillis();
        long elapsed = lastStep == 0 ? 50 : Math.min(1000, Math.max(50, now - lastStep));
        lastStep = now;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(elapsed));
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
        // Robolectric gives the newest first; the system opens them in the order they were
        // started (a task stack's root first).
        List<Intent> started = new ArrayList<>();
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            started.add(0, intent);
        }
        for (Intent next : started) {
            intent = next;
            Activity caller = top();
            Object[] request = requestOf(intent);
            if (open(intent) != caller && (Integer) request[1] >= 0) {
                forResult.put(activities.get(activities.size() - 1), new Object[]{caller, request[0], request[1]});
            }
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

    /** Who started an activity (a fragment's id, or null) and its request code (-1 for none). */
    private static Object[] requestOf(Intent intent) {
        try {
            Object instrumentation = org.robolectric.shadow.api.Shadow.extract(
                    org.robolectric.shadows.ShadowInstrumentation.getInstrumentation());
            Method find = instrumentation.getClass().getDeclaredMethod("getTargetAndRequestCodeForIntent", Intent.class);
            find.setAccessible(true);
            Object request = find.invoke(instrumentation, intent);
            Field target = request.getClass().getDeclaredField("target");
            Field code = request.getClass().getDeclaredField("requestCode");
            target.setAccessible(true);
            code.setAccessible(true);
            return new Object[]{target.get(request), code.get(request)};
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Robolectric keeps the request codes elsewhere than 4.18.1 does", e);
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

    /**
     * Taps what shows a text (in the dialog in front, else on the screen on top): the view, or the
     * row around it that takes the taps. Then lets the tap's work start.
     */
    public void tapText(String text) {
        waitFor("\"" + text + "\" to show", () -> withText(root(), text) != null);
        View view = withText(root(), text);
        View row = view;
        while (!row.isClickable() && row.getParent() instanceof View) {
            row = (View) row.getParent();
        }
        if (row.isClickable()) {
            row.performClick();
        } else {
            touch(view);
        }
        step();
    }

    /**
     * A finger's down and up on a view that no clickable view holds (a row that listens to
     * touches): they go to the first view under the finger that takes the down.
     */
    private static void touch(View view) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            long now = android.os.SystemClock.uptimeMillis();
            if (v.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0))) {
                v.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
                return;
            }
            x += v.getLeft() - v.getScrollX();
            y += v.getTop() - v.getScrollY();
        }
        throw new AssertionError("Nothing takes a tap on " + view);
    }

    /** Taps an item of the popup menu that shows, by its title. */
    public void tapMenuItem(String title) {
        android.widget.PopupMenu popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        if (popup == null || !shadowOf(popup).isShowing()) {
            throw new AssertionError("No popup menu shows; the screen shows " + describe());
        }
        for (int i = 0; i < popup.getMenu().size(); i++) {
            if (title.contentEquals(popup.getMenu().getItem(i).getTitle())) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
                popup.dismiss();
                step();
                return;
            }
        }
        throw new AssertionError("The popup menu has no item " + title);
    }

    private View root() {
        Dialog dialog = dialog();
        return dialog != null ? dialog.getWindow().getDecorView() : top() == null ? null : top().getWindow().getDecorView();
    }

    /** The shown view under the root whose text is this one, null if none. */
    public static View withText(View view, String text) {
        if (view == null || !view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view of a type in a view's tree (a dialog's text field has no id). */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until the screen shows the text. */
    public void waitForText(String text) {
        waitFor("\"" + text + "\"", () -> describe().contains(text));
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
