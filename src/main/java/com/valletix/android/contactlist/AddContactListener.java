/*
 * Handles the "add" bottom-menu item by reopening the contact list activity for the current group
 * and waiting for its result. The group's id, name and system flag travel as intent extras, along
 * with a selection extra set to 1.
 */
package com.valletix.android.contactlist;

import android.content.Intent;
import android.view.MenuItem;

import com.valletix.android.ContactListActivity;
import com.valletix.android.GroupConstants;
import com.valletix.android.GroupInfo;

public class AddContactListener implements MenuItem.OnMenuItemClickListener {
	private final ContactListActivity _contactListActivity;
	private final GroupInfo _groupInfo;

	public AddContactListener(ContactListActivity activity, GroupInfo info) {
		_contactListActivity = activity;
		_groupInfo = info;
	}

	public boolean onMenuItemClick(MenuItem item) {
		Intent intent = new Intent();
		intent.setClass(_contactListActivity, ContactListActivity.class);
		intent.putExtra(GroupConstants.GROUP_ID, _groupInfo.id);
		intent.putExtra(GroupConstants.GROUP_NAME, _groupInfo.name);
		intent.putExtra(GroupConstants.IS_SYSTEM, _groupInfo.isSystem);
		intent.putExtra(GroupConstants.SELECTION, 1);
		// The request code comes back with the result, so the activity can tell this apart from
		// NewContactListener's.
		_contactListActivity.startActivityForResult(intent, GroupConstants.SELECTION_REQUEST_CODE);

		// Returning true marks the click as consumed, so the menu does no further handling for it.
		return true;
	}
}
