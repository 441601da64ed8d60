/*
 * A one-row cursor holding a synthetic "all contacts" group, built as a ContentValues list and
 * handed to ListCursor. Its name column comes from the platform group helper.
 */
package com.valletix.android;

import android.content.ContentValues;
import android.content.Context;
import android.provider.Contacts;

import com.valletix.android.util.GroupHelper;
import com.valletix.android.util.Platform;

import java.util.ArrayList;
import java.util.List;

public class AllContactsGroupCursor extends ListCursor
{
   /**
    * Fetched once at class load and shared by the row builder and getColumnNames, so both use the
    * same name column.
    */
   private static GroupHelper _helper = Platform.getGroupHelper();

   public AllContactsGroupCursor(Context context)
   {
      super(getAllContactsGroupList(context));
   }

   private static List<ContentValues> getAllContactsGroupList(Context context)
   {
      List<ContentValues> allContactsGroup = new ArrayList<ContentValues>(1);

      ContentValues values = new ContentValues();
      // This reserved id marks the synthetic row.
      values.put(Contacts.Groups._ID, GroupConstants.ALL_CONTACTS_GROUP_ID);
      values.put(_helper.getNameColumn(), context.getString(R.string.all_contacts));
      values.put(Contacts.Groups.SYSTEM_ID, "all contacts");

      allContactsGroup.add(values);

      return allContactsGroup;
   }

   @Override
   public String[] getColumnNames()
   {
      // Lists the same three keys the single row is built with.
      return new String[] { Contacts.Groups._ID, _helper.getNameColumn(), Contacts.Groups.SYSTEM_ID };
   }
}
