/*
 * Reads three boolean group display flags from the app's default shared preferences. Each public
 * check passes its key to one helper, which falls back to a default when the key has never been
 * stored.
 */
package com.valletix.android.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * group preferences stored in the default shared preferences.
 */
public class GroupPreference {

	private static final String KEY_ALL_CONTACTS = "show_all_contacts";

	private static final String KEY_SYSTEM_GROUPS = "show_system_groups";

	private static final String KEY_UNCATEGORIZED = "show_uncategorized";

	public static boolean isAllContactsEnabled(Context context) {
		return getBoolean(context, KEY_ALL_CONTACTS);
	}

	public static boolean isSystemGroupsEnabled(Context context) {
		return getBoolean(context, KEY_SYSTEM_GROUPS);
	}

	public static boolean isUncategorizedEnabled(Context context) {
		// Unlike the other two flags, this one defaults to false while it is unset.
		return getBoolean(context, KEY_UNCATEGORIZED, false);
	}

	/**
	 * The default here is true, so the all-contacts and system-groups flags stay on until a false
	 * value is stored.
	 */
	private static boolean getBoolean(Context context, String key) {
		return getBoolean(context, key, true);
	}

	private static boolean getBoolean(Context context, String key, boolean defaultValue) {
		SharedPreferences preferences = 
			PreferenceManager.getDefaultSharedPreferences(context);

		return preferences.getBoolean(key, defaultValue);
	}
}
