/*
 * Stores the app's settings as typed key/value pairs through the inherited put and get methods,
 * behind a lazily created process-wide singleton. Each setting has a key constant and a
 * setter/getter pair. Boolean and int getters pass a default that is returned when nothing is
 * stored, while String getters use the one-argument get.
 */
package com.dradanix.bluelightfilter.utils;

import android.content.Context;

public class PreferenceManager extends BasePreferenceManager {

	private static PreferenceManager instance = null;

	/**
	 * Double-checked locking creates the instance once. Only the Context from the first call
	 * reaches the constructor, and later arguments are ignored.
	 */
	public static PreferenceManager getInstance(Context c) {
		if (instance == null) {
			synchronized (PreferenceManager.class) {
				if (instance == null) {
					instance = new PreferenceManager(c);
				}
			}
		}

		return instance;
	}

	private static final String KEY_IS_FIRST = "key_is_first";
	private static final String KEY_COLOR = "key_color";
	private static final String KEY_IS_ON_OFF = "key_is_on_off";
	private static final String KEY_BOOT_AUTO_SHOW = "key_boot_auto_show";
	private static final String KEY_SHOW_ALL_TIME = "key_show_all_time";
	private static final String KEY_BUY_PRO_VERSION = "key_buy_pro_version";
	private static final String KEY_NOTIFICATION_ICON_FILE = "key_notification_icon_file";
	private static final String KEY_NOTIFICATION_TITLE = "key_notification_icon_title";
	private static final String KEY_NOTIFICATION_DESCRIPTION = "key_notification_description";

	private PreferenceManager(Context c) {
		super(c);
	}

	public void setIsFirst(boolean isFirst) {
		put(KEY_IS_FIRST, isFirst);
	}

	public boolean getIsFirst() {
		// True until something stores false, so a fresh install reports a first run.
		return get(KEY_IS_FIRST, true);
	}

	public void setFilterColor(int color) {
		put(KEY_COLOR, color);
	}

	public int getFilterColor() {
		return get(KEY_COLOR, 0x47BB8300);
	}

	public void setFilterONOFF(boolean isOn) {
		put(KEY_IS_ON_OFF, isOn);
	}

	/**
	 * Defaults to true, so with nothing stored FilterService adds the overlay in onCreate. Its
	 * ON_OFF receiver writes this value before reading it back.
	 */
	public boolean getFilterONOFF() {
		return get(KEY_IS_ON_OFF, true);
	}

	public void setAutoShowWhenBoot(boolean isAutoShow) {
		put(KEY_BOOT_AUTO_SHOW, isAutoShow);
	}

	/**
	 * Defaults to true, so the boot receiver starts FilterService unless this is set to false.
	 */
	public boolean getAutoShowWhenBoot() {
		return get(KEY_BOOT_AUTO_SHOW, true);
	}

	public void setShowAllTime(boolean allTime) {
		put(KEY_SHOW_ALL_TIME, allTime);
	}

	/**
	 * Defaults to true, and true makes FilterService cancel its daily on/off alarms without
	 * setting new ones and skip its daytime switch-off.
	 */
	public boolean getShowAllTime() {
		return get(KEY_SHOW_ALL_TIME, true);
	}

	public void setBuyProVersion(boolean isBuy) {
		put(KEY_BUY_PRO_VERSION, isBuy);
	}

	public boolean getBuyProVersion() {
		return get(KEY_BUY_PRO_VERSION, false);
	}

	public void setNotificationIconFile(String path) {
		put(KEY_NOTIFICATION_ICON_FILE, path);
	}

	/**
	 * Read by FilterService as a file name inside its files directory; a blank value falls back to
	 * the launcher icon.
	 */
	public String getNotificationIconFile() {
		return get(KEY_NOTIFICATION_ICON_FILE);
	}

	public void setNotificationTitle(String title) {
		put(KEY_NOTIFICATION_TITLE, title);
	}

	public String getNotificationTitle() {
		return get(KEY_NOTIFICATION_TITLE);
	}

	public void setNotificationDescription(String desc) {
		put(KEY_NOTIFICATION_DESCRIPTION, desc);
	}

	public String getNotificationDescription() {
		return get(KEY_NOTIFICATION_DESCRIPTION);
	}
}
