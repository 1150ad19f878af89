/*
 * Checks FilterService from creation to destruction through Robolectric's ServiceController. It
 * covers the default texts written to preferences and to the notification, and the overlay laid in
 * the stored colour when drawing over apps is granted. It also covers the grant screen opened when
 * it is not, the teardown, and the off alarm time when a schedule is set. Tests that need the
 * overlay grant it through ShadowSettings before starting the service.
 */
package com.dradanix.bluelightfilter.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.view.WindowManager;

import com.dradanix.bluelightfilter.AppTest;
import com.dradanix.bluelightfilter.R;

import org.junit.Test;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSettings;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class FilterServiceTest extends AppTest {

    @Test
    public void startPostsDefaultNotificationAndLaysOverlayInStoredColour() {
        ShadowSettings.setCanDrawOverlays(true);
        // The colour is stored before creation, so the overlay is laid in it from the start.
        prefs().setFilterColor(0x40FF0000);

        FilterService service = startFilterService().get();

        Notification notification = shadowOf(service).getLastForegroundNotification();
        // On empty preferences the service writes the app name and the on status, and the
        // notification shows the same texts.
        assertEquals(app.getString(R.string.app_name), prefs().getNotificationTitle());
        assertEquals(app.getString(R.string.filter_status_on), prefs().getNotificationDescription());
        assertEquals(app.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getString(R.string.filter_status_on), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(1, overlays().size());
        assertEquals(0x40FF0000, overlayColour());
        // the full-screen filter lets touches through to the apps under it
        assertTrue((((WindowManager.LayoutParams) overlays().get(0).getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
    }

    @Test
    public void startWithoutGrantOpensGrantScreenAndLaysNoOverlay() {
        startFilterService();

        // Without the grant, the service starts the system screen for
        // ACTION_MANAGE_OVERLAY_PERMISSION instead of adding a window.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void destroyedServiceRemovesOverlayAndStopsListening() {
        ShadowSettings.setCanDrawOverlays(true);
        ServiceController<FilterService> controller = startFilterService();
        controller.destroy();
        assertTrue(overlays().isEmpty());

        // A broadcast sent after destroy must not reach the service, so the filter stays stored as
        // on, its default.
        app.sendBroadcast(new Intent(FilterService.ACTION_FILTER_ON_OFF).putExtra("is_on", false));
        idle();

        assertTrue(prefs().getFilterONOFF());
    }

    @Test
    public void eveningStartSetsTheOffAlarmForTomorrowMorning() {
        long hour = DateUtils.HOUR_IN_MILLIS, now = System.currentTimeMillis();
        TimeZone zone = TimeZone.getDefault();
        // a zone in which it is 20:00 now
        TimeZone.setDefault(new SimpleTimeZone((int) (20 * hour - now % (24 * hour)), "evening"));
        // The default zone is process-wide, so it is restored in finally even when an assertion
        // fails.
        try {
            prefs().setShowAllTime(false);
            startFilterService();

            long off = 0;
            for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
                if (shadowOf(alarm.operation).getSavedIntent().getAction().equals("filter_schedule_off")) off = alarm.getTriggerAtMs();
            }
            // From 20:00 the next 9:00 is 13 hours ahead. The one-minute tolerance covers time
            // that passed since now was read.
            assertEquals(now + 13 * hour, off, DateUtils.MINUTE_IN_MILLIS);
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
