/*
 * Base class that all app tests extend. It runs them on Robolectric, clears the cached
 * PreferenceManager before each test, and offers helpers to start the service or the main activity
 * and to advance the main looper. It also reads state off the running app: the overlay windows
 * FilterService adds, the colour of the single overlay, and the visible text of a view tree.
 * Subclasses rely on freshPreferences running before their own @Before methods, which JUnit 4
 * guarantees for superclass methods. PreferenceManagerTest also calls it directly.
 */
package com.dradanix.bluelightfilter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.dradanix.bluelightfilter.services.FilterService;
import com.dradanix.bluelightfilter.utils.PreferenceManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Base of the app's tests: fresh preferences for each test, and what the tests read off the
 * running app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Application app;

    @Before
    public void freshPreferences() throws Exception {
        // PreferenceManager is a process-wide singleton, and Robolectric keeps statics between
        // tests while each test gets a new Application.
        Field instance = PreferenceManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // app is the Application Robolectric built for this test, so prefs() and the window
        // manager below belong to it.
        app = RuntimeEnvironment.getApplication();
    }

    protected PreferenceManager prefs() {
        return PreferenceManager.getInstance(app);
    }

    protected ServiceController<FilterService> startFilterService() {
        // Only create(), so onStartCommand is never called and the tests see what onCreate alone
        // sets up.
        return Robolectric.buildService(FilterService.class).create();
    }

    protected ActivityController<MainActivity> launchMain() {
        // setup() runs create, start, postCreate, resume and visible, so the fragments' views
        // exist and are shown on return.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Delivers pending broadcasts and runs what is due on the main looper. */
    protected static void idle() {
        // Runs only tasks that are already due at the current clock; delayed ones wait for
        // idle(millis).
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs what falls due on the main looper within the next millis. */
    protected static void idle(int millis) {
        // Moves the looper clock forward by millis and runs every task that falls due on the way.
        // Steps add up across calls, so idle(900) then idle(100) reaches 1000 ms.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** The overlay windows shown, FilterService's filter; activities' windows left out. */
    protected List<View> overlays() {
        List<View> overlays = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            // The cast holds for views added through WindowManager. Activity windows use other
            // types and are skipped.
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                overlays.add(view);
            }
        }
        return overlays;
    }

    /** The colour of the one overlay shown. */
    protected int overlayColour() {
        // Throws IndexOutOfBoundsException when no overlay is shown, and the cast expects the
        // container's background to be a ColorDrawable.
        return ((ColorDrawable) overlays().get(0).findViewById(R.id.container).getBackground()).getColor();
    }

    /** All the text a view shows, its children's included. */
    protected static String shown(View view) {
        if (view instanceof TextView) {
            // A hidden TextView yields an empty string. The visibility of parent groups is not
            // checked, so text inside a GONE layout still counts.
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(shown(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
