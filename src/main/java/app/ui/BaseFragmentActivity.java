/*
 * Base screen that builds a shared layout of top, scrollable, middle, bottom and fullscreen
 * containers and hands the service container to subclasses through onContainerReady. The active
 * and paused flags follow the lifecycle: active gates work posted through runIfActive, and paused
 * makes commitFragment drop fragments and mark a rebuild. onResumeFragments then calls
 * onContainerReady again, so subclasses must be able to rebuild all their fragments from scratch.
 * It also wraps system bar setup, keyboard control, a single loading dialog, service lookup,
 * warning dialogs and a throttled background re-login.
 */
package app.ui;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.aware360.iDriveAware.R;
import com.talvolia.common.BWApplication;
import com.talvolia.network.tl.body.LoginRequest;

import app.core.Dialogs;
import app.core.Section;
import compat.DrawableLoader;
import app.service.AccountManager;
import app.service.AuthService;
import app.service.ChatService;
import app.service.JobRepository;
import app.service.OrganizationService;
import app.service.ReLoginCallback;
import app.service.ServiceFactory;
import app.service.SessionExpiryHandler;
import app.util.StringUtils;
import app.ui2.HeaderFragment;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;

public abstract class BaseFragmentActivity extends FragmentActivity {
    /**
     * True from onCreate until onDestroy; runIfActive drops tasks outside that window.
     */
    public boolean active = false;
    public boolean paused = false;
    /**
     * Set when a fragment commit was skipped while paused; the next onResumeFragments rebuilds the
     * screen and clears it.
     */
    public boolean hasPendingFragment = false;

    public LinearLayout topLayout;
    public RelativeLayout rootLayout;
    public LinearLayout scrollableLayout;
    public LinearLayout middleLayout;
    public LinearLayout bottomLayout;
    public LinearLayout fullscreenLayout;

    public Section status = Section.UNDEFINED;
    public androidx.appcompat.app.AlertDialog loadingDialog = null;

