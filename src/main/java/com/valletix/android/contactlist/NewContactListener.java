/*
 * Handles the "new" bottom-menu item by opening the system's contact insert screen for the legacy
 * People content URI, with the result returning to the contact list activity.
 */
package com.valletix.android.contactlist;

import android.content.Intent;
import android.provider.Contacts;
import android.view.MenuItem;

import com.valletix.android.ContactListActivity;
import com.valletix.android.GroupConstants;

public class NewContactListener implements MenuItem.OnMenuItemClickListener {
	private final ContactListActivity _contactListActivity;

	public NewContactListener(ContactListActivity activity) {
		_contactListActivity = activity;
	}

	public boolean onMenuItemClick(MenuItem item) {
		Intent intent = new Intent(Intent.ACTION_INSERT, Contacts.People.CONTENT_URI);
		// Its own request code keeps this result separate from AddContactListener's.
		_contactListActivity.startActivityForResult(intent, GroupConstants.NEW_CONTACT_REQUEST_CODE);

		// Returning true marks the click as consumed.
		return true;
	}
}
