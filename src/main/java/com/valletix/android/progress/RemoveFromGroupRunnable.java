/*
 * Removes the listed people from one group as a cancellable background job, through the platform
 * group helper. When the helper supports batch removal, all ids go in one call. Otherwise each
 * person is removed in turn, with a cancel check before each one and a 100 ms pause after it.
 */
package com.valletix.android.progress;

import android.content.Context;
import android.os.Handler;

import com.valletix.android.GroupConstants;
import com.valletix.android.util.GroupHelper;
import com.valletix.android.util.Platform;
import com.valletix.android.util.ProgressableRunnable;
import com.valletix.android.util.ProgressableTask;
import com.valletix.util.IOUtil;

public class RemoveFromGroupRunnable implements ProgressableRunnable {
	private static final GroupHelper _helper = Platform.getGroupHelper();

	private final Context _context;
	private final long _groupID;
	private final Long[] _personIDs;
	private final Handler _handler;
	/**
	 * Volatile so that onCancel, called from another thread, is seen by the loop.
	 */
	private volatile boolean _isCancelled;

	public RemoveFromGroupRunnable(Context context, Long[] personIDs, long groupID, Handler handler) {
		_context = context;
		_handler = handler;
		_personIDs = personIDs;
		_groupID = groupID;
	}

	/**
	 * Only the one-by-one path checks for cancel and sends REMOVE_FROM_GROUP_OK. The batch path does
	 * neither here.
	 */
	public void run(ProgressableTask task) {
		if (!_helper.supportBatchRemove()) {
			for (Long personID : _personIDs) {
				// A cancel stops the loop before the next person, and anyone already removed stays
				// removed.
				if (_isCancelled)
					break;
				
				_helper.removeFromGroup(_context, personID.longValue(), _groupID);

				IOUtil.sleep(100);
			}
			
			if (!_isCancelled)
				_handler.sendEmptyMessage(GroupConstants.REMOVE_FROM_GROUP_OK);
		}
		else {
			_helper.removeFromGroup(_context, _personIDs, _groupID);
		}
	}

	public void onCancel() {
		_isCancelled = true;
	}
}
