/*
 * Static helpers that run group actions on contacts: adding, removing and deleting, messaging a
 * group by SMS or email, and setting a ringtone or voicemail flag. The contact-changing actions
 * wrap a worker runnable in a ProgressableTask that is started at once behind a spinner dialog,
 * and the caller's Handler goes to the runnable. Group-based overloads first resolve the group to
 * person IDs through the shared GroupHelper, then fall through to the collection overloads. Every
 * intent goes out through one launcher that turns a missing handler activity into a toast.
 */
package com.valletix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import com.valletix.android.progress.AddToGroupRunnable;
import com.valletix.android.progress.DeleteGroupRunnable;
import com.valletix.android.progress.RemoveFromGroupRunnable;
import com.valletix.android.progress.SetRingtoneRunnable;
import com.valletix.android.progress.SetVoiceMailRunnable;
import com.valletix.android.setting.GroupSetting;
import com.valletix.android.setting.SettingConstants;
import com.valletix.android.sms.SMSActivity;
import com.valletix.android.util.GroupHelper;
import com.valletix.android.util.Platform;
import com.valletix.android.util.ProgressableTask;
import com.valletix.log.Logger;
import com.valletix.util.IntByRef;
import com.valletix.util.StringUtil;

import java.util.Collection;
import java.util.List;

public class GroupUtil {
	
	/**
	 * Substrings a group name may not contain; validateGroupName checks them in this order.
	 */
	private static final String[] INVALID_CHARACTERS = new String[] {
		"/",
		"\\",
		"#",
		"%"
    };
	
	/**
	 * Obtained once when the class loads and shared by every lookup of person IDs, phones and
	 * emails below.
	 */
	private static final GroupHelper _helper = Platform.getGroupHelper();

	/**
	 * Returns null for an empty ID array and starts no task, so callers must check for null;
	 * otherwise the task is already running when it is returned.
	 */
	public static ProgressableTask addToGroup(Context context, Long[] contactIDList, long groupID, Handler handler) {
		ProgressableTask ret;
		if (contactIDList.length == 0) {
			ret = null;
		} else {			
			AddToGroupRunnable runnable = new AddToGroupRunnable(context, contactIDList, groupID, handler);
			ret = new ProgressableTask(context, runnable, R.string.adding_to_group, ProgressDialog.STYLE_SPINNER);
			ret.start();
		}
		return ret;
	}
	
	/**
	 * Unlike the add and remove paths, there is no empty check here: a task is always created and
	 * started.
	 */
	public static ProgressableTask deleteGroup(Context context, GroupInfo groupInfo, Handler handler) {
		DeleteGroupRunnable runnable = new DeleteGroupRunnable(context, groupInfo, handler);
		ProgressableTask ret = new ProgressableTask(context, runnable, R.string.removing_from_group, ProgressDialog.STYLE_SPINNER);
		ret.start();
		return ret;
	}

	/**
	 * Same contract as addToGroup: an empty array gives null and no task.
	 */
	public static ProgressableTask removeFromGroup(Context context, Long[] contactIDList, long groupID, Handler handler) {
		ProgressableTask ret;
		if (contactIDList.length == 0) {
			ret = null;
		} else {			
			RemoveFromGroupRunnable runnable = new RemoveFromGroupRunnable(context, contactIDList, groupID, handler);
			ret = new ProgressableTask(context, runnable, R.string.removing_from_group, ProgressDialog.STYLE_SPINNER);
			ret.start();
		}
		return ret;
	}
	
	public static void showMessage(Context context, int resourceID) {
		showMessage(context, context.getText(resourceID));
	}
	
	public static void showMessage(Context context, CharSequence message) {
		Toast.makeText(
				context, 
				message, 
				Toast.LENGTH_LONG).show();
	}
	
	public static boolean isAllContactsGroup(long groupID) {
		return groupID == GroupConstants.ALL_CONTACTS_GROUP_ID;
	}
	
	public static boolean isUncategorizedContactsGroup(long groupID) {
		return groupID == GroupConstants.UNCATEGORIZED_CONTACTS_GROUP_ID;
	}

