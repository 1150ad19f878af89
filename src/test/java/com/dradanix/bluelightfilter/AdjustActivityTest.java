/*
 * Drives the quick panel, AdjustActivity, the way a user reaches it: through the content intent of
 * FilterService's foreground notification. Before each test, overlay drawing is granted and the
 * service is created. The tests then click views and advance the main looper clock in fixed steps,
 * so delayed work and broadcasts run. Results are read from stored preferences, from the overlay
 * windows listed by AppTest, and from the resource id of the power button's drawable.
 */
package com.dradanix.bluelightfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.widget.ImageView;

import com.dradanix.bluelightfilter.services.FilterService;
import com.larswerkman.holocolorpicker.OpacityBar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSettings;

public class AdjustActivityTest extends AppTest {

    private FilterService service;

    @Before
    public void filterServiceRuns() {
        // Without this grant, FilterService opens the permission screen and lays no overlay, so
        // the overlay checks below would fail.
        ShadowSettings.setCanDrawOverlays(true);
        service = startFilterService().get();
    }

    /** Opens the quick panel as the notification does. */
    private AdjustActivity openFromNotification() {
        // The intent saved inside the notification's PendingIntent is the one a tap would send, so
        // the activity gets the same extras and flags.
        Intent content = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent();
        AdjustActivity activity = Robolectric.buildActivity(AdjustActivity.class, content).setup().get();
        // Runs whatever the activity and service queue on the main looper in the first half second
        // before any view is read.
        idle(500);
        return activity;
    }

    private int powerIcon(AdjustActivity activity) {
        // getCreatedFromResId gives the drawable resource the ImageView was last given, so the
        // icon state can be compared by id.
        return shadowOf(((ImageView) activity.findViewById(R.id.btn_power)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void powerButtonTogglesTheFilterAndItsIcon() {
        AdjustActivity activity = openFromNotification();
        assertEquals(R.drawable.ic_power_on, powerIcon(activity));

        activity.findViewById(R.id.btn_power).performClick();
        idle(500);
        assertFalse(prefs().getFilterONOFF());
        assertTrue(overlays().isEmpty());
        assertEquals(R.drawable.ic_power, powerIcon(activity));

        activity.findViewById(R.id.btn_power).performClick();
        idle(500);
        assertTrue(prefs().getFilterONOFF());
        assertEquals(1, overlays().size());
        assertEquals(R.drawable.ic_power_on, powerIcon(activity));
    }

    @Test
    public void settingsButtonOpensMainAndOnlyATapOutsideThePanelCloses() {
        AdjustActivity activity = openFromNotification();
        activity.findViewById(R.id.container).performClick();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.outside_container).performClick();
        assertTrue(activity.isFinishing());

        activity = openFromNotification();
        activity.findViewById(R.id.btn_setting).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void opacityChangesAreSavedOnceAfterASecondAndDroppedFrom200() {
        OpacityBar bar = openFromNotification().findViewById(R.id.opacitybar);
        int stored = prefs().getFilterColor();

        bar.setOpacity(100);
        idle(300);
        bar.setOpacity(120);
        idle(300);
        bar.setOpacity(150);
        idle(900);
        assertEquals(stored, prefs().getFilterColor());
        idle(100);
        assertEquals(150, Color.alpha(prefs().getFilterColor()));
        assertEquals(prefs().getFilterColor(), overlayColour());

        bar.setOpacity(220);
        idle(2000);
        assertEquals(150, Color.alpha(prefs().getFilterColor()));
    }

    @Test
    public void presetsTurnTheFilterOnAndStoreTheirColours() {
        // The filter starts off, so the test shows that tapping a preset also turns it on.
        prefs().setFilterONOFF(false);
        AdjustActivity activity = openFromNotification();

        activity.findViewById(R.id.dark).performClick();
        idle(500);
        assertTrue(prefs().getFilterONOFF());
        // Each preset stores a fixed colour, and the overlay takes the same value within the 500
        // ms idle.
        assertEquals(1275789312, prefs().getFilterColor());
        assertEquals(1275789312, overlayColour());

        activity.findViewById(R.id.bluelight).performClick();
        idle(500);
        assertEquals(966487296, prefs().getFilterColor());
        assertEquals(966487296, overlayColour());
    }
}
