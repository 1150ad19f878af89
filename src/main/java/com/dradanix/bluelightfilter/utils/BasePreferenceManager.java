/*
 * Wraps one SharedPreferences file, named after the package, in put and get pairs for each type,
 * and subclasses choose the keys and defaults. Every put opens its own editor and commits, so each
 * call is a separate synchronous disk write on the calling thread.
 */
package com.dradanix.bluelightfilter.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to the app's SharedPreferences. Each put is written at once, so values outlive the
 * process.
 */
public class BasePreferenceManager {

	private final SharedPreferences preferences;

	public BasePreferenceManager(Context c) {
		// The application context, since PreferenceManager keeps this instance for good.
		preferences = c.getApplicationContext().getSharedPreferences(
				c.getPackageName(), Context.MODE_PRIVATE);
	}

	protected void put(String key, boolean value) {
		// commit, not apply, finishes the write before put returns. Its boolean success result is
		// discarded.
		preferences.edit().putBoolean(key, value).commit();
	}

	protected void put(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	protected void put(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	protected boolean get(String key, boolean def) {
		// def is returned when the key is unset. If the key holds a value of another type,
		// getBoolean throws ClassCastException.
		return preferences.getBoolean(key, def);
	}

	protected int get(String key, int def) {
		return preferences.getInt(key, def);
	}

	/**
	 * Returns null when the key is unset.
	 */
	protected String get(String key) {
		return preferences.getString(key, null);
	}
}
