/*
 * Deletes a group as a cancellable background job. It passes itself to the platform group helper
 * so the helper can call back into it. On the one-by-one path, members are removed with 100 ms
 * pauses and then the group row is deleted. The deleted method posts DELETE_GROUP_OK, with the
 * group name, to the UI handler.
 */
package com.valletix.android.progress;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.provider.Contacts;

import com.valletix.android.GroupConstants;
import com.valletix.android.GroupInfo;
import com.valletix.android.GroupUtil;
import com.valletix.android.util.GroupHelper;
import com.valletix.android.util.Platform;
import com.valletix.android.util.ProgressableRunnable;
import com.valletix.android.util.ProgressableTask;
import com.valletix.util.IOUtil;

import java.util.Collection;

public class DeleteGroupRunnable implements ProgressableRunnable {
	/**
	 * Shared by all instances and fetched once, when the class loads.
	 */
	private static final GroupHelper _helper = Platform.getGroupHelper();

	private final Context _context;
	private final GroupInfo _groupInfo;
	private final Handler _handler;
	private volatile boolean _isCancelled;

	public DeleteGroupRunnable(Context context, GroupInfo groupInfo, Handler handler) {
		_context = context;
		_handler = handler;
		_groupInfo = groupInfo;
	}

	public void run(ProgressableTask task) {
		_helper.deleteGroup(_context, _groupInfo.id, this);
	}

	// removes every member one by one, then deletes the group itself
	public void deleteGroup16() {
		Collection<Long> personIDs = GroupUtil.getPersonIDs(_context, _groupInfo);
		for (Long personID : personIDs) {
			if (_isCancelled)
				break;
			
			_helper.removeFromGroup(_context, personID.longValue(), _groupInfo.id);

			IOUtil.sleep(100);
		}

		if (!_isCancelled) {
			ContentResolver contentResolver = _context.getContentResolver();
			// Runs only when no cancel arrived, so a cancelled run keeps the group row and any
			// members not yet removed.
			contentResolver.delete(Contacts.Groups.CONTENT_URI, "_id=" + _groupInfo.id, null);

			deleted();
		}
	}

	/**
	 * Called by the helper once the group and its memberships are gone.
	 */
	public void deleted() {
		// back to ui
		Message message = Message.obtain();
		message.what = GroupConstants.DELETE_GROUP_OK;
		// The group name rides along as the message object so the handler can show it.
		message.obj = _groupInfo.name;
		_handler.sendMessage(message);
	}

	public void onCancel() {
		_isCancelled = true;
	}
}
