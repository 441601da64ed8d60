/*
 * Appends each log message, followed by a newline, to a fixed file on external storage, opening
 * and closing the file on every call. Info and error messages are written the same way. When a
 * throwable is given, its stack trace follows the message. Write failures are dropped silently.
 */
package com.valletix.android.log;

import com.valletix.log.LoggerStream;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class FileLoggerStream implements LoggerStream {
	private static final String LOG_FILE = "/sdcard/valletix-trace.txt";

	public void error(String message) {
		log(message);
	}

	public void error(String message, Throwable t) {
		log(message, t);
	}

	public void info(String message) {
		error(message);
	}

	public void info(String message, Throwable t) {
		error(message, t);
	}

	private void log(String message) {
		FileOutputStream out = null;
		try {
			// Passing true opens the file in append mode, so earlier entries are kept.
			out = new FileOutputStream(LOG_FILE, true);
			out.write(message.getBytes());
			out.write('\n');
		}
		catch (IOException e) {
			// empty
		}
		finally {
			close(out);
		}
	}

	private void log(String message, Throwable t) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(LOG_FILE, true);
			out.write(message.getBytes());
			out.write('\n');
			PrintStream stream = new PrintStream(out);
			t.printStackTrace(stream);
			// Closing the PrintStream also closes the file stream underneath it, so the later
			// close in finally finds that stream already closed.
			stream.close();
		}
		catch (IOException e) {
			// empty
		}
		finally {
			close(out);
		}
	}

	/**
	 * Also when a write failed, so no file descriptor is left open.
	 */
	private static void close(FileOutputStream out) {
		if (out != null) {
			try {
				out.close();
			}
			catch (IOException e) {
				// empty
			}
		}
	}
}
