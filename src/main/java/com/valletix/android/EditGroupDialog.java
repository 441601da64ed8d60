/*
 * Dialog that renames an existing group: the base dialog shows the current name under the edit
 * title, and save passes the entered name with the group's id to the group helper.
 */
package com.valletix.android;

import android.content.Context;

import com.valletix.android.util.GroupHelper;
import com.valletix.android.util.Platform;

public class EditGroupDialog extends AbstractEditGroupDialog {

    private GroupHelper _helper = Platform.getGroupHelper();

    private final GroupInfo _groupInfo;

    public EditGroupDialog(final Context context, GroupInfo groupInfo) {
        super(context, R.string.edit_group_name, groupInfo.name);

        _groupInfo = groupInfo;
    }

    @Override
    protected void save(String groupName) {
        _helper.updateGroup(getContext(), _groupInfo.id, groupName);
    }

}
