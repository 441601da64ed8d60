/*
 * Copies each tick change in a multi-choice dialog into a caller-owned array, so the dialog's OK
 * handler can read the final choices.
 */
package com.valletix.android;

import android.content.DialogInterface;

class MarkGroupOnClickListener implements DialogInterface.OnMultiChoiceClickListener {
    
    private final boolean[] _checkedStatus;
    
    public MarkGroupOnClickListener(boolean[] checkedStatus) {
        // The array is kept by reference; its length must cover every row the dialog shows.
        _checkedStatus = checkedStatus;
    }

    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        _checkedStatus[which] = isChecked;
    }

}
