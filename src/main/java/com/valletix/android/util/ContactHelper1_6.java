/*
 * Builds a contact's detail lines and the phone text for list rows from the older Contacts
 * provider tables. getContent runs four queries in a fixed order: name and note, then phones, then
 * contact methods, then organizations. Each query feeds one shared list through append, which
 * writes "label:value" entries and drops empty values. Every query closes its cursor in a finally
 * block, and a null cursor simply adds nothing. The lifecycle hooks do nothing here, and
 * getDisplayNumber reads whatever row the caller has positioned the cursor on.
 */
package com.valletix.android.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts.ContactMethods;
import android.provider.Contacts.Organizations;
import android.provider.Contacts.People;
import android.provider.Contacts.Phones;
import android.view.View;

import com.valletix.android.ContactListActivity;
import com.valletix.android.R;
import com.valletix.android.db.DBUtil;
import com.valletix.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The helper class contacts related UI constructing and content generating
 * using the android.provider.Contacts provider
 * 
 */
public class ContactHelper1_6 implements ContactHelper {
	/**
	 * There are no spaces around it, so a field named Home with the value 555 becomes "Home:555".
	 */
	private final static Object FIELD_SEPARATOR = ":";

	public synchronized String[] getContent(Uri uri, Context context) {
		List<String> ret = new ArrayList<String>();
		// The last path segment of the contact URI is the person id that filters the phone,
		// contact method and organization tables.
		String contactID = uri.getLastPathSegment();
		extractContact(ret, uri, context);
		extractPhones(ret, contactID, context);
		extractContactMethods(ret, contactID, context);
		extractOrganizations(ret, contactID, context);

		return ret.toArray(new String[0]);
	}

	private static void extractContact(List<String> output, Uri uri, Context context) {
		final String[] PROJECTION = new String[] { People.DISPLAY_NAME, People.NOTES };
		Cursor c = context.getContentResolver().query(uri, 
				PROJECTION, null, null, null);
		try {
			// Only the first row is read. The name and note come from the contact URI itself.
			if (c != null && c.moveToNext()) {
				String name = c.getString(0);
				String note = c.getString(1);

				append(output, context.getText(R.string.name), name);
				append(output, context.getText(R.string.note), note);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	private static void extractPhones(List<String> output, String contactID, Context context) {
		final String[] PHONES_PROJECTION = new String[] {
			Phones.LABEL,
			Phones.TYPE,
			Phones.NUMBER
		};
		Cursor c = context.getContentResolver().query(
				Phones.CONTENT_URI, 
				PHONES_PROJECTION,
				Phones.PERSON_ID + "=?" , 
				new String[]{contactID},
				null);
		try{
			if (c != null) {
				while(c.moveToNext()) {
					String label = c.getString(0);
					int type = c.getInt(1);
					// Turns the numeric type, or the custom label when the type is custom, into
					// the text shown before the number.
					CharSequence displayLabel = Phones.getDisplayLabel(context, type, label);
					String phoneNumber = c.getString(2);

					append(output, displayLabel, phoneNumber);
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	private static void extractContactMethods(List<String> output, String contactID, Context context) {
		final String[] CONTACTMETHODS_PROJECTION = new String[] {
				ContactMethods.LABEL,
				ContactMethods.KIND,
				ContactMethods.TYPE,
				ContactMethods.DATA,
		};
		Cursor c = context.getContentResolver().query(
				ContactMethods.CONTENT_URI, 
				CONTACTMETHODS_PROJECTION,
				ContactMethods.PERSON_ID + "=?" , 
				new String[]{contactID},
				null);
		try{
			if (c != null) {
				while(c.moveToNext()) {
					String label = c.getString(0);
					int kind = c.getInt(1);
					int type = c.getInt(2);
					// The kind is passed as well, because methods of different kinds, such as
					// email or postal, use separate label sets.
					CharSequence displayLabel = ContactMethods.getDisplayLabel(context, kind, type, label);
					String data = c.getString(3);

					append(output, displayLabel, data);
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	private static void extractOrganizations(List<String> output, String contactID, Context context) {
		final String[] ORGANIZATION_PROJECTION = new String[] {
				Organizations.LABEL,
				Organizations.TYPE,
				Organizations.COMPANY
		};
		Cursor c = context.getContentResolver().query(
				Organizations.CONTENT_URI, 
				ORGANIZATION_PROJECTION,
				Organizations.PERSON_ID + "=?" , 
				new String[]{contactID},
				null);
		try{
			if (c != null) {
				while(c.moveToNext()) {
					String label = c.getString(0);
					int type = c.getInt(1);
					CharSequence displayLabel = Organizations.getDisplayLabel(context, type, label);
					// The label variable is reused here to hold the company name, which becomes
					// the value placed after the organization's label.
					label = c.getString(2);

					append(output, displayLabel, label);
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	private static void append(List<String> output, CharSequence fieldName, CharSequence data) {
		// Entries whose data StringUtil reports as empty are skipped, so fields the contact lacks
		// leave no line.
		if (StringUtil.isNotEmpty(data)) {
			StringBuilder buf = new StringBuilder(fieldName);
			buf.append(FIELD_SEPARATOR);
			buf.append(data);

			output.add(buf.toString());
		}
	}

	/**
	 * This variant keeps no per-activity state, so its lifecycle callbacks are empty.
	 */
	public void onCreate(ContactListActivity activity) {
	}

	public void onDestroy() {
	}

	public void onScrollIdle() {
	}

	public CharSequence getDisplayNumber(Context context,Cursor cursor, View view) {
		
		StringBuilder buf = null;
		// Display the number with its type label
		String number = DBUtil.getString(cursor, Phones.NUMBER);
		// An empty number leaves buf null, so null is returned and the caller gets no text.
		if (StringUtil.isEmpty(number)) {
			// No number to display
		} else {
			int numberType = DBUtil.getInt(cursor, Phones.TYPE);
			String numberLabel = DBUtil.getString(cursor, Phones.LABEL);
		
			buf = new StringBuilder();
			// Produces the type label, one space, then the number, for example "Mobile 555".
			buf.append(Phones.getDisplayLabel(context, numberType, numberLabel));
			buf.append(" ");	
			buf.append(number);
		}

		return buf;
	}
	
}
