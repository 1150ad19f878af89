package com.dradanix.bluelightfilter.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;

import com.dradanix.bluelightfilter.AppTest;
import com.dradanix.bluelightfilter.R;

import org.junit.Test;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

public class FilterServiceTest extends AppTest {

    @Test
    public void startPostsDefaultNotificationAndLaysOverlayInStoredColour() {
        ShadowSettings.setCanDrawOverlays(true);
        prefs().setFilterColor(0x40FF0000);

        FilterService service = startFilterService().get();

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.app_name), prefs().getNotificationTitle());
        assertEquals(app.getString(R.string.filter_status_on), prefs().getNotificationDescription());
        assertEquals(app.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getString(R.string.filter_status_on), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(1, overlays().size());
        assertEquals(0x40FF0000, ((ColorDrawable) overlays().get(0).findViewById(R.id.container).getBackground()).getColor());
    }

    @Test
    public void startWithoutGrantOpensGrantScreenAndLaysNoOverlay() {
        startFilterService();

        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void destroyedServiceStopsListening() {
        ServiceController<FilterService> controller = startFilterService();
        controller.destroy();

        app.sendBroadcast(new Intent(FilterService.ACTION_FILTER_ON_OFF).putExtra("is_on", false));
        idle();

        assertTrue(prefs().getFilterONOFF());
    }
}
