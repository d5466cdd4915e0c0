package com.talvolia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.aware360.iDriveAware.R;
import com.mivaren.context.FleetManager;
import com.mivaren.context.QueryHandler;
import com.mivaren.context.Schedule;
import com.mivaren.context.ScheduleEntry;
import com.mivaren.context.ScheduleOverride;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import app.service.OrganizationService;
import app.service.ServiceFactory;
import start.Device;
import start.FromLauncher;

/**
 * The fleet jobs of Settings for a driver whom the office enrolled in the seed's Northwind fleet
 * (day shift): the fleets with their contacts, joining another one by its code and leaving one;
 * the duty per schedule and the schedule's work hours, against the engine stand-in, where the
 * office set Northwind's work hours (weekdays 8 to 5) and suggests them.
 */
@RunWith(RobolectricTestRunner.class)
public class FleetsTest extends FromLauncher {
    /** One answer of the fleet's server, as the app's own queries get it. */
    private static <T> T fleet(Consumer<QueryHandler<ArrayList<T>>> query, Device device) {
        Object[] answer = new Object[1];
        query.accept(new QueryHandler<ArrayList<T>>() {
            @Override
            public void Result(ArrayList<T> result) {
                answer[0] = result;
            }

            @Override
            public void OnFail(int code, String message) {
                answer[0] = new ArrayList<T>();
            }
        });
        device.waitFor("the fleet's answer", () -> answer[0] != null);
        @SuppressWarnings("unchecked")
        ArrayList<T> list = (ArrayList<T>) answer[0];
        return list.isEmpty() ? null : list.get(0);
    }

    /** When the driver's work starts on Mondays, as the fleet's server has the schedule. */
    private String mondayStart() {
        Schedule schedule = fleet(FleetManager::GetSchedules, device);
        for (ScheduleEntry entry : schedule.Entries()) {
            if (entry.DayOfWeekId() == ScheduleEntry.DayOfWeek.MONDAY) {
                return entry.Start().toString();
            }
        }
        return null;
    }

    /** Opens Fleets from Settings and joins with a fleet's code. */
    private void joinWithCode(String code) {
        JobScreens.openSettingsRow(app, device, "Fleets");
        device.waitFor(FleetsActivity.class);
        device.type(R.id.edit_text_token, code);
        device.tap(R.id.join_group_button);
    }

    @Test
    public void theFleetsScreenShowsEachFleetWithItsContacts() {
        JobScreens.openSettingsRow(app, device, "Fleets");
        device.waitFor(FleetsActivity.class);

        device.waitForText("Northwind Haulage");
        for (String text : new String[]{"Dana Reyes", "+1 206 555 0140", "dispatch@northwind.example", "Leave fleet"}) {
            assertTrue(device.describe(), device.describe().contains(text));
        }
    }

    @Test
    public void aDriverJoinsAnotherFleetWithItsCode() {
        joinWithCode("harbor");

        device.waitForText("Harbor Logistics");
        assertTrue(device.describe(), device.describe().contains("Omar Haddad"));
        assertTrue(device.describe(), device.describe().contains("Northwind Haulage"));
    }

    @Test
    public void aCodeOfNoFleetIsRefused() {
        joinWithCode("NOSUCHCODE");

        device.waitFor("the refusal", () -> Device.dialog() != null && device.describe().contains(app.getString(R.string.something_went_wrong)));
        Device.dialog().dismiss();
        assertFalse(device.describe(), device.describe().contains("Harbor Logistics"));
    }

    @Test
    public void aDriverLeavesAFleetAfterConfirming() {
        joinWithCode("HARBOR");
        device.waitForText("Harbor Logistics");

        // The newest fleet comes first.
        device.tapText("Leave fleet");
        device.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        device.waitForText(app.getString(R.string.successfully_left_fleet));
        device.tapDialogButton(DialogInterface.BUTTON_POSITIVE);

        device.waitFor(SettingsActivity.class);
        device.tapText("Fleets");
        device.waitFor(FleetsActivity.class);
        device.waitForText("Northwind Haulage");
        assertFalse(device.describe(), device.describe().contains("Harbor Logistics"));
    }

    @Test
    public void aScheduleIsSwitchedOnDutyAndTheFleetKeepsIt() {
        JobScreens.openSettingsRow(app, device, "Schedules");
        device.waitFor(SchedulesActivity.class);
        // The screen refreshes the schedules from the fleet as it opens.
        OrganizationService organizations = (OrganizationService) ServiceFactory.getInstance(app).getService(2);
        device.waitFor("the schedules from the fleet", () -> organizations.lastPersonalSync != 0);
        device.waitForText("Northwind Haulage");
        boolean wasOnDuty = device.describe().contains(app.getString(R.string.on_duty));

        device.tap(R.id.on_off_toggle_button);

        String state = app.getString(wasOnDuty ? R.string.off_duty : R.string.on_duty);
        device.waitForText(state);
        // The forced state's text, under the switch, holds for on and off duty alike: it names neither.
        List<String> shown = Device.texts(device.top().getWindow().getDecorView());
        String stateText = shown.get(shown.indexOf(state) + 1);
        assertEquals(app.getString(R.string.work_hours_disabled), stateText);
        assertFalse(stateText, stateText.toLowerCase().contains("duty"));
        device.waitFor("the fleet to keep it", () -> {
            ScheduleOverride override = fleet(FleetManager::GetScheduleOverrides, device);
            return override != null && override.Type().equals(wasOnDuty ? "OFFDUTY" : "ONDUTY");
        });
    }

    @Test
    public void aDriverChangesAWorkDayThenTakesTheSuggestedHoursBack() {
        JobScreens.openSettingsRow(app, device, "Schedules");
        device.waitFor(SchedulesActivity.class);
        device.tapText(((TextView) device.find(R.id.text_row_text_main)).getText().toString());
        device.waitFor(ScheduleActivity.class);
        assertTrue(device.describe(), device.describe().contains(app.getString(R.string.Expected_hours)));

        // The driver's own hours show under the suggested ones, which are hidden on this tab.
        ((ScheduleActivity) device.top()).usedScheduleFragment.requireView().findViewById(R.id.mon_start_time).performClick();
        ((TimePickerDialog) Device.dialog()).updateTime(6, 30);
        device.tapDialogButton(DialogInterface.BUTTON_POSITIVE);

        device.waitFor("Monday from 6:30 at the fleet", () -> "06:30".equals(mondayStart()));
        device.tap(R.id.button_apply_suggested);
        device.waitFor("Monday from 8:00 again at the fleet", () -> "08:00".equals(mondayStart()));
        device.waitForText("Suggested work hours applied");
    }
}
