/*
 * Holds the preference keys, the default font sizes, and the string values stored for the SMS,
 * email, recipient and SMS-app choices. GroupSetting and the settings screen use them to read and
 * compare stored values.
 */
package com.valletix.android.setting;

public class SettingConstants {

	public static final String GROUP_FONT_KEY = "group font";

	public static final String CONTACT_FONT_KEY = "contact font";

	/**
	 * The defaults are strings because the font preferences store strings; GroupSetting parses
	 * them to floats.
	 */
	public static final String DEFAULT_GROUP_FONT = "20";

	public static final String DEFAULT_CONTACT_FONT = "16";

	public static final String SMS_KEY = "group sms";

	public static final String EMAIL_KEY = "group email";

	public static final String RECIPIENTS_KEY = "recipients";

	public static final String SMS_APP_KEY = "group_sms_app";

	public static final String LICENSE_KEY = "license";

	/**
	 * This lists three of the four recipient modes; PROMPT is not among them.
	 */
	public static final String[] RECIPIENTS_MODE = {"to", "cc", "bcc"};

	public static final String PRIMARY = "primary";

	public static final String ALL = "all";

	public static final String TO = "to";

	public static final String CC = "cc";

	public static final String BCC = "bcc";

	public static final String PROMPT = "prompt";

	public static final String VALLETIX = "valletix";

	public static final String SYSTEM = "system";

}
