/*
 * Turns a click broadcast from one of the collector screen's info rows into the editor for that
 * row. onReceive reads the click id and compares it with the ordinal of each RowKind constant. It
 * then either anchors a PopupMenu to that row's view or opens an integer input dialog. The chosen
 * value goes back to the activity through the listener built for that row. The receiver keeps the
 * activity it was constructed with.
 */
package com.talvolia.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.widget.PopupMenu;

import app.core.Dialogs2;
import app.ui.ActivityRateMenuListener;
import app.ui.CollectorMenuListener;
import app.ui.CollectorValueListener;
import ui.PositionMenuListener;

import com.aware360.iDriveAware.R;

import java.util.Objects;

public final class CollectorInfoReceiver extends BroadcastReceiver {

    /**
     * Activity whose row views anchor the menus and whose string resources and listeners each
     * branch uses; set once in the constructor.
     */
    public final CollectorActivity menuActivity;

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        // The extra holds a RowKind ordinal; a click id that matches none of the four branches
        // falls through, and nothing is shown.
        int infoClickType = intent.getExtras().getInt("InfoItemTextFragmentExtraClickId");
        if (infoClickType == CollectorActivity.RowKind.MOVEMENT.ordinal()) {
            CollectorActivity activity = menuActivity;
            int selection = CollectorActivity.DEFAULT_INDEX;
            Objects.requireNonNull(activity);

            PopupMenu menu = new PopupMenu(activity, activity.movementTypeRow.getView());
            // Menu items come from one comma-separated string resource, and each item's id is its
            // index in the split array. For example, a resource "A,B,C" gives ids 0, 1 and 2, and
            // the listener is handed that same array.
            String[] movementTypeNames = activity.getString(R.string.MovementTypeNames).split(",");
            for (int i = 0; i < movementTypeNames.length; ++i) {
                menu.getMenu().add(Menu.NONE, i, Menu.NONE, movementTypeNames[i]);
            }
            menu.setOnMenuItemClickListener(new CollectorMenuListener(activity, movementTypeNames));
            menu.show();

        } else if (infoClickType == CollectorActivity.RowKind.POSITION.ordinal()) {
            CollectorActivity activity = menuActivity;
            int selection = CollectorActivity.DEFAULT_INDEX;
            Objects.requireNonNull(activity);

            PopupMenu menu = new PopupMenu(activity, activity.devicePositionRow.getView());
            String[] devicePositionNames = activity.getString(R.string.DevicePositionNames).split(",");
            for (int i = 0; i < devicePositionNames.length; ++i) {
                menu.getMenu().add(Menu.NONE, i, Menu.NONE, devicePositionNames[i]);
            }
            menu.setOnMenuItemClickListener(new PositionMenuListener(activity, devicePositionNames));
            menu.show();

        } else if (infoClickType == CollectorActivity.RowKind.COUNT.ordinal()) {
            CollectorActivity activity = menuActivity;
            int selection = CollectorActivity.DEFAULT_INDEX;
            Objects.requireNonNull(activity);

            // Starts at 1 so the dialog still opens with a number when the row text does not
            // parse. For example, a row showing "5" seeds 5, while an empty row seeds 1.
            int val = 1;
            try {
                String str = activity.movementCountRow.getValue();
                val = Integer.parseInt(str);
            } catch (NumberFormatException ignored) {}

            Dialogs2.showIntegerInput(activity, activity.getString(R.string.MovementCount), val, new CollectorValueListener(activity));

        } else if (infoClickType == CollectorActivity.RowKind.RATE.ordinal()) {
            CollectorActivity activity = menuActivity;
            int selection = CollectorActivity.DEFAULT_INDEX;
            Objects.requireNonNull(activity);

            PopupMenu menu = new PopupMenu(activity, activity.samplingRateRow.getView());
            // The three rate items get the fixed ids 0, 1 and 2 in low, medium, high order; that
            // id is what the rate listener receives when an item is picked.
            menu.getMenu().add(Menu.NONE, 0, Menu.NONE, activity.getString(R.string.RateLow));
            menu.getMenu().add(Menu.NONE, 1, Menu.NONE, activity.getString(R.string.RateMedium));
            menu.getMenu().add(Menu.NONE, 2, Menu.NONE, activity.getString(R.string.RateHigh));
            menu.setOnMenuItemClickListener(new ActivityRateMenuListener(activity));
            menu.show();

        }
    }

    public CollectorInfoReceiver(CollectorActivity activity) {
        menuActivity = activity;
    }
}
