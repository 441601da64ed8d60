/*
 * Builds a multi-choice dialog listing every group, for adding the given contacts to the groups
 * the user ticks. The group rows fill parallel name and ID arrays, and a boolean array shared with
 * MarkGroupOnClickListener records the ticks. On OK, each ticked group gets its own add task, then
 * the contact list is requeried.
 */
package com.valletix.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;

import com.valletix.android.db.DBUtil;
import com.valletix.android.util.GroupHelper;
import com.valletix.android.util.Platform;

public class MarkAsDialog {

    private static final GroupHelper _helper = Platform.getGroupHelper();

    public static AlertDialog getDialog(final ContactListActivity context, 
            final Long[] contacts, 
            long currentGroupID) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        Cursor cursor = Platform.getGroupHelper().getAllGroups(context);
        int count = cursor.getCount();
        final CharSequence[] names = new CharSequence[count];
        final long[] ids = new long[count];
        // Every entry starts false, so no group is pre-ticked, whatever currentGroupID holds.
        final boolean[] checkedStatus = new boolean[count];
        int index = 0;
        // Row i of the cursor fills index i of both names and ids, which keeps a ticked row tied
        // to its group ID.
        while (cursor.moveToNext()) { 
            names[index] = DBUtil.getString(cursor, _helper.getNameColumn());
            ids[index] = DBUtil.getLong(cursor, "_id");
            index++;
        }
        builder.setMultiChoiceItems(names, checkedStatus, new MarkGroupOnClickListener(checkedStatus));
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                for (int i = 0; i < ids.length; i++) {
                    long id = ids[i];
                    if (checkedStatus[i]) {
                        GroupUtil.addToGroup(context, contacts, id, context._handler);
                    } 
                }
                // Runs right after the add tasks are started, not after they finish.
                context.requery();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setTitle(R.string.mark_as);
        return builder.create();
    }

}
