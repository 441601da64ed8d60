/*
 * Turns send-to-voicemail on or off for each listed contact as a cancellable background job. One
 * shared value is written to each contact's URI from the group helper, with 100 ms between
 * updates. A run that was not cancelled posts the matching on or off completion code to the
 * handler.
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

public class SetVoiceMailRunnable implements ProgressableRunnable {
	private GroupHelper _helper = Platform.getGroupHelper();

	private final Context _context;
	private final Collection<Long> _personIDs;
	private final Handler _handler;
	private final boolean _on;
	private volatile boolean _isCancelled;

	public SetVoiceMailRunnable(Context context, boolean on, Collection<Long> personIDs, Handler handler) {
		_context = context;
		_handler = handler;
		_personIDs = personIDs;
		_on = on;
	}

	public void run(ProgressableTask task) {
		ContentValues values = new ContentValues();
		// The column takes an integer flag: true stores 1 and false stores 0.
		values.put("send_to_voicemail", (_on) ? 1 : 0);

		ContentResolver contentResolver = _context.getContentResolver();

		for (Long personID : _personIDs) {
			if (_isCancelled)
				break;

			Uri uri = _helper.getContactUri(_context, personID.longValue());
			contentResolver.update(uri, values, null, null);

			IOUtil.sleep(100);
		}

		// A cancel that arrives after the last update, for example during the final pause, still
		// stops this message from being sent.
		if (!_isCancelled)
			_handler.sendEmptyMessage((_on) ? GroupConstants.TURN_ON_VOICEMAIL_OK : GroupConstants.TURN_OFF_VOICEMAIL_OK);
	}

	public void onCancel() {
		_isCancelled = true;
	}
}
