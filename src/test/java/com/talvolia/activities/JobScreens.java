package com.talvolia.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.aware360.iDriveAware.R;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.FleetManager;
import com.mivaren.context.Job;
import com.mivaren.context.PaginatedQueryHandler;
import com.mivaren.context.QueryHandler;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

import app.core.AccountManager;
import start.Accounts;
import start.Device;

/**
 * The jobs area as a driver of the seed's first fleet reaches it: signed in, on the jobs tab, with
 * jobs that the office dispatched; and taps as a finger gives them (through the window, so that
 * the touch listeners of the job rows and click listeners both take them).
 */
final class JobScreens {
    private JobScreens() {
    }

    /** Signs a new driver in and starts the app, up to its landing tab (the feed). */
    static void signIn(Application app, Device device) {
        Accounts.signedIn(app, "driver-" + UUID.randomUUID() + "@example.com", "secret1");
        device.grantMonitoringPermissions();
        device.start();
        device.waitFor(JobLogsActivity.class);
    }

    /** Taps the jobs tab. */
    static JobsActivity jobsTab(Device device) {
        device.tap(R.id.layout_jobs);
        return device.waitFor(JobsActivity.class);
    }

    /** Signs a new driver in and opens the jobs tab. */
    static JobsActivity openJobsTab(Application app, Device device) {
        signIn(app, device);
        return jobsTab(device);
    }

    /** What the engine answers to a query, once it has answered (on its thread or the main one). */
    static final class Answer<T> implements QueryHandler<T>, PaginatedQueryHandler<T>, CompletionListener {
        volatile T result;
        volatile boolean done;

        @Override
        public void Result(T result) {
            this.result = result;
            done = true;
        }

        @Override
        public void Result(int page, int pageCount, int total, T result) {
            Result(result);
        }

        @Override
        public void OnSuccess() {
            done = true;
        }

        @Override
        public void OnFail(int code, String msg) {
            throw new AssertionError("The engine refused: " + code + " " + msg);
        }

        T await(Device device) {
            device.waitFor("the engine's answer", () -> done);
            return result;
        }
    }

    /** A job from a template of the seed's first fleet, assigned to the signed-in driver. */
    static int dispatch(Application app, Device device, int templateId) {
        Answer<Integer> created = new Answer<>();
        FleetManager.CreateJob((int) AccountManager.getInstance(app).getConsumerId(), templateId, 0, created);
        return created.await(device);
    }

    /** The driver's job as the engine keeps it. */
    static Job job(Device device, int jobId) {
        Answer<ArrayList<Job>> jobs = new Answer<>();
        FleetManager.GetJobs(new ArrayList<>(Collections.singletonList((long) jobId)), 1, 1, jobs);
        return jobs.await(device).get(0);
    }

    /** Opens the job from its row in the list, with a tap on its number. */
    static JobDetailActivity openJob(Device device, int jobId) {
        tapText(device, "Job #" + jobId);
        return device.waitFor(JobDetailActivity.class);
    }

    /** A new driver of the seed's first fleet opens a row of the Settings tab, from the launcher icon. */
    static void openSettingsRow(Application app, Device device, String row) {
        Accounts.signedIn(app, "driver-" + UUID.randomUUID() + "@example.com", "secret1");
        device.grantMonitoringPermissions();
        device.start();
        device.waitFor(JobLogsActivity.class);
        device.tap(R.id.layout_settings);
        device.waitFor(SettingsActivity.class);
        device.tapText(row);
    }

    /** The shown view (of the dialog in front, else of the screen) whose text is this one. */
    static TextView text(Device device, String text) {
        TextView[] found = new TextView[1];
        device.waitFor("the text " + text, () -> {
            // A dialog in front takes the finger; the screen behind it, only once it has gone.
            Dialog dialog = Device.dialog();
            View root = dialog != null ? dialog.getWindow().getDecorView()
                    : device.top() != null ? device.top().getWindow().getDecorView() : null;
            found[0] = root != null ? (TextView) Device.withText(root, text) : null;
            return found[0] != null;
        });
        return found[0];
    }

    /** The view with this id in the row (a fragment's or a list's) that shows the text. */
    static <T extends View> T inRow(Device device, String text, int id) {
        View row = text(device, text);
        while (row.findViewById(id) == null) {
            row = (View) row.getParent();
        }
        @SuppressWarnings("unchecked")
        T view = (T) row.findViewById(id);
        return view;
    }

    /**
     * The device drives east at 10 m/s, then at 30 m/s, then turns north at 4 m/s: a harsh
     * acceleration, then a harsh brake and turn (5 s between its locations).
     */
    static void driveWithAHarshBrake(Application app, Device device) {
        drive(app, device, new double[][] {{43.6426, -79.3871}, {43.6426, -79.386479}, {43.6426, -79.384616}, {43.64278, -79.384616}});
    }

    /** The device is at each point of the route in turn, 5 s apart. */
    static void drive(Application app, Device device, double[][] route) {
        long clock = System.currentTimeMillis();
        for (double[] at : route) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            clock += 5000;
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(at[0]);
            fix.setLongitude(at[1]);
            fix.setAccuracy(5f);
            fix.setTime(clock);
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
            device.step();
        }
    }

    /** A finger taps the text. */
    static void tapText(Device device, String text) {
        touch(device, text(device, text));
        device.step();
    }

    /** A finger taps the middle of the view, through the window that shows it. */
    static void touch(Device device, View view) {
        // The finger first scrolls the view into the middle of the scrolling panes that hold it.
        for (ViewParent parent = view.getParent(); parent instanceof ViewGroup; parent = parent.getParent()) {
            if (parent instanceof ScrollView || parent instanceof NestedScrollView) {
                ViewGroup pane = (ViewGroup) parent;
                Rect at = new Rect();
                view.getDrawingRect(at);
                pane.offsetDescendantRectToMyCoords(view, at);
                pane.scrollTo(0, Math.max(0, at.centerY() - pane.getHeight() / 2));
            }
        }
        device.step();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        send(view.getRootView(), down, MotionEvent.ACTION_DOWN, x, y);
        send(view.getRootView(), down, MotionEvent.ACTION_UP, x, y);
        // A view performs its click once the touch has ended, in a message of its own (a list's
        // row once its pressed state has shown).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static void send(View root, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        root.dispatchTouchEvent(event);
        event.recycle();
    }
}
