/*
 * Shows a launch error screen: the app logo, an error code line taken from the starting intent's
 * "ErrorDescKey" extra, and a button that goes back to LauncherActivity. The theme manager is
 * fetched lazily from the service factory and supplies the logo and the button styling.
 */
package com.talvolia.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.aware360.iDriveAware.R;

import app.core.TypefaceCache;
import app.service.ServiceFactory;
import app.service.ThemeManager;
import app.ui.BaseFragmentActivity;

/**
 * Shows an error message screen when the launcher activity could not start normally
 */
public class LaunchErrorActivity extends Activity {

    public ThemeManager appState;


    /**
     * Fetches service 29 on first use and caches it in appState; later calls return the cached
     * value.
     */
    public final ThemeManager getAppState() {

        if (appState == null)
            appState = (ThemeManager) ServiceFactory.getInstance(getApplicationContext()).getService(29);

        return appState;

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.launch_error_layout);

        BaseFragmentActivity.setupSystemBars(getWindow(), findViewById(R.id.root_layout), findViewById(R.id.activity_status_bar));

        ImageView iv = findViewById(R.id.logo);
        iv.setImageDrawable(getAppState().logoDrawable);

        Typeface regularTypeface = TypefaceCache.getTypeface(this, "fonts/Lato-Regular.ttf");

        TextView tv = findViewById(R.id.text_view_error_text);
        tv.setTypeface(regularTypeface);

        String error = getLaunchErrorText(getIntent());

        tv = findViewById(R.id.text_view_error_code);

        tv.setTypeface(regularTypeface);

        // A missing or empty description shows as "(?)"; otherwise it is wrapped, so "E12" shows
        // as "(E12)".
        if ((error == null)||(error.isEmpty()))
            error = "(?)";
        else
            error = "(" + error + ")";

        tv.setText(error);

        Button button =  findViewById(R.id.lauch_button);
        button.setTypeface(regularTypeface);

        getAppState().styleLandingButton(button);

        button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                Intent monkey = new Intent(LaunchErrorActivity.this, LauncherActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses a LauncherActivity already in the task and
                // drops activities above it, instead of stacking a new launcher; this screen then
                // finishes itself.
                monkey.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(monkey);

                overridePendingTransition(R.anim.stay, R.anim.stay);

                finish();

            }
        });
    }


    /**
     * Returns null when the intent has no extras or no string under "ErrorDescKey".
     */
    private String getLaunchErrorText(Intent callingActivity) {

        String res = null;
        final Bundle extras = callingActivity.getExtras();

        if (extras != null)
            res = extras.getString("ErrorDescKey");

        return res;

    }

}
