/*
 * A task body run with a ProgressableTask, plus a cancellation callback.
 */
package com.valletix.android.util;

public interface ProgressableRunnable {
    void run(ProgressableTask task);

    void onCancel();
}
