/*
 * Settings screen that turns taps into stored preferences and broadcasts. The on and off buttons
 * share one listener that sends a filter_on_off broadcast. The two schedule buttons store whether
 * the filter runs all the time and send filter_change_schedule, and the boot button toggles a
 * start-on-boot flag. displayButtons redraws the check icons from the stored flags after each
 * change, and onResume sets up the upgrade button from the stored purchase flag.
 */
package com.dradanix.bluelightfilter.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dradanix.bluelightfilter.InAppBIllingActivity;
import com.dradanix.bluelightfilter.R;
import com.dradanix.bluelightfilter.utils.PreferenceManager;

import mehdi.sakout.fancybuttons.FancyButton;

public class SettingFragment extends Fragment {

    private FancyButton btnAutoShowBoot;
    private FancyButton btnProVersion;
    private FancyButton btnAlltime;
    private FancyButton btnSunrise;

    private View.OnClickListener powerBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent("com.dradanix.bluelightfilter.filter_on_off");
            // is_on is true only for the on button; any other view using this listener sends
            // false.
            i.putExtra("is_on", v.getId() == R.id.btn_on);
            getActivity().sendBroadcast(i);
        }
    };
    private View.OnClickListener timingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both schedule icons are cleared first because displayButtons only adds the check to
            // the selected button and never removes it from the other one.
            btnAlltime.setIconResource("");
            btnSunrise.setIconResource("");
            btnAlltime.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            btnSunrise.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Stores true when the all-time button was tapped and false for the sunset-to-sunrise
            // button; the broadcast follows the save, so anything reading the setting afterwards
            // sees the new value.
            PreferenceManager.getInstance(getActivity()).setShowAllTime(v.getId()==R.id.btn_all_time);
            displayButtons();
            getActivity().sendBroadcast(new Intent("com.dradanix.bluelightfilter.filter_change_schedule"));
        }
    };
    private View.OnClickListener etcClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each tap flips the stored boot flag and redraws.
            PreferenceManager.getInstance(getActivity()).setAutoShowWhenBoot(!PreferenceManager.getInstance(getActivity()).getAutoShowWhenBoot());
            displayButtons();
        }
    };

    public SettingFragment() {
        // Required empty public constructor
    }

    public static SettingFragment newInstance() {
        SettingFragment fragment = new SettingFragment();
        Bundle args = new Bundle();
        // The arguments are an empty Bundle, and nothing here reads them.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        view.findViewById(R.id.btn_off).setOnClickListener(powerBtnClickListener);
        view.findViewById(R.id.btn_on).setOnClickListener(powerBtnClickListener);
        btnAlltime = (FancyButton) view.findViewById(R.id.btn_all_time);
        btnSunrise = (FancyButton) view.findViewById(R.id.btn_after_sunset_before_sunrise);
        btnAlltime.setOnClickListener(timingClickListener);
        btnSunrise.setOnClickListener(timingClickListener);
        btnAutoShowBoot = (FancyButton) view.findViewById(R.id.btn_start_when_boot);
        btnAutoShowBoot.setOnClickListener(etcClickListener);
        btnProVersion = (FancyButton) view.findViewById(R.id.btn_buy_pro_version);
        // Draws the stored state once the views are bound; displayButtons uses all three button
        // fields, so it must run after the lookups above.
        displayButtons();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is checked on every resume, so a change to the stored purchase flag made while
        // another screen was in front shows on return.
        if(!PreferenceManager.getInstance(getActivity()).getBuyProVersion()) {
            btnProVersion.setText(getString(R.string.buy_pro_version));
            btnProVersion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), InAppBIllingActivity.class));
                }
            });
        } else {
            btnProVersion.setText(getString(R.string.you_are_vip));
            btnProVersion.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        }
    }

    private void displayButtons() {

        // Only the selected schedule button gets the check icon; the other keeps whatever icon it
        // had, which timingClickListener clears before calling here.
        if(PreferenceManager.getInstance(getActivity()).getShowAllTime()) {
            btnAlltime.setIconResource("\uf00c");
            btnAlltime.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            btnSunrise.setIconResource("\uf00c");
            btnSunrise.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if(PreferenceManager.getInstance(getActivity()).getAutoShowWhenBoot()) {
            btnAutoShowBoot.setIconResource("\uf00c");
            btnAutoShowBoot.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            btnAutoShowBoot.setIconResource("");
        }
    }
}
