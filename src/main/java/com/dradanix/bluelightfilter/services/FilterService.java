/*
 * Runs a foreground service that keeps an ongoing notification and, while the stored on/off
 * preference is true, covers the screen with a full-screen, untouchable, translucent view tinted
 * with the stored filter colour. onCreate posts the notification, adds the overlay if it is
 * enabled, sets up the daily 18:00 on and 9:00 off alarms, and then registers one receiver for the
 * four action constants. The receiver, the scheduler and onDestroy change the overlay only through
 * createOverlay and removeOverlay, which share the filterView field. They read their state from
 * the PreferenceManager singleton rather than keeping a copy of it.
 */
package com.dradanix.bluelightfilter.services;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dradanix.bluelightfilter.AdjustActivity;
import com.dradanix.bluelightfilter.R;
import com.dradanix.bluelightfilter.utils.PreferenceManager;

import java.io.File;
import java.util.Calendar;

public class FilterService extends Service {

	/**
	 * Receiver meanings: RELOAD rebuilds the notification, COLOR_CHANGE recolours the attached
	 * overlay, ON_OFF sets or toggles the filter, and CHANGE_FILTER_ALL_TIME redoes the alarms.
	 */
	public static final String ACTION_FILTER_RELOAD = "com.dradanix.bluelightfilter.filter_reload";
	public static final String ACTION_COLOR_CHANGE = "com.dradanix.bluelightfilter.color_change";
	public static final String ACTION_FILTER_ON_OFF = "com.dradanix.bluelightfilter.filter_on_off";
	public static final String ACTION_CHANGE_FILTER_ALL_TIME = "com.dradanix.bluelightfilter.filter_change_schedule";

	@Override
	public IBinder onBind(Intent intent) {
		Log.d("slog", "onStart()");
		return null;
	}

	/**
	 * Holds the inflated overlay while it is attached to the WindowManager and null otherwise, so
	 * createOverlay never adds a second view and removeOverlay never removes one twice.
	 */
	private ViewGroup filterView;

	@Override
	public void onCreate() {
		showNotify(true);

		// create overlay filter view.
		if (PreferenceManager.getInstance(this).getFilterONOFF()) {
			createOverlay();
		}

		// scheduled start.
		scheduleFilterAutoOn();

		IntentFilter filter = new IntentFilter(ACTION_COLOR_CHANGE);
		filter.addAction(ACTION_FILTER_ON_OFF);
		filter.addAction(ACTION_CHANGE_FILTER_ALL_TIME);
		filter.addAction(ACTION_FILTER_RELOAD);
		registerReceiver(receiver, filter);
	}

	@SuppressLint("NewApi")
	private void showNotify(boolean isSetup) {
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Intent intent = new Intent(this, AdjustActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 101,
				intent, 0);

		// Blank title and description are replaced by the app name and the "filter on" string, and
		// those values are saved, so later reads and notifications show them.
		if (TextUtils.isEmpty(PreferenceManager.getInstance(this)
				.getNotificationTitle()))
			PreferenceManager.getInstance(this).setNotificationTitle(
					getString(R.string.app_name));

		if (TextUtils.isEmpty(PreferenceManager.getInstance(this)
				.getNotificationDescription()))
			PreferenceManager.getInstance(this).setNotificationDescription(
					getString(R.string.filter_status_on));

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
				.setContentTitle(
						PreferenceManager.getInstance(this)
								.getNotificationTitle())
				.setSmallIcon(R.mipmap.ic_launcher)
				.setContentText(
						PreferenceManager.getInstance(this)
								.getNotificationDescription());

		if (TextUtils.isEmpty(PreferenceManager.getInstance(this)
				.getNotificationIconFile())) {
			builder.setLargeIcon(BitmapFactory.decodeResource(getResources(),
					R.mipmap.ic_launcher));
		} else {
			// The stored icon value is a file name relative to the app's private files directory.
			File file = new File(getFilesDir(), PreferenceManager
					.getInstance(this).getNotificationIconFile());
			builder.setLargeIcon(decodeFile(file.getPath()));
		}

		builder.setContentIntent(contentIntent);

		NotificationManagerCompat.from(this);

		// Every call uses the same notification id, so each rebuild replaces the one foreground
		// notification instead of adding another.
		startForeground(2131034151, builder.build());
	}

	public Bitmap decodeFile(String filePath) {
		// Decode image size
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, o);

