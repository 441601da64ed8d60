/*
 * Builds a contact's detail lines from ContactsContract raw contact entity rows and supplies
 * list-row phone numbers through a background loader. getContent reads every entity row for a
 * contact id and sorts the values by MIME type into four de-duplicated lists held in instance
 * fields. It then joins each non-empty list into one "label : a, b" line. getDisplayNumber answers
 * from a static cache; on a miss it records the row view and its id and wakes the loader thread.
 * That thread is started by onCreate and interrupted by onDestroy. It queries the pending ids as
 * one batch, fills the cache and asks the activity to refresh its list.
 */
package com.valletix.android.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Process;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;

import com.valletix.android.ContactListActivity;
import com.valletix.android.GroupConstants;
import com.valletix.android.R;
import com.valletix.android.db.DBUtil;
import com.valletix.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The helper class contacts related UI constructing and content generating
 * using the ContactsContract provider
 * 
 * 
 */
public class ContactHelper2_0 implements ContactHelper {

	/**
	 * Name of the column that holds each entity row's MIME type. It is used both to dispatch rows
	 * and to select phone rows in the loader query.
	 */
	private static final String MIME_TYPE = "mimetype";

	private static final String FIELD_SEPARATOR = " : ";

	/**
	 * Joins several values of one field, so phones 111 and 222 become "111, 222" after the label
	 * and FIELD_SEPARATOR.
	 */
	private static final String VALUE_SEPARATOR = ", ";

	public static String CONTENT_URI =
		"content://com.android.contacts/raw_contact_entities";

	/**
	 * Static, so it is shared by all instances. An empty string marks an id that has no phone row,
	 * so that id is not queued again. Synchronized: the loader thread fills it while the UI thread
	 * reads it.
	 */
	private static final Map<Integer, String> numberCache =
		Collections.synchronizedMap(new HashMap<Integer, String>());

	/**
	 * extractNode ignores any row whose MIME type is not in this list, before it dispatches
	 * anything.
	 */
	private static List<String> MIMETYPES = new ArrayList<String>(6);

	static {
		MIMETYPES.add(StructuredName.CONTENT_ITEM_TYPE);
		MIMETYPES.add(Phone.CONTENT_ITEM_TYPE);
		MIMETYPES.add(Email.CONTENT_ITEM_TYPE);
		MIMETYPES.add(Photo.CONTENT_ITEM_TYPE);
		MIMETYPES.add(Organization.CONTENT_ITEM_TYPE);
		MIMETYPES.add("vnd.android.cursor.item/note");
	}

	public synchronized String[] getContent(Uri uri, Context context) {

		String id = uri.getLastPathSegment();

		Uri rawContactUri = Uri.parse(CONTENT_URI);

		ContentResolver resolver = context.getContentResolver();

		Cursor contactDataCursor = null;

		String[] projection = null;

		// The projection is null, so all columns come back. The filter is on the aggregate contact
		// id, so rows from every raw contact merged into that contact are read.
		String sel = Data.CONTACT_ID + "=?";

		String[] selArgs = new String[] { id };

		String sortOrder = null;

		contactDataCursor = resolver.query(rawContactUri, projection, sel,
				selArgs, sortOrder);

		try {
			// Only the first row's deleted flag is checked. A null cursor, no rows, or a deleted
			// first row all yield an empty array, and the finally block still closes the cursor.
			if (contactDataCursor != null
					&& contactDataCursor.moveToNext()
					&& !DBUtil.getBoolean(contactDataCursor,
							RawContacts.DELETED)) {
				// The lists are instance fields refilled on each call. That is why getContent is
				// synchronized: two concurrent calls would otherwise mix their values.
				this.name = new LinkedList<String>();
				this.phone = new LinkedList<String>();
				this.email = new LinkedList<String>();
				this.organization = new LinkedList<String>();

				do {
					extractNode(context, contactDataCursor);
				} while (contactDataCursor.moveToNext());
			} else {
				return new String[0];
			}
		} finally {
			if (contactDataCursor != null) {
				contactDataCursor.close();
			}
		}

		// Lines come out in the order name, phone, email, organization. Empty lists are skipped,
		// so the array holds zero to four entries.
		List<String> res = new ArrayList<String>(4);
		appendFieldValue(res, R.string.name, this.name, context);
		appendFieldValue(res, R.string.phone, this.phone, context);
		appendFieldValue(res, R.string.email, this.email, context);
		appendFieldValue(res, R.string.organization, this.organization, context);

		return res.toArray(new String[0]);
	}

