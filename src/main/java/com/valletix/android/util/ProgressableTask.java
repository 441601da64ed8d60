package com.valletix.android.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

/**
 * Runs a ProgressableRunnable off the UI thread behind a progress dialog. Create and start it on
 * the UI thread: the dialog is closed there when the work ends.
 */
public class ProgressableTask implements Runnable {

    private final ProgressableRunnable _runnable;

    private final ProgressDialog _dialog;

    private final Handler _handler = new Handler();

    private volatile boolean _done;

    /**
     * style is the ProgressDialog style, e.g. ProgressDialog.STYLE_SPINNER.
     */
    public ProgressableTask(Context context, ProgressableRunnable runnable, int messageID, int style) {
        _runnable = runnable;
        _dialog = new ProgressDialog(context);
        _dialog.setMessage(context.getText(messageID));
        _dialog.setProgressStyle(style);
    }

    public void start() {
        _dialog.show();
        new Thread(this).start();
    }

    public void run() {
        try {
            _runnable.run(this);
        } finally {
            _done = true;
            _handler.post(new Runnable() {
                public void run() {
                    _dialog.dismiss();
                }
            });
        }
    }

    public boolean isDone() {
        return _done;
    }

    public void cancel() {
        _runnable.onCancel();
        _dialog.dismiss();
    }
}
