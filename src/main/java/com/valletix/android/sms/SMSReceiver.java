/*
 * Receives the sent-status broadcasts that SMSActivity attaches to each message part, and records
 * each one as a sent or failed SMS row. The result code decides the message type, and the number
 * and body come from the intent extras. The values are queued in SMS_POOL under SMS_LOCK, and the
 * inserter service is then started to write them out.
 */
package com.valletix.android.sms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.LinkedList;

/**
 * SMS receiver.
 *
 */
public class SMSReceiver extends BroadcastReceiver {

	/**
	 * These are message type codes for the type column; only SENT and FAILED are set here.
	 */
	public static final int MESSAGE_TYPE_INBOX = 1;
	
	public static final int MESSAGE_TYPE_SENT = 2;

	public static final int MESSAGE_TYPE_FAILED = 5;

	public static final String ADDRESS = "address";

	public static final String PERSON = "person";

	public static final String DATE = "date";

	public static final String READ = "read";

	public static final String STATUS = "status";

	public static final String TYPE = "type";

	public static final String BODY = "body";

	/**
	 * This queue is shared with the inserter thread, and every access to it is made while holding
	 * SMS_LOCK.
	 */
	public static final LinkedList<ContentValues> SMS_POOL = new LinkedList<ContentValues>();
	
	public static final Object SMS_LOCK = new Object();

	public static void addToSMSPool(Context context, Bundle bundle, boolean success) {
		ContentValues values = new ContentValues();
		// These keys match the extras SMSActivity puts on the status intent, so the number and
		// part text come back through the broadcast.
		values.put(ADDRESS, bundle.getString(SMSActivity.KEY_NUMBER));
		// DATE is the time the status broadcast arrives, not the time the message was sent.
		values.put(DATE, System.currentTimeMillis());
		values.put(READ, 1);
		values.put(STATUS, -1);
		values.put(TYPE, success ? MESSAGE_TYPE_SENT : MESSAGE_TYPE_FAILED);
		values.put(BODY, bundle.getString(SMSActivity.KEY_CONTENT));

		System.out.println("RECEIVED INTENT " + values.get(ADDRESS) + " " + success);

		addToSMSPool(values);
	}

	private static void addToSMSPool(ContentValues values) {
		synchronized (SMS_LOCK) {	
			SMS_POOL.add(values);
			// notifyAll wakes the inserter thread if it is waiting on an empty pool.
			SMS_LOCK.notifyAll();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean success;

		int resultCode = getResultCode();
		// Any result code other than RESULT_OK marks the record as failed.
		switch (resultCode) {
			case Activity.RESULT_OK:
				success = true;
				break;
			default:
				success = false;
		}

		addToSMSPool(context, intent.getExtras(), success);
		// Started after the record is pooled: a service that found the pool empty has stopped
		// itself by now, so this start makes a new one that inserts the record.
		context.startService(new Intent(context, SMSInserterService.class));
	}
}
