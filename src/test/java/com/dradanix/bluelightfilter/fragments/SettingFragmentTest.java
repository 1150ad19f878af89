/*
 * Exercises SettingFragment inside a launched MainActivity: the on and off buttons, the choice
 * between all time and the sunset schedule with its alarms, the start-at-boot option, and the buy
 * button's round trip through InAppBIllingActivity. State is checked in three places. The first is
 * stored preferences. The second is the text shown on the buttons, where CHECK leads the label of
 * the chosen option. The third is Robolectric's records of alarms, started services and toasts.
 * InAppBilling's paid flag is static and would outlive a test, so it is reset after each one.
 */
package com.dradanix.bluelightfilter.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.android.vending.billing.InAppBilling;
import com.dradanix.bluelightfilter.AppTest;
import com.dradanix.bluelightfilter.InAppBIllingActivity;
import com.dradanix.bluelightfilter.MainActivity;
import com.dradanix.bluelightfilter.R;
import com.dradanix.bluelightfilter.services.FilterService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

public class SettingFragmentTest extends AppTest {

    private static final String CHECK = "\uf00c";

    @After
    public void unpaid() {
        InAppBilling.setPaidForTest(false);
    }

    @Test
    public void onAndOffButtonsSwitchTheOverlay() {
        ShadowSettings.setCanDrawOverlays(true);
        // The service is started by hand because launchMain's startService is only recorded by
        // Robolectric, not run. Without this, nothing would react to the buttons.
        startFilterService();
        MainActivity activity = launchMain().get();
        assertEquals(1, overlays().size());

        activity.findViewById(R.id.btn_off).performClick();
        // idle() delivers what the click queued before the overlay windows are counted.
        idle();
        assertFalse(prefs().getFilterONOFF());
        assertTrue(overlays().isEmpty());

        activity.findViewById(R.id.btn_on).performClick();
        idle();
        assertTrue(prefs().getFilterONOFF());
        assertEquals(1, overlays().size());
    }

    @Test
    public void sunsetScheduleSetsDailyAlarmsWhoseOffAlarmTurnsTheFilterOff() throws Exception {
        startFilterService();
        MainActivity activity = launchMain().get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // All time is the default, so no schedule alarms exist yet.
        assertTrue(shown(activity.findViewById(R.id.btn_all_time)).startsWith(CHECK));
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        activity.findViewById(R.id.btn_after_sunset_before_sunrise).performClick();
        idle();

        assertFalse(prefs().getShowAllTime());
        assertTrue(shown(activity.findViewById(R.id.btn_after_sunset_before_sunrise)).startsWith(CHECK));
        assertFalse(shown(activity.findViewById(R.id.btn_all_time)).contains(CHECK));
        List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());
        ScheduledAlarm off = null;
        for (ScheduledAlarm alarm : scheduled) {
            // The action of the intent inside each PendingIntent is what tells the on alarm from
            // the off alarm.
            String action = shadowOf(alarm.operation).getSavedIntent().getAction();
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            // Trace: the on alarm fires at 18:00 and the off alarm at 9:00 local time, and both
            // repeat every INTERVAL_DAY.
            assertEquals(action.equals("filter_schedule_on") ? 18 : 9, at.get(Calendar.HOUR_OF_DAY));
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            if (action.equals("filter_schedule_off")) off = alarm;
        }

        // Sending the off alarm's PendingIntent does what the alarm does when it fires, so the
        // filter is then stored as off.
        off.operation.send();
        idle();
        assertFalse(prefs().getFilterONOFF());

        // Switching back to all time cancels both alarms.
        activity.findViewById(R.id.btn_all_time).performClick();
        idle();
        assertTrue(prefs().getShowAllTime());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void startAtBootTogglesAndGatesTheBootStart() {
        MainActivity activity = launchMain().get();
        // Clears the start recorded by MainActivity's onCreate, so the next check sees only the
        // one caused by the boot broadcast.
        shadowOf(app).clearStartedServices();
        assertTrue(shown(activity.findViewById(R.id.btn_start_when_boot)).startsWith(CHECK));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(FilterService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // No idle is needed: the preference and the label change within the click itself.
        activity.findViewById(R.id.btn_start_when_boot).performClick();

        assertFalse(prefs().getAutoShowWhenBoot());
        assertFalse(shown(activity.findViewById(R.id.btn_start_when_boot)).contains(CHECK));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        // With the option off, the boot broadcast starts nothing.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void buyButtonStoresThePurchaseOnlyWhenPaid() {
        ActivityController<MainActivity> main = launchMain();
        String offer = app.getString(R.string.buy_pro_version);
        assertEquals(offer, shown(main.get().findViewById(R.id.btn_buy_pro_version)));

        // Unpaid case: billing finishes at once, the unpaid toast shows, nothing is stored, and
        // the button keeps its offer text.
        assertTrue(buy(main).isFinishing());
        assertEquals(app.getString(R.string.purchase_unpaid), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().getBuyProVersion());
        assertEquals(offer, shown(main.get().findViewById(R.id.btn_buy_pro_version)));

        // Paid case: the flag is stored, and the button shows you_are_vip once MainActivity is
        // back.
        InAppBilling.setPaidForTest(true);
        buy(main);
        assertEquals(app.getString(R.string.purchase_paid), ShadowToast.getTextOfLatestToast());
        assertTrue(prefs().getBuyProVersion());
        assertEquals(app.getString(R.string.you_are_vip), shown(main.get().findViewById(R.id.btn_buy_pro_version)));
    }

    /** Taps the buy button, runs the billing screen it opens and comes back to the settings. */
    private InAppBIllingActivity buy(ActivityController<MainActivity> main) {
        main.get().findViewById(R.id.btn_buy_pro_version).performClick();
        Intent billing = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(InAppBIllingActivity.class.getName(), billing.getComponent().getClassName());
        // Pausing and resuming MainActivity around the billing screen matches the user coming back
        // to it. Anything the fragment refreshes on resume therefore runs before the label is
        // read.
        main.pause();
        InAppBIllingActivity activity = Robolectric.buildActivity(InAppBIllingActivity.class, billing).setup().get();
        main.resume();
        return activity;
    }
}
