/*
 * Turns the daily alarm broadcasts into one ACTION_FILTER_ON_OFF broadcast for FilterService: the
 * action "filter_schedule_on" sends is_on true, and any other action sends is_on false.
 */
package com.dradanix.bluelightfilter.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Filter ON and OFF Schedule receiver
 */
public class FilterScheduleBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent scheduleIntent) {
		Intent intent = new Intent(FilterService.ACTION_FILTER_ON_OFF);
		if (scheduleIntent.getAction().equals("filter_schedule_on")) {
			intent.putExtra("is_on", true);
		} else {
			intent.putExtra("is_on", false);
		}

		context.sendBroadcast(intent);
	}
}