	public static GroupInfo getAllContactsGroupInfo(Context context) {
		return new GroupInfo(
				GroupConstants.ALL_CONTACTS_GROUP_ID, 
				context.getString(R.string.all_contacts), 
				true);
	}
	
	/**
	 * Resolves the group to person IDs first, so messaging a group and messaging a chosen set of
	 * contacts share one path.
	 */
	public static void sendSMS(Context context, GroupInfo group) {
		Collection<Long> personIDCollection = getPersonIDs(context, group);
		sendSMS(context, personIDCollection);
	}
	
	public static void sendSMS(Context context, Collection<Long> personIDCollection) {
		List<String> phoneList = getPhoneList(context, personIDCollection);
		// An empty phone list covers both an empty group and a group whose members have no
		// numbers; either case only shows a toast.
		if (phoneList.isEmpty()) {
			showMessage(context, R.string.no_phone_in_group);
		} else {
			Intent i;
			// The system messaging app gets one sms: URI with numbers joined by semicolons, so
			// ["555","777"] becomes "sms:555;777"; the in-app screen instead gets a comma-joined
			// "number" extra.
			if (GroupSetting.systemSMS(context)) {
				String number = StringUtil.joinString(";", phoneList);
				String uri = "sms:" + number;
	            i = new Intent(Intent.ACTION_SENDTO, Uri.parse(uri));
			} else {
				i = new Intent(context, SMSActivity.class);
				i.putExtra("number", StringUtil.joinString(",", phoneList));
			}
            startActivity(context, i);
		}
	}
	
	public static void sendEmail(Context context, GroupInfo group) {
		Collection<Long> personIDCollection = getPersonIDs(context, group);
		sendEmail(context, personIDCollection);
	}

