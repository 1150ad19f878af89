/*
 * Casts the Application Robolectric builds from the manifest to AnalyticsApplication. It checks
 * that getDefaultTracker returns the same Tracker on every call and that its &tid field holds the
 * expected id.
 */
package com.dradanix.bluelightfilter.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.dradanix.bluelightfilter.AppTest;
import com.google.android.gms.analytics.Tracker;

import org.junit.Test;

public class AnalyticsApplicationTest extends AppTest {

    @Test
    public void applicationGivesOneTrackerMadeFromGlobalTracking() {
        AnalyticsApplication application = (AnalyticsApplication) app;
        Tracker tracker = application.getDefaultTracker();

        assertSame(tracker, application.getDefaultTracker());
        assertEquals("UA-00000000-0", tracker.get("&tid"));
    }
}
