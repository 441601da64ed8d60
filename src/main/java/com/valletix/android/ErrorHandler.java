/*
 * Installs a process-wide handler for uncaught exceptions that formats the stack trace into a bug
 * report handed to MenuUtil.feedback, then passes the same exception to whatever handler was the
 * default before.
 */
package com.valletix.android;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class ErrorHandler implements Thread.UncaughtExceptionHandler {

    private static volatile boolean _isRegistered;

    private Thread.UncaughtExceptionHandler _original;

    private Context _context;

    /**
     * Synchronized with the flag so at most one instance is ever installed; later calls, even with
     * other contexts, do nothing, so the first caller's context is the one kept.
     */
    public static synchronized void register(Context context) {
        if (!_isRegistered) {
            _isRegistered = true;
            Thread.setDefaultUncaughtExceptionHandler(new ErrorHandler(context));
        }
    }

    private ErrorHandler(Context context) {
        _context = context;
        // Read in the constructor, which runs before setDefaultUncaughtExceptionHandler, so this
        // holds the earlier handler and never this instance.
        _original = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        String subject = "Contacts ValleTix (Free) bug report";
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ex.printStackTrace(new PrintStream(baos));

        MenuUtil.feedback(_context, subject, baos.toString());

        // With no earlier handler the exception stops here once the report has been handed off.
        if (_original != null) {
            _original.uncaughtException(thread, ex);
        }
    }
}
