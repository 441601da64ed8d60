/*
 * Adds each listed person to one group through the platform group helper, as a cancellable
 * background job. Before each person the loop checks the cancel flag, and it pauses 100 ms between
 * adds. Only a run that was not cancelled posts ADD_TO_GROUP_OK to the handler.
 */
package com.valletix.android.progress;

import android.content.Context;
import android.os.Handler;

import com.valletix.android.GroupConstants;
import com.valletix.android.util.Platform;
import com.valletix.android.util.ProgressableRunnable;
import com.valletix.android.util.ProgressableTask;
import com.valletix.util.IOUtil;

public class AddToGroupRunnable implements ProgressableRunnable {
	private final Context _context;
	private final long _groupID;
	private final Long[] _personIDs;
	private final Handler _handler;
	/**
	 * Volatile so that a cancel set from another thread is seen by the running loop.
	 */
	private volatile boolean _isCancelled;

	public AddToGroupRunnable(Context context, Long[] personIDs, long groupID, Handler handler) {
		_context = context;
		_handler = handler;
		_personIDs = personIDs;
		_groupID = groupID;
	}

	public void run(ProgressableTask task) {
		for (Long personID : _personIDs) {
			if (_isCancelled)
				break;

			Platform.getGroupHelper().addToGroup(_context, personID, _groupID);

			IOUtil.sleep(100);
		}

		if (!_isCancelled)
			_handler.sendEmptyMessage(GroupConstants.ADD_TO_GROUP_OK);
	}

	public void onCancel() {
		_isCancelled = true;
	}
}