    /**
     * Called on create and again after a resume whose earlier commits were skipped, so its work
     * must be repeatable.
     */
    public abstract void onContainerReady(ServiceFactory container);
    public abstract void onLayoutReady();
    public abstract void onDataReady();

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Does nothing without both views or below Lollipop. On Android R and later the window no
     * longer fits system windows; before R the same edge-to-edge layout comes from layout flags.
     * The status bar is made the clear color and an InsetsListener built from statusBarView is set
     * on the root to handle the insets.
     */
    public static void setupSystemBars(Window window, View rootLayout, View statusBarView) {
        if (rootLayout == null || statusBarView == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowCompat.setDecorFitsSystemWindows(window, false);
            } else {
                View decorView = window.getDecorView();
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            window.setStatusBarColor(DrawableLoader.getColor(window.getContext(), R.color.clear));
            window.setNavigationBarColor(DrawableLoader.getColor(window.getContext(), R.color.primary1));
            ViewCompat.setOnApplyWindowInsetsListener(rootLayout, new InsetsListener(statusBarView));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(new Bundle());

        getClass().toString();

        setContentView(R.layout.tt_fragment_activity);
        rootLayout = findViewById(R.id.tl_fragment_activity_root);
        topLayout = findViewById(R.id.tl_fragment_activity_top);
        this.scrollableLayout = findViewById(R.id.tl_scrollable_linear_layout);
        this.middleLayout = findViewById(R.id.tl_fragment_activity_middle);
        this.bottomLayout = findViewById(R.id.tl_fragment_activity_bottom);
        this.fullscreenLayout = findViewById(R.id.tl_fragment_activity_fullscreen);
        // Runs after the views are found because it needs the root and status bar views.
        setupSystemBars(getWindow(), rootLayout, findViewById(R.id.activity_status_bar));

        ServiceFactory container = getServiceContainer();
        // Set before onContainerReady so callbacks the subclass starts there can already post
        // through runIfActive.
        active = true;

        onContainerReady(container);
    }

    @Override
    public void onDestroy() {
        getClass().toString();
        // Cleared first so results arriving during or after teardown are dropped by runIfActive.
        active = false;
        dismissLoadingDialog();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        getClass().toString();
        hideKeyboard();
        paused = true;
        super.onPause();
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        getClass().toString();
        paused = false;
        if (hasPendingFragment) {
            ServiceFactory container = getServiceContainer();
            onContainerReady(container);
            hasPendingFragment = false;
        }
    }

    @Override
    public final void onSaveInstanceState(@NonNull Bundle outState) {
        // Writes one fixed key-value pair into every saved state bundle before the framework adds
        // its own.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

        getClass().toString();
    }

    @Override
    public void onStop() {
        getClass().toString();
        hideKeyboard();
        super.onStop();
    }

    public void openSoftKeyboard(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public final void showHeaderFragment(Fragment fragment) {
        if (fragment instanceof HeaderFragment) {
            commitFragment(topLayout.getId(), fragment, "TTFragmentActivityHeaderTag");
        } else {
            commitFragment(topLayout.getId(), fragment, null);
        }
    }

    /**
     * Returns early when no view has focus, since the keyboard is hidden through the focused
     * view's window token.
     */
    public final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View v = getCurrentFocus();
        if (v == null) return;
        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * While paused the fragment is not added at all, only flagged, so callers must not expect it
     * to appear; onResumeFragments later re-runs onContainerReady to add fragments again.
     * Otherwise executePendingTransactions makes the add complete before this returns.
     */
    public final void commitFragment(int containerId, @NonNull Fragment fragment, @Nullable String str) {
        if (paused) {
            hasPendingFragment = true;
            return;
        }
        @NonNull FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // 1: add operation
        transaction.add(containerId, fragment, str);
        transaction.commit();
        manager = getSupportFragmentManager();
        manager.executePendingTransactions();
    }

    /**
     * Each service getter casts whatever the shared container holds under a fixed numeric id, so
     * the id and the cast type must stay paired.
     */
    public final ChatService getMonitorService() {
        ServiceFactory container = getServiceContainer();
        return (ChatService) container.getService(26);
    }

    public final JobRepository getLocationService() {
        ServiceFactory container = getServiceContainer();
        return (JobRepository) container.getService(31);
    }

    public final OrganizationService getScheduleService() {
        ServiceFactory container = getServiceContainer();
        return (OrganizationService) container.getService(2);
    }

    public final AccountManager getNotificationService() {
        ServiceFactory container = getServiceContainer();
        return (AccountManager) container.getService(23);
    }

    public final void showPowerSavingWarning() {
        if (getBWApplication().powerSavingEnabled) {
            Dialogs.showMessageDialog(this, getResources().getString(R.string.warning), getResources().getString(R.string.power_saving_enable_text), null);
        }
    }

    public final void showGpsWarning() {
        if (!getBWApplication().gpsEnabled) {
            Dialogs.showMessageDialog(this, getResources().getString(R.string.warning), getResources().getString(R.string.gps_disable_text), null);
        }
    }

    /**
     * Warns only when push notifications are off and either chat or announcements are shown.
     */
    public final void showPushNotificationWarning() {
        AccountManager service = getNotificationService();
        boolean chatShown = service.isChatShown(getApplicationContext());
        boolean announcementsShown = service.isAnnouncementsShown(getApplicationContext());
        if ((chatShown || announcementsShown) && !getBWApplication().pushNotificationsEnabled) {
            Dialogs.showMessageDialog(this, getResources().getString(R.string.warning), getResources().getString(R.string.push_notif_disable_text), null);
        }
    }

    @NonNull
    public final BWApplication getBWApplication() {
        return (BWApplication) super.getApplication();
    }

    public final ServiceFactory getServiceContainer() {
        Context context = getApplicationContext();
        return ServiceFactory.getInstance(context);
    }

    public final void showInScrollable(Fragment fragment) {
        commitFragment(scrollableLayout.getId(), fragment, null);
    }

    public final void showInMiddle(Fragment fragment) {
        commitFragment(middleLayout.getId(), fragment, null);
    }

    public final void showInBottom(Fragment fragment) {
        commitFragment(bottomLayout.getId(), fragment, null);
    }

    public final void showInFullscreen(Fragment fragment) {
        commitFragment(fullscreenLayout.getId(), fragment, null);
    }

    public final void clearTopLayout() {
        topLayout.removeAllViews();
    }

    public final void clearScrollableLayout() {
        scrollableLayout.removeAllViews();
    }

    public final void clearMiddleLayout() {
        middleLayout.removeAllViews();
    }

    public final void clearBottomLayout() {
        bottomLayout.removeAllViews();
    }

    public final void clearFullscreenLayout() {
        fullscreenLayout.removeAllViews();
    }

    /**
     * Only one loading dialog exists at a time; repeated calls keep the first.
     */
    public final void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = Dialogs.showProgressDialog(this, 0);
        }
    }

    /**
     * Resets the field even when there was no dialog, so the next showLoadingDialog creates a
     * fresh one.
     */
    public final void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.cancel();
        }
        loadingDialog = null;
    }

    public final void refreshCredentials() {
        AccountManager manager = getNotificationService();
        AccountManager.SessionMarker marker = new SessionCallback(this);
        // Log in again at most once every five minutes
        if (System.currentTimeMillis() - manager.lastLoginTime >= 300000L) {
            AuthService authService = manager.authService;
            // A good login stores the new token and the login time; rejected credentials send
            // this screen to the re-login screen.
            SessionExpiryHandler expiryHandler = new SessionExpiryHandler(manager, marker);
            ReLoginCallback callback = new ReLoginCallback(authService, expiryHandler);
            String userName = authService.session.getUsername();
            String password = authService.session.getPassword();
            if (!StringUtils.isEmpty(userName) && !StringUtils.isEmpty(password)) {
                LoginRequest request = new LoginRequest(userName, password);
                authService.apiClient.login(request, callback);
            } else {
                // Without a stored username or password no login is tried; the handler is called
                // directly with a null result.
                expiryHandler.onSuccess(null);
            }
        }
    }

    /** The screen a session check belongs to; an expired session replaces it with re-login. */
    public static final class SessionCallback implements AccountManager.SessionMarker {
        public final BaseFragmentActivity activity;

        public SessionCallback(BaseFragmentActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * Shows a fragment that is already in the manager and waits for the transaction to finish.
     */
    public final void addFragment(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.show(fragment);
        transaction.commit();
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Hides the fragment and waits for the transaction to finish.
     */
    public final void replaceFragment(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.hide(fragment);
        transaction.commit();
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Runs the task on the UI thread only while the activity is active; runOnUiThread runs it at
     * once when already on that thread, otherwise it is queued.
     */
    public final void runIfActive(Runnable task) {
        if (active) super.runOnUiThread(task);
    }
}
