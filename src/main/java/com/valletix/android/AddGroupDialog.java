/*
 * Creates a group: the dialog starts empty, the base class validates the name, and save inserts it
 * through the platform group helper.
 */
package com.valletix.android;

import android.content.Context;

import com.valletix.android.util.Platform;

public class AddGroupDialog extends AbstractEditGroupDialog
{
   public AddGroupDialog(Context context)
   {
      super(context, R.string.add_group);
   }

   @Override
   protected void save(String groupName)
   {
      Platform.getGroupHelper().insertGroup(getContext(), groupName);
   }
}
