/*
 * Starts FilterService on any broadcast it receives, but only when the auto-show-at-boot
 * preference is true, which is its default when nothing is stored.
 */
package com.dradanix.bluelightfilter.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dradanix.bluelightfilter.utils.PreferenceManager;

/**
 * Boot BroadcastReceiver
 *
 */
public class FilterBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// check preference and start
		if (PreferenceManager.getInstance(context).getAutoShowWhenBoot()) {
			context.startService(new Intent(context, FilterService.class));
		}
	}
}
