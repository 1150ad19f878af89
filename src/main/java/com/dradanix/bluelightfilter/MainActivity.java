/*
 * Builds the main screen from SettingFragment and StyleFragment in their own containers, and
 * starts FilterService every time it is created, recreation included. Results of activities
 * started from here are passed on to the fragment in style_container.
 */
package com.dradanix.bluelightfilter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dradanix.bluelightfilter.fragments.SettingFragment;
import com.dradanix.bluelightfilter.fragments.StyleFragment;
import com.dradanix.bluelightfilter.services.FilterService;

/**
 * Launcher: shows the settings and notification-style screens and starts FilterService.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Fragments are added only on a first creation. After recreation the fragment manager
        // restores both itself, and adding them again would put a second copy in each container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.setting_container, SettingFragment.newInstance())
                    .add(R.id.style_container, StyleFragment.newInstance())
                    .commit();
        }
        // This runs on every onCreate, after rotation too; a service that is already running just
        // receives onStartCommand again.
        startService(new Intent(this, FilterService.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // StyleFragment starts the image pick and the crop on this activity, so their results
        // land here.
        getSupportFragmentManager().findFragmentById(R.id.style_container)
                .onActivityResult(requestCode, resultCode, data);
    }
}
