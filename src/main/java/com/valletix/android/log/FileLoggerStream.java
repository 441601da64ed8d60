package com.valletix.android.log;

import com.valletix.log.LoggerStream;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Appends every message to one file on external storage.
 */
public class FileLoggerStream implements LoggerStream {
	private static final String LOG_FILE = "/sdcard/valletix-trace.txt";

	public void error(String message) {
		log(message);
	}

	public void error(String message, Throwable t) {
		log(message, t);
	}

	/**
	 * info is written exactly like error, with no level marker.
	 */
	public void info(String message) {
		error(message);
	}

	public void info(String message, Throwable t) {
		error(message, t);
	}

	/**
	 * Opens and closes the file for each message. Write failures are dropped, so no IOException
	 * ever reaches the caller.
	 */
	private void log(String message) {
		try {
			// true opens the file in append mode, so earlier entries are kept.
			FileOutputStream out = new FileOutputStream(LOG_FILE, true);
			// getBytes uses the platform default charset.
			out.write(message.getBytes());
			out.write('\n');
			out.close();
		}
		catch (IOException e) {
			// empty
		}
	}

	private void log(String message, Throwable t) {
		try {
			FileOutputStream out = new FileOutputStream(LOG_FILE, true);
			out.write(message.getBytes());
			out.write('\n');
			PrintStream stream = new PrintStream(out);
			t.printStackTrace(stream);
			stream.close();
		}
		catch (IOException e) {
			// empty
		}
	}
}