	private void appendFieldValue(List<String> result, int field,
			List<String> value, Context context) {
		if (!value.isEmpty()) {
			StringBuilder buf = new StringBuilder();
			buf.append(context.getText(field));
			buf.append(FIELD_SEPARATOR);
			buf.append(StringUtil.joinString(VALUE_SEPARATOR,value));

			result.add(buf.toString());
		}
	}

	private void extractNode(Context context, Cursor cursor) {
		String mimeType = DBUtil.getString(cursor,
				MIME_TYPE);
		if (mimeType == null || !MIMETYPES.contains(mimeType)) {
			return;
		}

		if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
			extractStructuredName(context, cursor);
		} else if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
			extractPhone(context, cursor);
		} else if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
			extractEmail(context, cursor);
		} else if (Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
			extractOrganization(context, cursor);
		}
	}

	private void extractStructuredName(Context context, Cursor cursor) {
		String displayName = DBUtil.getString(cursor,
				StructuredName.DISPLAY_NAME);

		add(name, displayName);
	}

	private void extractPhone(Context context, Cursor cursor) {
		String number = DBUtil.getString(cursor, Phone.NUMBER);

		add(phone, number);

	}

	private void extractEmail(Context context, Cursor cursor) {
		String email = DBUtil.getString(cursor, Email.DATA);

		add(this.email, email);

	}

	private void extractOrganization(Context context, Cursor cursor) {
		final String[] ORGANIZATION_FIELDS = new String[] {
				Organization.COMPANY, Organization.TITLE,
				Organization.DEPARTMENT, Organization.JOB_DESCRIPTION,
				Organization.PHONETIC_NAME, Organization.SYMBOL,
				Organization.OFFICE_LOCATION };

		// All seven organization fields go into one list, so the company and the title both
		// appear, comma-joined, in the organization line.
		for (int j = 0; j < ORGANIZATION_FIELDS.length; j++) {
			String key = ORGANIZATION_FIELDS[j];
			String data = DBUtil.getString(cursor, key);

			add(organization, data);
		}
	}


	private void add(List<String> valueCollector, String string) {
		// Drops empty values and exact duplicates, which can occur when several raw contacts of
		// one contact carry the same value. Insertion order is kept.
		if (StringUtil.isNotEmpty(string) && !valueCollector.contains(string)) {
			valueCollector.add(string);
		}
	}

	private List<String> name;

	private List<String> phone;

	private List<String> email;

	private List<String> organization;

	public CharSequence getDisplayNumber(Context context,Cursor cursor, View view) {
		// The cache key is the row's Data._ID value. On a miss, the loading text is shown until
		// the loader fills the entry and the list refreshes.
		int id = DBUtil.getInt(cursor,
						Data._ID);
		String number = numberCache.get(id);
		if (number == null) {
			number = context.getString(R.string.loading);

			addToNumberCacheItem(view, id);
		}
		
		return number;
	}

	/**
	 * Pending lookups, keyed by row view, so a view reused for another row keeps only its latest
	 * id. It has its own lock because the UI thread adds entries while the loader drains them.
	 */
	private final HashMap<View, Integer> PERSON_IDS = new HashMap<View, Integer>();

	private NumberLoaderThread _contactNumberLoader;

	private void addToNumberCacheItem(View view, int id) {
		synchronized (PERSON_IDS) {
			PERSON_IDS.put(view, id);
		}

		notifyNumberLoader();
	}

	private void notifyNumberLoader() {
		// _contactNumberLoader is created in onCreate, so onCreate must run before any number
		// lookup or scroll-idle call.
		synchronized (_contactNumberLoader) {
			// Load for the items displaying to the user
			_contactNumberLoader.notifyAll();
		}
	}

	private Collection<Integer> getNumberCacheItems() {
		synchronized (PERSON_IDS) {
			// A set: two row views may wait for the same id, which must be looked up once.
			Collection<Integer> ret = new HashSet<Integer>();
			
			ret.addAll(PERSON_IDS.values());
			
			// Clearing while still holding the lock hands each pending id to exactly one batch.
			PERSON_IDS.clear();
			
			return ret;
		}
	}

	boolean isNumberCacheEmpty() {
		synchronized (PERSON_IDS) {
			return PERSON_IDS.isEmpty();
		}
	}

	/**
	 * To load the number asynchronously. Set the text to "Loading..." initially
	 * and load the number async
	 */
	public void onCreate(ContactListActivity activity) {
		_contactNumberLoader = new NumberLoaderThread(this, activity);
		_contactNumberLoader.start();
	}

	public void onDestroy() {
		// The interrupt makes a current or later wait throw InterruptedException, which ends the
		// loop in run.
		_contactNumberLoader.interrupt();
	}

	public void onScrollIdle() {
		// Wakes the loader, whose loop waits while the activity is scrolling, so rows queued
		// during a scroll load once it stops.
		notifyNumberLoader();
	}

	private class NumberLoaderThread extends Thread {
		private ContactListActivity _activity;
		private ContactHelper2_0 _helper;

		public NumberLoaderThread(ContactHelper2_0 helper,
				ContactListActivity activity) {
			setName("number loader");
			this._activity = activity;
			this._helper = helper;
		}

		@Override
		public void run() {
			try {
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				while (true) {
					if (_helper.isNumberCacheEmpty() || _activity.isScrolling()) {
						synchronized (this) {
							// Checked again under the lock that notifyNumberLoader takes, so a
							// notify sent since the check above is not lost.
							if (_helper.isNumberCacheEmpty() || _activity.isScrolling()) {
								wait();
							}
						}

						// After a wake, the thread waits up to one more second, or until the next
						// notify, then loops back to recheck. Ids queued during that time join the
						// same batch.
						synchronized (this) {
							wait(1000);
						}
						continue;
					}

					Collection<Integer> ids = _helper.getNumberCacheItems();
					// The ids are integers joined into an in-list; for example, ids 3 and 7 give
					// "contact_id in (3,7)".
					final String personIDs = StringUtil.joinString(",", ids);
					final String ID_WHERE = Data.CONTACT_ID + " in (" + personIDs + ")";

					// phone numbers of all requested contacts
					final String[] PROJECTION = new String[] {
							Data.CONTACT_ID,
							Phone.NUMBER
					};

					// Ascending IS_PRIMARY puts a primary number after the others. Its put then
					// overwrites theirs, so the cache keeps the primary number for that contact.
					final String SORT_ORDER = Data.IS_PRIMARY + " asc";
					Cursor personNumberCursor = _activity.getContentResolver().query(
							Uri.parse(CONTENT_URI), 
							PROJECTION,
							ID_WHERE 
								+ " AND " + MIME_TYPE + "=?"
							,
							new String[]{Phone.CONTENT_ITEM_TYPE},
							SORT_ORDER);

					try {

						while (personNumberCursor.moveToNext()) {
							Integer id = personNumberCursor.getInt(0);
							String number = personNumberCursor.getString(1);
							
							numberCache.put(id, number);

							// Whatever remains in ids after this loop had no phone row at all.
							ids.remove(id);
						}

						for (Integer id : ids) {
							numberCache.put(id, "");
						}

						// One refresh message per batch makes the list redraw with the newly
						// cached numbers.
						_activity.sendEmptyMessage(GroupConstants.REFRESH_LIST);
					} finally {
						personNumberCursor.close();
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
