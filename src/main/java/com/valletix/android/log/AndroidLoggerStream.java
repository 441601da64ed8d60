/*
 * Sends log messages to the Android system log under one fixed tag, with errors at error level and
 * info at info level.
 */
package com.valletix.android.log;

import android.util.Log;

import com.valletix.log.LoggerStream;

public class AndroidLoggerStream implements LoggerStream {
	private static final String LOG_TAG = "valletix";

	public void error(String message) {
		Log.e(LOG_TAG, message);
	}

	public void error(String message, Throwable t) {
		Log.e(LOG_TAG, message, t);
	}

	public void info(String message) {
		Log.i(LOG_TAG, message);
	}

	public void info(String message, Throwable t) {
		Log.i(LOG_TAG, message, t);
	}

}
