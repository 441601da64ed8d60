/*
 * Builds the settings screen from the setting resource and keeps each preference's summary text in
 * step with its value. On creation, each summary is filled from the stored value read through
 * GroupSetting. A change listener then recomputes the summary from the new value before that value
 * is saved. The font listeners reject empty values, so empty values are never stored. The license
 * listener compares the entered text with a generated serial number and shows a toast with the
 * result.
 */
package com.valletix.android.setting;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import com.valletix.android.R;
import com.valletix.android.SerialNumberGenerator;

public class GroupSettingActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.layout.setting);

		// The key must exist in the setting resource, because the result is used below without a
		// null check.
		Preference groupFontPreference = findPreference(SettingConstants.GROUP_FONT_KEY);
		String fontSize = GroupSetting.getGroupFontSize(this);
		// The summary shows the stored size, or the default "20" when none is stored, formatted
		// into the font_size_summary string.
		groupFontPreference.setSummary(getString(R.string.font_size_summary, fontSize));
		groupFontPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Returning false for a null or empty value keeps the old size stored and leaves
				// its summary unchanged.
				boolean handled = false;
				if (newValue != null && !"".equals(newValue)) {
					preference.setSummary(getString(R.string.font_size_summary, newValue));
					handled = true;
				}
				return handled;
			}
		});

		Preference contactFontPreference = findPreference(SettingConstants.CONTACT_FONT_KEY);
		fontSize = GroupSetting.getContactFontSize(this);
		contactFontPreference.setSummary(getString(R.string.font_size_summary, fontSize));
		contactFontPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean handled = false;
				if (newValue != null && !"".equals(newValue)) {
					preference.setSummary(getString(R.string.font_size_summary, newValue));
					handled = true;
				}
				return handled;
			}
		});

		Preference smsAppSetting = findPreference(SettingConstants.SMS_APP_KEY);
		// systemSMS applies the model-dependent default, so the first summary matches what
		// GroupSetting reports.
		int smsAppSummary = getSMSAppSummary(GroupSetting.systemSMS(this));
		smsAppSetting.setSummary(smsAppSummary);
		smsAppSetting.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The new value is not stored yet at this point, so the summary is derived from
				// newValue and not read back through GroupSetting.
				int summary = getSMSAppSummary(isSystem(newValue));
				preference.setSummary(summary);
				return true;
			}
		});

		Preference smsSetting = findPreference(SettingConstants.SMS_KEY);
		int smsSummary = getSMSSummary(GroupSetting.smsPrimaryOnly(this));
		smsSetting.setSummary(smsSummary);
		smsSetting.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Any value other than PRIMARY, for example ALL, gives the all-recipients summary.
				int summary = getSMSSummary(isPrimary(newValue));
				preference.setSummary(summary);
				return true;
			}
		});

		Preference emailSetting = findPreference(SettingConstants.EMAIL_KEY);
		int emailSummary = getEmailSummary(GroupSetting.emailPrimaryOnly(this));
		emailSetting.setSummary(emailSummary);
		emailSetting.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				int summary = getEmailSummary(isPrimary(newValue));
				preference.setSummary(summary);
				return true;
			}
		});

		Preference recipientPreference = findPreference(SettingConstants.RECIPIENTS_KEY);
		recipientPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The cast requires the recipients preference to hold String values.
				int summary = getEmailRecipient((String) newValue);
				preference.setSummary(summary);
				return true;
			}
		});
		String emailRecipient = GroupSetting.getEmailRecipient(this);
		// The stored recipient defaults to TO when unset, so the summary starts as the email_to
		// text.
		recipientPreference.setSummary(getEmailRecipient(emailRecipient));

		Preference licensePreference = (Preference) findPreference(SettingConstants.LICENSE_KEY);
		licensePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The serial number is generated for this activity on each change and compared
				// with the entered text.
				String correct = SerialNumberGenerator.getSN(GroupSettingActivity.this);
				boolean ok = correct.equals(newValue);
				showMessage(ok ? R.string.register_ok : R.string.register_failed);
				// This returns true even when the text does not match, so the entered text is
				// stored either way; only the toast differs.
				return true;
			}
		});
	}

	private void showMessage(int messageID) {
		Toast.makeText(this, messageID, Toast.LENGTH_LONG).show();
	}

	/**
	 * Maps the primary-only flag to the summary resource shown under the group SMS preference.
	 */
	private int getSMSSummary(boolean primary) {
		return primary ?
				R.string.group_sms_primary_summary : R.string.group_sms_all_summary;
	}

	private int getSMSAppSummary(boolean system) {
		return system ? R.string.system_sms : R.string.valletix_sms;
	}

	private int getEmailSummary(boolean primary) {
		return primary ?
				R.string.group_email_primary_summary : R.string.group_email_all_summary;
	}

	/**
	 * Returns 0 when the value matches none of to, cc, bcc or prompt, for example when it is null.
	 */
	private int getEmailRecipient(String value) {
		int stringID = 0;
		if (SettingConstants.TO.equals(value)) {
			stringID = R.string.email_to;
		} else if (SettingConstants.CC.equals(value)) {
			stringID = R.string.email_cc;
		} else if (SettingConstants.BCC.equals(value)) {
			stringID = R.string.email_bcc;
		} else if (SettingConstants.PROMPT.equals(value)) {
			stringID = R.string.email_prompt;
		}

		return stringID;
	}

	/**
	 * Calling equals on the constant means a null newValue compares as false instead of throwing.
	 */
	private boolean isSystem(Object value) {
		return SettingConstants.SYSTEM.equals(value);
	}

	private boolean isPrimary(Object value) {
		return SettingConstants.PRIMARY.equals(value);
	}
}