		// Decode the full image
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		Bitmap bm = BitmapFactory.decodeFile(filePath, o2);
		return bm;
	}

	private void createOverlay() {

		// From API 23, if overlay permission is missing, the system settings page for this package
		// is opened and nothing is drawn until createOverlay runs again. NEW_TASK is needed
		// because a Service has no task of its own.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!Settings.canDrawOverlays(this)) {
				Intent intent = new Intent(
						Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
						Uri.parse("package:" + getPackageName()));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				return;
			}
		}

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT,
				// From API 26 apps may only add overlays of TYPE_APPLICATION_OVERLAY. That type takes
				// touches and focus unless told not to; TYPE_SYSTEM_OVERLAY never takes them.
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
						: WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
						| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

		WindowManager wm = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);

		// The colour is read only when the view is created; later changes arrive through
		// ACTION_COLOR_CHANGE.
		if (filterView == null) {
			filterView = (ViewGroup) LayoutInflater.from(this).inflate(
					R.layout.fragment_bluelight_filter, null);
			filterView.findViewById(R.id.container).setBackgroundColor(
					PreferenceManager.getInstance(this).getFilterColor());
			wm.addView(filterView, lp);
		}
	}

	private void removeOverlay() {
		if (filterView != null) {
			WindowManager wm = (WindowManager) getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE);
			wm.removeView(filterView);
			// Clearing the field lets the next createOverlay inflate and add a new view.
			filterView = null;
		}
	}

	private void scheduleFilterAutoOn() {
		// daily filter on/off alarms, unless the filter is shown all the time
		AlarmManager scheduleManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// Request codes 101 and 102 keep the start and end PendingIntents apart, so each can be
		// cancelled on its own.
		Intent startIntent = new Intent("filter_schedule_on");
		PendingIntent startPendingIntent = PendingIntent.getBroadcast(this,
				101, startIntent, 0);

		// Only hour and minute are set, so seconds and milliseconds are kept from now. For
		// example, a call at 14:23:45.5 gives 18:00:45.5 today.
		Calendar startTimeCalendar = Calendar.getInstance();
		startTimeCalendar.set(Calendar.HOUR_OF_DAY, 18);
		startTimeCalendar.set(Calendar.MINUTE, 0);

		// Cancelling before setting means a reschedule replaces the alarm, and when show-all-time
		// is on the cancel alone clears it.
		scheduleManager.cancel(startPendingIntent);

		if (!PreferenceManager.getInstance(this).getShowAllTime()) {
			scheduleManager.setInexactRepeating(AlarmManager.RTC,
					startTimeCalendar.getTimeInMillis(),
					AlarmManager.INTERVAL_DAY, startPendingIntent);
		}

		// end schedule
		Intent endIntent = new Intent("filter_schedule_off");
		PendingIntent endPendingIntent = PendingIntent.getBroadcast(this, 102,
				endIntent, 0);

		Calendar endTimeCalendar = Calendar.getInstance();
		endTimeCalendar.set(Calendar.HOUR_OF_DAY, 9);
		endTimeCalendar.set(Calendar.MINUTE, 0);
		// Once 18:00 has passed, the next 9:00 is tomorrow's, so the filter stays on tonight.
		if (startTimeCalendar.before(Calendar.getInstance())) {
			endTimeCalendar.add(Calendar.DAY_OF_MONTH, 1);
		}

		scheduleManager.cancel(endPendingIntent);

		if (!PreferenceManager.getInstance(this).getShowAllTime()) {
			scheduleManager.setInexactRepeating(AlarmManager.RTC,
					endTimeCalendar.getTimeInMillis(),
					AlarmManager.INTERVAL_DAY, endPendingIntent);
		}

		// Runs only when alarms are active and an overlay is attached. The hour must be strictly
		// between 9 and 18, so 10:00 to 17:59 turns the filter off, while 9:30 (hour 9) leaves it
		// alone.
		if (!PreferenceManager.getInstance(this).getShowAllTime()
				&& filterView != null) {
			int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			if (hour > 9 && hour < 18) {
				// not night
				PreferenceManager.getInstance(this).setFilterONOFF(false);

				showNotify(PreferenceManager.getInstance(this).getFilterONOFF());

				// create overlay
				if (PreferenceManager.getInstance(this).getFilterONOFF()) {
					createOverlay();
				} else {
					removeOverlay();
				}
			}
		}
	}

	/**
	 * Dispatches on the action string. Every branch reads preferences fresh, so senders store new
	 * values before they broadcast.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(ACTION_COLOR_CHANGE)) {
				// change color
				if (filterView != null) {
					filterView.findViewById(R.id.container).setBackgroundColor(
							PreferenceManager.getInstance(context)
									.getFilterColor());
				}
			} else if (action.equals(ACTION_FILTER_ON_OFF)) {
				Log.w("WARN", "ACTION_FILTER_ON_OFF!!");
				// The schedule receiver always supplies is_on, which sets the state outright.
				// Without it the state toggles: stored true becomes false and the overlay is
				// removed.
				if (intent.hasExtra("is_on")) {
					PreferenceManager.getInstance(context).setFilterONOFF(
							intent.getBooleanExtra("is_on", false));
				} else {
					PreferenceManager.getInstance(context).setFilterONOFF(
							!PreferenceManager.getInstance(context)
									.getFilterONOFF());
				}

				// The preference is written before these reads, so the notification and the
				// overlay follow the new state.
				showNotify(PreferenceManager.getInstance(context)
						.getFilterONOFF());

				// create overlay
				if (PreferenceManager.getInstance(context).getFilterONOFF()) {
					createOverlay();
				} else {
					removeOverlay();
				}
			} else if (action.equals(ACTION_CHANGE_FILTER_ALL_TIME)) {
				scheduleFilterAutoOn();
			} else if (action.equals(ACTION_FILTER_RELOAD)) {
				showNotify(true);
			}
		}

	};

	@Override
	public void onDestroy() {
		super.onDestroy();

		showNotify(false);
		// Unregistering before removing the overlay stops a late ON_OFF broadcast from adding it
		// back afterwards.
		unregisterReceiver(receiver);
		removeOverlay();
	}

}
