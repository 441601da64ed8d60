package com.valletix.android.contactlist;

import android.content.Intent;
import android.view.MenuItem;

import com.valletix.android.ContactListActivity;
import com.valletix.android.GroupInfo;

/**
 * Menu listener that reopens ContactListActivity for the same group, passing the group's id, name
 * and system flag as extras.
 */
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
		intent.putExtra("group_id", _groupInfo.id);
		intent.putExtra("group_name", _groupInfo.name);
		intent.putExtra("system_id", _groupInfo.isSystem);
		intent.putExtra("selection", 1);
		// Request code 1 comes back with the result, so the activity can tell this apart from
		// request code 2 used by NewContactListener.
		_contactListActivity.startActivityForResult(intent, 1);

		// Returning true marks the click as handled.
		return true;
	}
}
