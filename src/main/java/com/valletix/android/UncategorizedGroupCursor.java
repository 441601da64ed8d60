/*
 * Supplies a one-row cursor for the uncategorized contacts pseudo-group, so it can be listed like
 * a real group. The row holds the fixed group ID, the localized label and a system ID string, and
 * getColumnNames reports those three columns.
 */
package com.valletix.android;

import android.content.ContentValues;
import android.content.Context;
import android.provider.BaseColumns;
import android.provider.Contacts;

import com.valletix.android.util.GroupHelper;
import com.valletix.android.util.Platform;

import java.util.ArrayList;
import java.util.List;

public class UncategorizedGroupCursor extends ListCursor
{
    /**
     * Shared by the static row builder and getColumnNames, so the row and the reported columns use
     * the same name column.
     */
    private static final GroupHelper _helper = Platform.getGroupHelper();

    public UncategorizedGroupCursor( Context context )
    {
        // The row list is built by a static method because it must be passed to the superclass
        // constructor before this instance exists.
        super( getUncategorizedGroupList( context ) );
    }
    
    private static List<ContentValues> getUncategorizedGroupList( Context context )
    {
        List<ContentValues> ungrouped = new ArrayList<ContentValues>( 1 );
        ContentValues values = new ContentValues();
        values.put( BaseColumns._ID, GroupConstants.UNCATEGORIZED_CONTACTS_GROUP_ID );
        values.put( _helper.getNameColumn(), context.getString( R.string.uncategorized_contacts ) );
        values.put( Contacts.Groups.SYSTEM_ID, "uncategorized contacts" );
        ungrouped.add( values );
        return ungrouped;
    }

    @Override
    public String[] getColumnNames()
    {
        return new String[]{ BaseColumns._ID, _helper.getNameColumn(), Contacts.Groups.SYSTEM_ID };
    }   
}