	public static void sendEmail(final Context context, Collection<Long> personIDCollection) {
		List<String> emailList = getEmailList(context, personIDCollection);
		if (emailList.isEmpty()) {
			showMessage(context, R.string.no_email_in_group);
		} else {
			final String[] recipients = emailList.toArray(new String[0]);
			String mode = GroupSetting.getEmailRecipient(context);
			// In "prompt" mode a dialog asks for the recipient mode each time; any other stored
			// mode is passed straight on.
			if ("prompt".equals(mode)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.email_recipients);
				// Holds the row last tapped in the dialog; the OK handler reads it later, so it
				// must be a final holder and not a local int.
				final IntByRef index = new IntByRef();
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						index.setValue(which);
					}
				};
				// The row index is mapped through SettingConstants.RECIPIENTS_MODE, so the order
				// of R.array.email_recipients_prompt must match that array.
				builder.setSingleChoiceItems(R.array.email_recipients_prompt, 0, listener);
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						sendEmail(context, recipients, SettingConstants.RECIPIENTS_MODE[index.getValue()]);
					}
				});
				builder.show();
			} else {
				sendEmail(context, recipients, mode);
			}
		}
	}
	
	/**
	 * "to" puts the addresses into the mailto URI joined by semicolons; "cc" and "bcc" keep the
	 * bare mailto URI and pass the addresses as an extra. Any other mode opens the composer with
	 * no recipients.
	 */
	private static void sendEmail(Context context, String[] recipients, String mode) {
        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        if ("to".equals(mode)) {
        	i.setData(Uri.parse("mailto:" + StringUtil.joinString(";", recipients)));
        } else if ("cc".equals(mode)) {
        	i.putExtra(Intent.EXTRA_CC, recipients);
        } else if ("bcc".equals(mode)) {
        	i.putExtra(Intent.EXTRA_BCC, recipients);
        }
        startActivity(context, i);
	}
	
	public static ProgressableTask setRingtone(Activity activity, Uri uri, GroupInfo group, Handler handler) {
		Collection<Long> personIDCollection = getPersonIDs(activity, group);
		return setRingtone(activity, uri, personIDCollection, handler);
	}
	
	public static ProgressableTask setRingtone(Activity activity, Uri uri, Collection<Long> personIDCollection, Handler handler) {
		// An empty collection returns null and starts no task, as in the add and remove helpers.
		if (personIDCollection.isEmpty()) {
			return null;
		}
		SetRingtoneRunnable runnable = new SetRingtoneRunnable(activity, personIDCollection, uri, handler);
		ProgressableTask ret = new ProgressableTask(activity, runnable, R.string.updating_ringtone, ProgressDialog.STYLE_SPINNER);
		ret.start();
		return ret;
	}
	
	public static ProgressableTask setVoiceMail(Activity activity, boolean on, GroupInfo group, Handler handler) {
		Collection<Long> personIDCollection = getPersonIDs(activity, group);
		return setVoiceMail(activity, on, personIDCollection, handler);
	}

	public static ProgressableTask setVoiceMail(Activity activity, boolean on, Collection<Long> personIDCollection, Handler handler) {
		if (personIDCollection.isEmpty()) {
			return null;
		}
		SetVoiceMailRunnable runnable = new SetVoiceMailRunnable(activity, on, personIDCollection, handler);
		// The progress text follows the direction of the change, so one runnable serves both on
		// and off.
		int msgID = on ? R.string.turning_on_voicemail : R.string.turning_off_voicemail;
		ProgressableTask ret = new ProgressableTask(activity, runnable, msgID, ProgressDialog.STYLE_SPINNER);
		ret.start();
		return ret;
	}

	/**
	 * The result comes back to the activity's onActivityResult with request code
	 * GroupConstants.RINGTONE_PICKED. The picker opens on the default ringtone and hides
	 * the silent option.
	 */
	public static void pickRingtone(Activity activity) {
		Intent i = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		i.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
		i.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
		i.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        i.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uri);
		try {
			activity.startActivityForResult(i, GroupConstants.RINGTONE_PICKED);
		} catch (ActivityNotFoundException t) {
			Logger.DEFAULT.error(t);
			Toast toast = Toast.makeText(activity, R.string.unsupported_operation, Toast.LENGTH_LONG);
			toast.show();
		}		
	}
	
	/**
	 * Every SMS and email intent in this class goes through here, so a device with no matching app
	 * shows a toast and the error is logged rather than thrown.
	 */
	private static void startActivity(Context context, Intent i) {
		try {
			context.startActivity(i);
		} catch (ActivityNotFoundException t) {
			Logger.DEFAULT.error(t);
			showMessage(context, R.string.unsupported_operation);
		}
	}
	
	private static List<String> getEmailList(Context context, Collection<Long> personIDList) {
		return _helper.getEmailList(context, personIDList);
	}

	private static List<String> getPhoneList(Context context, Collection<Long> personIDList) {
		return _helper.getPhoneList(context, personIDList);
	}

	public static Collection<Long> getPersonIDs(Context context, GroupInfo groupInfo) {
		return _helper.getPersonIDs(context, groupInfo);
	}

	public static boolean isNewGroup(int which) {
		return which == GroupConstants.NEW_GROUP_ID;
	}
	
	public static boolean isAddToGroup(long groupID) {
		return groupID == GroupConstants.ADD_TO_GROUP_ID;
	}
	
	public static boolean isNewContactToGroup(long groupID) {
		return groupID == GroupConstants.NEW_CONTACT_TO_GROUP_ID;
	}

	/**
	 * Throws on the first banned substring found, with that substring as the message; for "a/b#c"
	 * the message is "/", since "/" is checked before "#".
	 */
	public static void validateGroupName(String name) throws IllegalArgumentException {
		for (String invalid : INVALID_CHARACTERS) {
			if (name.contains(invalid)) {
				throw new IllegalArgumentException(invalid);
			}
		}
	}

	/**
	 * Builds an SQL IN or NOT IN condition from the IDs: column "_id" with [3, 5] gives "_id in
	 * (3,5)" when include is true and "_id NOT in(3,5)" when it is false. The IDs are written into
	 * the text directly, not bound as arguments.
	 */
	public static CharSequence getWhereString(String columnName, Collection<Long> idList, boolean include) {	    
	    String operation = include ? " in (" : " NOT in(";
	    StringBuilder whereClause = new StringBuilder(columnName + operation);
	    whereClause.append(StringUtil.joinString(",", idList));
	    whereClause.append(")");
	    return whereClause;
	}

}
