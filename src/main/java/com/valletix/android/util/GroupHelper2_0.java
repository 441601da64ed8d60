/*
 * Reads and changes contact groups and memberships through the ContactsContract provider, and
 * collects the contacts' phone numbers, email addresses and photos. A membership is a data row of
 * the group-membership MIME type. Inserts link it by raw contact id, and deletes match it by
 * aggregate contact id. Methods that take an Activity use managedQuery, so the Activity owns the
 * cursor; methods that take a Context return cursors the caller must close, or close their own.
 * The two pseudo-groups, all contacts and uncategorized, are recognized by id through GroupUtil
 * and queried on Contacts, not on a group URI. New groups are tagged with one account that is
 * cached for the whole process.
 */
package com.valletix.android.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Groups;

import com.valletix.android.DummyCursor;
import com.valletix.android.GroupInfo;
import com.valletix.android.GroupUtil;
import com.valletix.android.db.DBUtil;
import com.valletix.android.progress.DeleteGroupRunnable;
import com.valletix.android.setting.GroupPreference;
import com.valletix.android.setting.GroupSetting;
import com.valletix.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class GroupHelper2_0 extends GroupHelper1_6 {

    /**
     * Columns for contact list cursors. It is also the column set of the empty DummyCursor
     * returned when a group query throws IllegalArgumentException.
     */
    private static final String[] CONTACT_PROJECTION = new String[] {
        Contacts._ID, Contacts.DISPLAY_NAME
    };

    /**
     * Leaves out group rows that are still present but flagged as deleted.
     */
    private static final String NON_DELETED = Groups.DELETED + "=0";
    private static final String TITLE_NOT_NULL = "(" + Groups.TITLE + " is NOT NULL)";

    /**
     * Selects contacts whose _id is not a person in any membership row of a group with no
     * system_id. These are contacts in no user-created group. It queries the provider's own view
     * names directly, not contract constants.
     */
    private static final String UNCATEGORIZED_WHERE = "_id NOT in "
            + "(SELECT DISTINCT person FROM view_v1_group_membership where system_id is null)";

    /**
     * Has four placeholders: the MIME type, then the same LIKE pattern for data1, data4 and data6.
     * appendConstraint adds its arguments in exactly this order.
     */
    private static final String JOB_FILTER = "_id IN (SELECT DISTINCT contact_id "
            + "from view_data where mimetype=? AND (data1 LIKE ? OR data4 LIKE ? OR data6 LIKE ?))";

    /**
     * The first account found by getAccount, shared by all instances and guarded by that method's
     * class lock.
     */
    private static Account _account;

    @Override
    public GroupInfo getGroupInfo(Cursor cursorGroup) {

        // The cursor needs _ID, TITLE and SYSTEM_ID, as getAllGroups projects them. Any non-null
        // SYSTEM_ID marks a system group.
        int id = DBUtil.getInt(cursorGroup, Groups._ID);
        String name = DBUtil.getString(cursorGroup, Groups.TITLE);
        boolean isSystemGroup = !DBUtil.isNull(cursorGroup, Groups.SYSTEM_ID);
        return new GroupInfo(id, name, isSystemGroup);
    }

    @Override
    public Cursor getAllGroups(Activity context, String constraint) {

        // Builds the filter as an optional system-group clause, an optional title clause, then
        // always the deleted and title checks. Example: with system groups disabled and constraint
        // "fa", it gives "(system_id is null) AND (title LIKE ?) AND deleted=0 AND (title is NOT
        // NULL)" with one argument.
        String[] args = null;
        StringBuilder where = new StringBuilder();
        if (!GroupPreference.isSystemGroupsEnabled(context)) {
            where.append("(");
            where.append(Groups.SYSTEM_ID);
            where.append(" is null)");
        }

        if (StringUtil.isNotEmpty(constraint)) {
            if (where.length() != 0) {
                where.append(" AND ");
            }
            where.append("(");
            where.append(Groups.TITLE);
            where.append(" LIKE ?)");
            args = new String[] {
                getConstraintArg(constraint)
            };
        }

        // NON_DELETED is always appended, so the " AND " that follows always has a clause before
        // it.
        if (where.length() != 0) {
            where.append(" AND ");
        }
        where.append(NON_DELETED);

        where.append(" AND ");
        where.append(TITLE_NOT_NULL);

        return context.managedQuery(Groups.CONTENT_URI, new String[] {
                Groups._ID, Groups.TITLE, Groups.SYSTEM_ID
        }, where.toString(), args, getNameColumn() + " COLLATE LOCALIZED ASC");
    }

    @Override
    public void deleteGroup(Context context, int groupID, DeleteGroupRunnable runnable) {
        // Removes the group's membership rows before the group row, so no membership rows are left
        // pointing at the deleted id. The runnable is told afterwards, whatever the delete counts
        // were.
        String where = CommonDataKinds.GroupMembership.GROUP_ROW_ID + " = ? AND "
                + CommonDataKinds.GroupMembership.MIMETYPE + "=? ";

        ContentResolver cr = context.getContentResolver();
        cr.delete(android.provider.ContactsContract.Data.CONTENT_URI, where, new String[] {
                String.valueOf(groupID), CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE
        });

        Uri uri = Uri.withAppendedPath(Groups.CONTENT_URI, String.valueOf(groupID));

        context.getContentResolver().delete(uri, null, null);
        runnable.deleted();
    }

    @Override
    public void insertGroup(Context context, String groupName) {
        ContentValues values = new ContentValues();
        values.put(Groups.TITLE, groupName);

        // When the device has no account, the group is inserted without account columns.
        Account acct = getAccount(context);
        if (acct != null) {
            values.put(Groups.ACCOUNT_NAME, acct.name);
            values.put(Groups.ACCOUNT_TYPE, acct.type);
        }
        context.getContentResolver().insert(Groups.CONTENT_URI, values);
    }

    @Override
    public void updateGroup(Context context, long id, String newName) {
        // Renames by updating only TITLE on the group's row URI.
        Uri uri = Uri.withAppendedPath(Groups.CONTENT_URI, String.valueOf(id));
        ContentValues values = new ContentValues();
        values.put(Groups.TITLE, newName);
        context.getContentResolver().update(uri, values, null, null);
    }

    @Override
    public String getNameColumn() {

        return Groups.TITLE;
    }

    @Override
    public Cursor getAllContactsWithExcludeGroup(Activity context, GroupInfo groupInfo,
            CharSequence constraint) {

        // Returns all contacts. The selection and arguments stay null unless a display-name
        // constraint is given.
        String where = null;
        String[] whereArgs = null;
        if (StringUtil.isNotEmpty(constraint)) {
            where = Contacts.DISPLAY_NAME + " LIKE ?";
            whereArgs = new String[] {
                getConstraintArg(constraint)
            };
        }
        return context.managedQuery(Contacts.CONTENT_URI, CONTACT_PROJECTION, where, whereArgs,
                Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
    }

    @Override
    public Cursor getContactsByGroup(Activity activity, GroupInfo groupInfo, CharSequence constraint,
            int searchType) {

        try {
            StringBuilder where = new StringBuilder();
            List<String> whereArgs = new ArrayList<String>(1);
            Uri uri = null;
            // Each branch chooses a URI and a filter, and the rest of the method is shared.
            if (GroupUtil.isAllContactsGroup(groupInfo.id)) {
                uri = Contacts.CONTENT_URI;
                appendConstraint(constraint, where, whereArgs, searchType);
            } else if (GroupUtil.isUncategorizedContactsGroup(groupInfo.id)) {
                uri = Contacts.CONTENT_URI;
                where.append(UNCATEGORIZED_WHERE);

                // appendConstraint adds nothing for an empty constraint, so this check stops a
                // dangling " AND " after UNCATEGORIZED_WHERE.
                if (StringUtil.isNotEmpty(constraint)) {
                    where.append(" AND ");
                    appendConstraint(constraint, where, whereArgs, searchType);
                }
            } else {
                // A real group is queried by its title appended to CONTENT_GROUP_URI, not by its
                // id.
                uri = getGroupUri(groupInfo);
                appendConstraint(constraint, where, whereArgs, searchType);
            }

            // Passes null, not an empty array, when there are no arguments.
            String[] args = null;
            if (whereArgs.size() > 0) {
                args = whereArgs.toArray(new String[0]);
            }

            return activity.managedQuery(uri, CONTACT_PROJECTION, where.toString(), args,
                    Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
        } catch (IllegalArgumentException e) {
            // An empty cursor with the same columns lets callers bind results without checking for
            // null.
            return new DummyCursor(CONTACT_PROJECTION);
        }
    }

    /**
     * searchType picks the search field: SEARCH_NAME matches display name, SEARCH_JOB matches
     * organization fields. Any other value adds nothing.
     */
    private void appendConstraint(CharSequence constraint, StringBuilder where,
            List<String> whereArgs, int searchType) {

        // An empty constraint leaves where and whereArgs unchanged. getContactsByGroup relies on
        // this when where is still empty.
        if (StringUtil.isEmpty(constraint)) {
            return;
        }
        String constraintArg = getConstraintArg(constraint);
        if (searchType == SEARCH_NAME) {
            where.append(Contacts.DISPLAY_NAME);
            where.append(" LIKE ?");
            whereArgs.add(constraintArg);
        } else if (searchType == SEARCH_JOB) {
            where.append(JOB_FILTER);
            // These arguments must follow JOB_FILTER's placeholder order: the MIME type first,
            // then the pattern three times.
            whereArgs.add(CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
            whereArgs.add(constraintArg);
            whereArgs.add(constraintArg);
            whereArgs.add(constraintArg);
        }
    }

    private Uri getGroupUri(GroupInfo groupInfo) {

        // The provider matches the group's members by this title segment.
        return Uri.withAppendedPath(Contacts.CONTENT_GROUP_URI, groupInfo.name);
    }

    @Override
    public Cursor getContactsByGroup(Context context, GroupInfo groupInfo, String[] properties) {

        // Runs the same three cases as the Activity overload, with no filter and no sort. The
        // caller closes the cursor.
        Cursor cursor = null;
        ContentResolver cr = context.getContentResolver();

        try {
            if (GroupUtil.isAllContactsGroup(groupInfo.id)) {
                cursor = cr.query(Contacts.CONTENT_URI, properties,
                        null, null, null);
            } else if (GroupUtil.isUncategorizedContactsGroup(groupInfo.id)) {
                cursor = context.getContentResolver().query(
                        Contacts.CONTENT_URI, properties, UNCATEGORIZED_WHERE, null, null);
            } else {
                Uri uri = getGroupUri(groupInfo);
                cursor = cr.query(uri, properties, null, null, null);
            }
        } catch (IllegalArgumentException e) {
            cursor = new DummyCursor(properties);
        }
        return cursor;
    }

    /**
     * Locks on the class because _account is static. When there are no accounts it returns null
     * without caching, so later calls look again.
     */
    private static synchronized Account getAccount(Context ctx) {

        if (_account == null) {
            AccountManager accountManager = AccountManager.get(ctx);

            Account[] accounts = accountManager.getAccounts();
            if (accounts == null || accounts.length == 0) {
                return null;
            }

            // Takes whichever account AccountManager lists first, of any type.
            _account = accounts[0];
        }
        return _account;
    }

    @Override
    public Uri getContactUri(Context context, long personId) {

        return Uri.withAppendedPath(Contacts.CONTENT_URI, String.valueOf(personId));
    }

    @Override
    public void addToGroup(Context context, long personID, long groupID) {

        ContentResolver cr = context.getContentResolver();

        // A membership row must reference a raw contact, so the aggregate contact id is translated
        // first.
        ContentValues values = new ContentValues();
        values.put(CommonDataKinds.GroupMembership.MIMETYPE,
                CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
        values.put(CommonDataKinds.GroupMembership.GROUP_ROW_ID, groupID);
        values.put(CommonDataKinds.GroupMembership.RAW_CONTACT_ID, getRawContactID(context, personID));

        cr.insert(ContactsContract.Data.CONTENT_URI, values);
    }

    private long getRawContactID(Context context, long personID) {

        // Returns the first raw contact id of the aggregate, or 0 when the cursor is null or has
        // no rows. A contact with several raw contacts has only that first one added.
        Cursor cursor = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                new String[] {
                    ContactsContract.RawContacts._ID
                }, "contact_id=" + personID, null, null);
        if (cursor == null) {
            return 0;
        }
        try {
            if (cursor.moveToNext()) {
                return cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }
        return 0;
    }

    @Override
    public void removeFromGroup(Context context, long personID, long groupID) {

        // Matches on the aggregate CONTACT_ID, so rows for every raw contact of that person in
        // this group are deleted.
        String where = CommonDataKinds.GroupMembership.GROUP_ROW_ID + " = ? AND "
                + CommonDataKinds.GroupMembership.MIMETYPE + "=?"
                + " AND " + CommonDataKinds.GroupMembership.CONTACT_ID + " = ?";

        ContentResolver cr = context.getContentResolver();
        cr.delete(android.provider.ContactsContract.Data.CONTENT_URI, where, new String[] {
                String.valueOf(groupID), CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE,
                String.valueOf(personID)
        });
    }

    @Override
    public void removeFromGroup(Context context, Long[] people, long group) {

        // Returns early so an empty IN () list is never sent to the provider.
        if (people.length == 0) {
            return;
        }
        // The ids go inline into the IN list, while the group id and MIME type stay bound
        // arguments.
        String list = StringUtil.joinString(",", people);
        String where = CommonDataKinds.GroupMembership.GROUP_ROW_ID + " = ? AND "
                + CommonDataKinds.GroupMembership.MIMETYPE + "=? and "
                + CommonDataKinds.GroupMembership.CONTACT_ID + " in ("
                + list + ")";

        ContentResolver cr = context.getContentResolver();
        cr.delete(android.provider.ContactsContract.Data.CONTENT_URI, where, new String[] {
                String.valueOf(group), CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE
        });
    }

    @Override
    public boolean supportBatchRemove() {

        // Reports that the array overload of removeFromGroup can be used.
        return true;
    }

    @Override
    public Collection<Long> getPersonIDs(Context context, GroupInfo groupInfo) {

        // Stays an empty immutable list when the cursor is null; otherwise it becomes an ArrayList
        // sized to the row count.
        Collection<Long> result = Collections.emptyList();
        Cursor cursor = getContactsByGroup(context, groupInfo, new String[] {
            Contacts._ID
        });
        if (cursor != null) {
            try {
                result = new ArrayList<Long>(cursor.getCount());
                while (cursor.moveToNext()) {
                    result.add(DBUtil.getLong(cursor, Contacts._ID));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    @Override
    public List<String> getPhoneList(Context context, final Collection<Long> contactIDList) {

        // LinkedList plus addValue drops duplicate numbers across contacts and keeps the order
        // they were first seen.
        List<String> result = new LinkedList<String>();
        Cursor cursor = null;

        try {
            StringBuilder where = new StringBuilder();
            where.append(GroupUtil.getWhereString(Phone.CONTACT_ID, contactIDList, true));
            // Sorting by contact id, then IS_PRIMARY descending, puts each contact's primary
            // number first in its run, and the loop keeps only that first row. Example: contact 4
            // with rows (0,"555-1") and (1,"555-2") keeps "555-2". A contact with no primary keeps
            // whichever row sorts first.
            if (GroupSetting.smsPrimaryOnly(context)) {
                StringBuilder order = new StringBuilder();
                order.append(Phone.CONTACT_ID).append(" ASC, ");
                order.append(Phone.IS_PRIMARY).append(" DESC");

                cursor = context.getContentResolver().query(Phone.CONTENT_URI,
                        new String[] {
                                Phone.CONTACT_ID, Phone.NUMBER
                        },
                        where.toString(), null, order.toString());

                if (cursor == null) {
                    return result;
                }

                String lastContactID = null;
                while (cursor.moveToNext()) {
                    String contactID = cursor.getString(0);
                    // Ids are compared as strings; this works because the sort makes each
                    // contact's rows adjacent.
                    if (!contactID.equals(lastContactID)) {
                        lastContactID = contactID;
                        String phoneNumber = cursor.getString(1);
                        addValue(result, phoneNumber);
                    }
                }
            } else {
                // Without the setting, every number of every listed contact is collected.
                cursor = context.getContentResolver().query(Phone.CONTENT_URI,
                        new String[] {
                            Phone.NUMBER
                        }, where.toString(), null, null);

                if (cursor == null) {
                    return result;
                }

                while (cursor.moveToNext()) {
                    String phoneNumber = cursor.getString(0);
                    addValue(result, phoneNumber);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    @Override
    public List<String> getEmailList(Context context, final Collection<Long> contactIDList) {

        List<String> result = new LinkedList<String>();
        Cursor cursor = null;

        try {
            StringBuilder where = new StringBuilder();
            where.append(GroupUtil.getWhereString(Email.CONTACT_ID, contactIDList, true));
            // Uses the same first-row-per-contact scheme as getPhoneList, on Email.DATA.
            if (GroupSetting.emailPrimaryOnly(context)) {
                StringBuilder order = new StringBuilder();
                order.append(Email.CONTACT_ID).append(" ASC, ");
                order.append(Email.IS_PRIMARY).append(" DESC");

                cursor = context.getContentResolver().query(Email.CONTENT_URI,
                        new String[] {
                                Email.CONTACT_ID, Email.DATA
                        },
                        where.toString(), null, order.toString());

                if (cursor == null) {
                    return result;
                }

                String lastContactID = null;
                while (cursor.moveToNext()) {
                    String contactID = cursor.getString(0);
                    if (!contactID.equals(lastContactID)) {
                        lastContactID = contactID;
                        String emailName = cursor.getString(1);
                        addValue(result, emailName);
                    }
                }
            } else {
                // Without the setting, every address of every listed contact is collected.
                cursor = context.getContentResolver().query(Email.CONTENT_URI,
                        new String[] {
                            Email.DATA
                        }, where.toString(), null, null);

                if (cursor == null) {
                    return result;
                }

                while (cursor.moveToNext()) {
                    String emailName = cursor.getString(0);
                    addValue(result, emailName);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    private void addValue(List<String> list, String value) {

        // contains is a linear scan, so building a list of n values costs O(n²) comparisons.
        if (!list.contains(value)) {
            list.add(value);
        }
    }

    @Override
    public Uri getPhoneUri(Context context, Uri contactUri) {

        // Takes the contact id from the last path segment, e.g. ".../contacts/12" gives "12". It
        // returns the URI of the first matching phone row, or null.
        String contactID = contactUri.getLastPathSegment();

        Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI,
                new String[] {
                    Phone._ID
                }, Phone.CONTACT_ID + "=?",
                new String[] {
                    contactID
                }, null);
        if (cursor == null) {
            return null;
        }

        try {
            if (cursor.moveToNext()) {
                String phoneID = cursor.getString(0);
                return Uri.withAppendedPath(Phone.CONTENT_URI, phoneID);
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    @Override
    public Bitmap loadContactPhoto(Context context, long contactId) {

        // Stays null when the contact has no photo stream or the data can't be decoded.
        Bitmap bitmap = null;
        InputStream stream = openPhoto(context, contactId);
        if (stream != null) {
            try {
                bitmap = BitmapFactory.decodeStream(stream);
            } finally {
                try {
                    stream.close();
                } catch (IOException e) {
                    // the bitmap is already read
                }
            }
        }
        return bitmap;
    }

    private InputStream openPhoto(Context context, long contactId) {

        // Builds the URI from the aggregate contact id through getContactUri.
        Uri uri = getContactUri(context, contactId);
        return Contacts.openContactPhotoInputStream(context.getContentResolver(), uri);
    }
}
