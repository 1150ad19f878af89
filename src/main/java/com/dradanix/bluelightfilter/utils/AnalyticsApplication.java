/*
 * Application subclass that lazily builds one analytics Tracker from the R.xml.global_tracking
 * configuration on first request; the synchronized getter makes concurrent first callers share
 * that single instance.
 */
package com.dradanix.bluelightfilter.utils;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.dradanix.bluelightfilter.R;

public class AnalyticsApplication extends Application {
	private Tracker mTracker;

	/**
	 * Gets the default {@link Tracker} for this {@link Application}.
	 * 
	 * @return tracker
	 */
	public synchronized Tracker getDefaultTracker() {
		if (mTracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			mTracker = analytics.newTracker(R.xml.global_tracking);
		}
		return mTracker;
	}
}
