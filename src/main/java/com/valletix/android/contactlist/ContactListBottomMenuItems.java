/*
 * Builds the ordered list of bottom-menu entries for the contact list screen. Each entry pairs an
 * icon and a label resource with a click listener. Unless the list is view-only, the add and
 * new-contact entries come first. The SMS, email and mark entries, whose listeners come from the
 * activity, are always appended after them.
 */
package com.valletix.android.contactlist;

import com.valletix.android.ContactListActivity;
import com.valletix.android.GroupInfo;
import com.valletix.android.R;
import com.valletix.android.menu.BottomMenuItem;

import java.util.ArrayList;
import java.util.List;

public class ContactListBottomMenuItems {
    
    public static List<BottomMenuItem> getItems(ContactListActivity activity, GroupInfo groupInfo, boolean viewOnly, boolean selectionMode) {
        List<BottomMenuItem> items = new ArrayList<BottomMenuItem>();

        // In view-only mode the list holds three entries; otherwise it holds five, with add and
        // new at the front.
        if (!viewOnly) {
            BottomMenuItem add = new BottomMenuItem(R.drawable.add_contact, R.string.menu_item_add, new AddContactListener(activity, groupInfo));
            BottomMenuItem newContact = new BottomMenuItem(R.drawable.new_contact, R.string.menu_item_new, new NewContactListener(activity));
            items.add(add);
            items.add(newContact);
        }
        
        BottomMenuItem sms = new BottomMenuItem(R.drawable.sms,R.string.menu_item_sms,activity.getSMSListener());
        BottomMenuItem email = new BottomMenuItem(R.drawable.email,R.string.menu_item_email,activity.getEmailListener());
        BottomMenuItem mark = new BottomMenuItem(R.drawable.icon,R.string.menu_item_mark,activity.getMarkListener());

        items.add(sms);
        items.add(email);
        items.add(mark);
        
        return items;
    }

}
