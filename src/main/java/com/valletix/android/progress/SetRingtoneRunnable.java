/*
 * Sets one custom ringtone on each listed contact as a cancellable background job. A single
 * ContentValues holding the ringtone URI string is applied to each contact's URI from the group
 * helper, with 100 ms pauses between updates. A run that was not cancelled posts SET_RINGTONE_OK.
 */
package com.valletix.android.progress;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.valletix.android.GroupConstants;
import com.valletix.android.util.GroupHelper;
import com.valletix.android.util.Platform;
import com.valletix.android.util.ProgressableRunnable;
import com.valletix.android.util.ProgressableTask;
import com.valletix.util.IOUtil;

import java.util.Collection;

public class SetRingtoneRunnable implements ProgressableRunnable {
	private GroupHelper _helper = Platform.getGroupHelper();

	private final Context _context;
	private final Collection<Long> _personIDs;
	private final Handler _handler;
	private final Uri _ringtoneUri;
	private volatile boolean _isCancelled;

	public SetRingtoneRunnable(Context context, Collection<Long> personIDs, Uri ringtoneUri, Handler handler) {
		_context = context;
		_handler = handler;
		_personIDs = personIDs;
		_ringtoneUri = ringtoneUri;
	}

	public void run(ProgressableTask task) {
		ContentValues values = new ContentValues();
		// Built once and reused for every update, so all contacts get the same ringtone string.
		values.put("custom_ringtone", _ringtoneUri.toString());

		ContentResolver contentResolver = _context.getContentResolver();

		// An empty collection skips straight to sending SET_RINGTONE_OK.
		for (Long personID : _personIDs) {
			// Checked before each contact, so after a cancel the earlier contacts stay updated and
			// the later ones are untouched.
			if (_isCancelled)
				break;

			Uri uri = _helper.getContactUri(_context, personID.longValue());
			contentResolver.update(uri, values, null, null);

			IOUtil.sleep(100);
		}

		if (!_isCancelled)
			_handler.sendEmptyMessage(GroupConstants.SET_RINGTONE_OK);
	}

	public void onCancel() {
		_isCancelled = true;
	}
}
