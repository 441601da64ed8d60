/*
 * Runs a background thread that drains the SMS_POOL queue filled by SMSReceiver and inserts each
 * record into the SMS content provider. The thread holds SMS_LOCK while it checks and removes
 * entries. It waits up to a minute when the queue is empty, and stops the service once a wait ends
 * with the queue still empty.
 */
package com.valletix.android.sms;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.valletix.log.Logger;

/**
 * SMS content inserter.
 *
 */
public class SMSInserterService extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
		// A new thread is started each time the service is created.
		SMSInserterThread thread = new SMSInserterThread(this);
		thread.start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private static class SMSInserterThread extends Thread {

		private static final long WAIT_PERIOD = 60 * 1000L;

		private static final long INSERT_INTERVAL = 10L;

		private Service _service;

		public SMSInserterThread(Service service) {
			_service = service;
		}

		@Override
		public void run() {
			Object lock = SMSReceiver.SMS_LOCK;
			while (true) {
				synchronized (lock) {
					if (SMSReceiver.SMS_POOL.isEmpty()) {
						try {
							// Waits up to 60 seconds; the notifyAll in SMSReceiver wakes it early
							// when a record is added.
							lock.wait(WAIT_PERIOD);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if (!SMSReceiver.SMS_POOL.isEmpty()) {
						ContentValues values = SMSReceiver.SMS_POOL.remove();
						insertSMS(values);
						try {
							// The 10 ms sleep happens while the lock is held, so a receiver adding
							// a record waits until it ends.
							Thread.sleep(INSERT_INTERVAL);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}	
					} else {
						// Stopping inside the lock means any record added afterwards finds this
						// thread gone and relies on the receiver's next startService.
						_service.stopSelf();
						break;
					}
				}
			}
		}

		private void insertSMS(ContentValues values) {
			try {
				// Any failure is logged and that record is dropped, so one failed insert does not
				// end the loop.
				_service.getContentResolver().insert(Uri.parse("content://sms"), values);
			} catch (Exception e) {
				Logger.DEFAULT.error(e);
			}
		}
	}
}
