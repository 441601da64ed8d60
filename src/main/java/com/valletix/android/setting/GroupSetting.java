/*
 * Reads the group SMS, email, font and license settings from the default shared preferences as
 * strings, and turns some of them into booleans or floats. Each public getter passes a
 * SettingConstants key and a default to one string lookup. The boolean getters compare the stored
 * value with a constant. The font getters parse the stored string and fall back to the built-in
 * default when it is not a number.
 */
package com.valletix.android.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

/**
 * all group setting stored in the default shared preferences.
 */
public class GroupSetting {

	public static boolean smsPrimaryOnly(Context context) {
		return primaryOnly(context, SettingConstants.SMS_KEY);
	}

	public static boolean emailPrimaryOnly(Context context) {
		return primaryOnly(context, SettingConstants.EMAIL_KEY);
	}

	public static String getEmailRecipient(Context context) {
		return getValue(context, SettingConstants.RECIPIENTS_KEY, 
			SettingConstants.TO);
	}

	private static boolean primaryOnly(Context context, String key) {
		// An unset value defaults to PRIMARY, so primary-only is true until a different choice is
		// stored.
		String value = getValue(context, key, SettingConstants.PRIMARY);
		return SettingConstants.PRIMARY.equals(value);
	}

	public static boolean systemSMS(Context context) {
		// The default depends on the device model. A model starting with "Droid" defaults to
		// VALLETIX, so this returns false; any other model defaults to SYSTEM and returns true.
		String value = getValue(context, SettingConstants.SMS_APP_KEY,
			Build.MODEL.startsWith("Droid") ? 
				SettingConstants.VALLETIX : SettingConstants.SYSTEM);
		return SettingConstants.SYSTEM.equals(value);
	}

	public static String getGroupFontSize(Context context) {
		return getValue(context, SettingConstants.GROUP_FONT_KEY,
			SettingConstants.DEFAULT_GROUP_FONT);
	}

	public static String getContactFontSize(Context context) {
		return getValue(context, SettingConstants.CONTACT_FONT_KEY,
			SettingConstants.DEFAULT_CONTACT_FONT);
	}

	public static String getLicense(Context context) {
		// Returns null when no license has been stored.
		return getValue(context, SettingConstants.LICENSE_KEY, null);
	}

	public static float getGroupFontSizeValue(Context context) {
		float fontSize;
		try {
			// A stored value such as "abc" throws NumberFormatException here, so the default "20"
			// is parsed instead, giving 20.0f.
			fontSize = Float.parseFloat(getGroupFontSize(context));
		} catch (NumberFormatException e) {
			fontSize = Float.parseFloat(SettingConstants.DEFAULT_GROUP_FONT);
		}
		return fontSize;
	}

	public static float getContactFontSizeValue(Context context) {
		float fontSize;
		try {
			// This uses the same fallback as the group size but with the contact default, so a bad
			// value gives 16.0f.
			fontSize = Float.parseFloat(getContactFontSize(context));
		} catch (NumberFormatException e) {
			fontSize = Float.parseFloat(SettingConstants.DEFAULT_CONTACT_FONT);
		}
		return fontSize;
	}

	private static String getValue(Context context, String key, String defaultValue) {
		SharedPreferences preference = 
			PreferenceManager.getDefaultSharedPreferences(context);

		return preference.getString(key, defaultValue);
	}
}
