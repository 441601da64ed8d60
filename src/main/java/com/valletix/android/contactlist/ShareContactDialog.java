/*
 * Builds a dialog that shows a contact's content lines, fetched through the platform contact
 * helper and joined with newlines. Its share button sends that same text to whatever app handles a
 * plain-text ACTION_SEND.
 */
package com.valletix.android.contactlist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.valletix.android.R;
import com.valletix.android.util.Platform;
import com.valletix.util.StringUtil;

/**
 * Shows a contact's details and shares them as text.
 */
public class ShareContactDialog {

    public static AlertDialog getDialog(final Activity activity, Uri contactUri) {
        String[] content = Platform.getContactHelper().getContent(contactUri, activity);
        // The text is final so the click listener below can capture it, which means the shared
        // text is exactly what the dialog shows.
        final String text = StringUtil.joinString("\n", content);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.share);
        builder.setMessage(text);
        builder.setPositiveButton(R.string.share, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, text);
                activity.startActivity(intent);
            }
        });
        // With a null listener, the cancel button only closes the dialog.
        builder.setNegativeButton(android.R.string.cancel, null);
        return builder.create();
    }
}
