/*
 * Checks PreferenceManager's getter defaults on empty preferences, and that written values are
 * read back by a new instance.
 */
package com.dradanix.bluelightfilter.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dradanix.bluelightfilter.AppTest;

import org.junit.Test;

public class PreferenceManagerTest extends AppTest {

    @Test
    public void freshInstallReadsEachGettersDefault() {
        assertTrue(prefs().getFilterONOFF());
        assertTrue(prefs().getShowAllTime());
        assertTrue(prefs().getAutoShowWhenBoot());
        assertFalse(prefs().getBuyProVersion());
        assertEquals(0x47BB8300, prefs().getFilterColor());
        assertNull(prefs().getNotificationTitle());
    }

    @Test
    public void settingsOutliveTheProcess() throws Exception {
        prefs().setFilterONOFF(false);
        prefs().setFilterColor(0x30112233);
        prefs().setNotificationTitle("Night");

        // This drops the cached manager but keeps the SharedPreferences file, so the reads below
        // come from storage, as after a restart.
        freshPreferences();

        assertFalse(prefs().getFilterONOFF());
        assertEquals(0x30112233, prefs().getFilterColor());
        assertEquals("Night", prefs().getNotificationTitle());
    }
}
