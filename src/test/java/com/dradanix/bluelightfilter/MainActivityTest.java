/*
 * Launches the app as the launcher does. The package manager resolves the MAIN/LAUNCHER intent
 * against the manifest, and MainActivity is built with that intent. The test then checks that each
 * container holds its fragment, that a view from each is shown, and that FilterService was asked
 * to start.
 */
package com.dradanix.bluelightfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.dradanix.bluelightfilter.fragments.SettingFragment;
import com.dradanix.bluelightfilter.fragments.StyleFragment;
import com.dradanix.bluelightfilter.services.FilterService;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {

    /** The app's start: the README's start command runs this test. */
    @Test
    public void launcherOpensBothScreensAndStartsFilterService() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // resolveActivity returns null when the manifest declares no launcher activity, and the
        // next line then throws NullPointerException.
        ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(app, info.activityInfo.name);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.setting_container) instanceof SettingFragment);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.style_container) instanceof StyleFragment);
        assertTrue(activity.findViewById(R.id.btn_on).isShown());
        assertTrue(activity.findViewById(R.id.btn_change_style_confirm).isShown());
        assertEquals(FilterService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
