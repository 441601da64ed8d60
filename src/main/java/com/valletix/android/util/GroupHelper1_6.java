/*
 * Builds queries against the legacy Contacts provider for a contact-group feature: listing groups,
 * listing or filtering a group's members, finding contacts outside a group, and changing group
 * membership. Named groups are reached through name-based member URIs. The "uncategorized"
 * pseudo-group and the exclude list are built as raw SQL selections over the people,
 * groupmembership and groups tables. A membership can be recorded either by local group id or by
 * the group's sync account and sync id, so removal and exclusion look up the group row first to
 * match both forms. Member ids gathered by getPersonIDs feed getPhoneList and getEmailList.
 */
package com.valletix.android.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.Contacts;
import android.provider.Contacts.Groups;
import android.provider.Contacts.People;
import android.provider.Contacts.Phones;

import com.valletix.android.DummyCursor;
import com.valletix.android.GroupInfo;
import com.valletix.android.GroupUtil;
import com.valletix.android.db.DBUtil;
import com.valletix.android.progress.DeleteGroupRunnable;
import com.valletix.android.setting.GroupPreference;
import com.valletix.android.setting.GroupSetting;
import com.valletix.log.Logger;
import com.valletix.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * GroupHelper implementation backed entirely by the older android.provider.Contacts tables
 * (People, Phones, Groups, GroupMembership, ContactMethods).
 */
class GroupHelper1_6 implements GroupHelper {
  
  private static final Logger _logger = Logger.getLogger(GroupHelper1_6.class);

  /**
   * Appended to every group query so groups whose name is null are never listed.
   */
  private static final String TITLE_NOT_NULL = "(name is NOT NULL)";

  /**
   * Appended after an ORDER BY column so names sort by the device's localized collation rather
   * than by raw bytes.
   */
  protected static final String SORT = " COLLATE LOCALIZED ASC";

  /**
   * Phones column names, also used as the projection for queries on People URIs and for the
   * DummyCursor fallbacks.
   */
  protected static final String[] CONTACT_PROJECTION = new String[] {
        Phones._ID,
        Phones.TYPE,
        Phones.LABEL,
        Phones.NUMBER,
        Phones.DISPLAY_NAME,
  };

  /**
   * Table-qualified id so the subqueries below can refer to the outer people row without
   * ambiguity.
   */
  private static final String PEOPLE_ID = "people._id";
  
  /**
   * Takes two selection args, one for company and one for title, normally the same "%text%"
   * pattern from getConstraintArg.
   */
  private static final String JOB_FILTER = PEOPLE_ID + " IN (SELECT DISTINCT person from organizations where (company LIKE ?) OR (title LIKE ?))";

  /**
   * Left with an open parenthesis: getAllContactsWithExcludeGroup appends its own WHERE clause and
   * then the closing ")".
   */
  private static final String EXCLUDE_WHERE = PEOPLE_ID + " NOT in (SELECT DISTINCT person from groupmembership";
  
  // uncategorized query
  private static final String UNCATEGORIZED_WHERE =
      PEOPLE_ID + " NOT in (SELECT DISTINCT person FROM groupmembership JOIN groups ON " +
          "((system_id is null) AND " +
          "(group_id=groups._id OR " +
          "(group_sync_id=groups._sync_id AND group_sync_account=groups._sync_account))))";

  /**
   * Same as the two-argument form with no name filter.
   */
  public Cursor getAllGroups(Activity activity) {
    return getAllGroups(activity, null);
  }
  
  /**
   * Selection parts are joined with AND only when something precedes them. Hidden system groups
   * and a constraint of "fam" give the system-id-null test, then "(name LIKE ?)", then
   * TITLE_NOT_NULL, with the single arg "%fam%".
   */
  public Cursor getAllGroups(Activity activity, String constraint) {
    String selection = null;
    String[] selectionArgs = null;

    final StringBuilder where = new StringBuilder();
    final boolean showSystem = GroupPreference.isSystemGroupsEnabled(activity);
    if (!showSystem) {
      where.append("(").append(Groups.SYSTEM_ID).append(" is null)");
    }
    
    if (StringUtil.isNotEmpty(constraint)) {
      if (where.length() != 0)
          where.append(" AND ");
      
      where.append("(").append(Groups.NAME).append(" LIKE ?)");
      selectionArgs = new String[] {
          getConstraintArg(constraint),
      };
      
    }
    // TITLE_NOT_NULL is always added, so the selection is never empty.
    if (where.length() != 0)
      where.append(" AND ");
    where.append(TITLE_NOT_NULL);
    selection = where.toString();
    
    // managedQuery ties the cursor's lifecycle to the activity, so callers must not close it
    // themselves.
    return activity.managedQuery(
        Contacts.Groups.CONTENT_URI,
        new String[]{Groups._ID, Groups.NAME, Groups.SYSTEM_ID},
        selection,
        selectionArgs,
        Groups.NAME + SORT);
  }

  /**
   * Delegates to the provider helper, which inserts one membership row for the person.
   */
  public void addToGroup(Context context, long personId, long groupId) {
    People.addToGroup(context.getContentResolver(), personId, groupId);
  }

  /**
   * The selection is "person=<id> AND (group_id=<groupId>" with an optional sync-account OR
   * branch, and it is closed after the group lookup. Only the first matching membership row is
   * deleted; when none matches, the failure is logged and nothing is thrown.
   */
  public void removeFromGroup(Context context, long id, long groupId) {
    StringBuilder whereBuilder = new StringBuilder();
    whereBuilder.append(Contacts.GroupMembership.PERSON_ID);
    whereBuilder.append("=").append(id);
    whereBuilder.append(" AND (");
    whereBuilder.append(Contacts.GroupMembership.GROUP_ID);
    whereBuilder.append("=").append(groupId);
  
    // also match memberships recorded by the group's sync account and sync id
    Uri groupUri = Uri.withAppendedPath(
        Contacts.Groups.CONTENT_URI, String.valueOf(groupId));
    Cursor c = null;
    String[] argList = null;
    ContentResolver resolver = context.getContentResolver();
    try {
      // Reads the group's sync account and sync id so memberships stored by sync identity rather
      // than local id are matched too.
      c = resolver.query(groupUri,
          new String[] {"_sync_account", "_sync_id"},
          null, null, null);
      if (c != null && c.moveToNext()) {
        String syncAccount = c.getString(0);
        String syncId = c.getString(1);
        // The OR branch and its two args are added only when both sync values are present;
        // otherwise argList stays null and the selection has no placeholders.
        if (syncAccount != null && syncId != null) {
          whereBuilder.append(
              " OR (groupmembership.group_sync_account=? AND groupmembership.group_sync_id=?)");
          argList = new String[] {syncAccount, syncId};
        }
      }
    } finally {
      if (c != null) {
        c.close();
      }
    }
    // Closes the parenthesis opened before the group_id test, so the OR stays scoped inside the
    // person condition.
    whereBuilder.append(")");
  
    Cursor cursor = resolver.query(Contacts.GroupMembership.CONTENT_URI,
        new String[] {Contacts.GroupMembership._ID},
        whereBuilder.toString(), argList, null);
    try {
      if (cursor != null && cursor.moveToNext()) {
        String gMemberId = cursor.getString(0);
        Uri deleteUri = Uri.withAppendedPath(Contacts.GroupMembership.CONTENT_URI, gMemberId);
        resolver.delete(deleteUri, null, null);
      } else {
        _logger.error("can not find this gruop membership, person="
            + id + ", group=" + groupId);
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  /**
   * Chooses a URI and selection by group kind and search type. A searchType other than SEARCH_NAME
   * or SEARCH_JOB leaves the results unfiltered. Because managedQuery is used, an
   * IllegalArgumentException from the provider yields a DummyCursor over CONTACT_PROJECTION
   * instead of an exception.
   */
  public Cursor getContactsByGroup(Activity activity,
                                   GroupInfo groupInfo,
                                   CharSequence filter,
                                   int searchType) {
    
    Cursor cursor;
    try {
      Uri contactsUri = People.CONTENT_URI;
      String selection = null;
      String[] args = null;
      
      // Computed even when filter is empty, but it is used only in the job branches, which run
      // only for a non-empty filter.
      String jobFilter = getConstraintArg(filter);
      
      if (GroupUtil.isAllContactsGroup(groupInfo.id)) {
        if (StringUtil.isNotEmpty(filter)) {
          if (searchType == SEARCH_NAME) {
            // Name search on all contacts uses the provider's filter URI, with the text
            // URI-encoded as a path segment.
            contactsUri = Uri.withAppendedPath(People.CONTENT_FILTER_URI, Uri.encode(filter.toString()));
          } else if (searchType == SEARCH_JOB) {
            selection = JOB_FILTER;
            args = new String[] { jobFilter, jobFilter };
            contactsUri = People.CONTENT_URI;
          }
        }
      } else if (GroupUtil.isUncategorizedContactsGroup(groupInfo.id)) {
        selection = UNCATEGORIZED_WHERE;
        if (StringUtil.isNotEmpty(filter)) {
          if (searchType == SEARCH_NAME) {
            // Name search here matches lookup tokens by prefix: the filter's hex collation key
            // followed by "*" as a GLOB pattern.
            selection += " AND (people._id IN (SELECT source FROM peopleLookup WHERE token GLOB ?))";
            args = new String[] { DatabaseUtils.getHexCollationKey(filter.toString()) + "*" };
          } else if (searchType == SEARCH_JOB) {
            selection += " AND " + JOB_FILTER;
            args = new String[] { jobFilter, jobFilter };            
          }
        }
      } else {
        if (StringUtil.isEmpty(filter)) {
          contactsUri = getGroupUri(groupInfo);
        } else {
          if (searchType == SEARCH_NAME) {
            contactsUri = Uri.parse("content://contacts/groups/name/" + Uri.encode(groupInfo.name) + "/members/filter/" + Uri.encode(filter.toString()));
          } else if (searchType == SEARCH_JOB) {
            contactsUri = getGroupUri(groupInfo);
            selection = JOB_FILTER;
            args = new String[] { jobFilter, jobFilter };
          }
        }
      }
  
      cursor = activity.managedQuery(
          contactsUri, 
          CONTACT_PROJECTION,
          selection,
          args,
          People.DISPLAY_NAME + SORT);
    } catch (IllegalArgumentException e) {
      cursor = new DummyCursor(CONTACT_PROJECTION);
    }
    return cursor;
  }

  /**
   * Unfiltered, unmanaged variant with a caller-chosen projection; the caller owns the returned
   * cursor and must close it.
   */
  public Cursor getContactsByGroup(Context context,
                                   GroupInfo groupInfo,
                                   String[] projection) {
    ContentResolver resolver = context.getContentResolver();
    Cursor cursor;
    try {
      if (GroupUtil.isAllContactsGroup(groupInfo.id)) {
        cursor = resolver.query(People.CONTENT_URI, projection, null, null, null);
      } else if (GroupUtil.isUncategorizedContactsGroup(groupInfo.id)) {
        cursor = context.getContentResolver().query(
            People.CONTENT_URI, projection, UNCATEGORIZED_WHERE, null, null);
      } else {
        Uri contactsUri = getGroupUri(groupInfo);
        cursor = resolver.query(contactsUri, projection, null, null, null);
      }
    } catch (IllegalArgumentException e) {
      cursor = new DummyCursor(projection);
    }
    return cursor;
  }

  private Uri getGroupUri(GroupInfo groupInfo) {
    // Members are addressed by group name, not id, so two groups sharing a name resolve to the
    // same URI.
    return Uri.parse("content://contacts/groups/name/" + Uri.encode(groupInfo.name) + "/members");
  }

  /**
   * Group deletion is handled entirely by the runnable's deleteGroup16 step.
   */
  public void deleteGroup(Context context, int groupID, DeleteGroupRunnable run) {
    run.deleteGroup16();
  }

  /**
   * Only the name is set; the provider fills in the remaining group columns.
   */
  public void insertGroup(Context context, String groupName) {
    ContentValues values = new ContentValues();
    values.put(Groups.NAME, groupName);
    context.getContentResolver().insert(Contacts.Groups.CONTENT_URI, values);
  }

  /**
   * Lists contacts not in currentGroup. For group id 5 without sync data the selection becomes
   * "people._id NOT in (SELECT DISTINCT person from groupmembership where group_id=5)", and a
   * filter adds the peopleLookup prefix test with its arg placed after any sync args.
   */
  public Cursor getAllContactsWithExcludeGroup(Activity activity,
                                               GroupInfo currentGroup,
                                               CharSequence filter) {
    Cursor cursor;
    try {
      StringBuilder whereBuilder = new StringBuilder(EXCLUDE_WHERE);
      whereBuilder.append(" where ");
      whereBuilder.append(Contacts.GroupMembership.GROUP_ID);
      whereBuilder.append("=" + currentGroup.id);
      // also match memberships recorded by the group's sync account and sync id
      Uri groupUri = Uri.withAppendedPath(
          Contacts.Groups.CONTENT_URI, String.valueOf(currentGroup.id));
      Cursor c = null;
      // Arg order must follow the order of the placeholders: the sync account and sync id first,
      // then the lookup pattern.
      ArrayList<String> argList = new ArrayList<String>(3);
      try {
        c = activity.getContentResolver().query(groupUri,
            new String[] {"_sync_account", "_sync_id"},
            null, null, null);
        if (c != null && c.moveToNext()) {
          String syncAccount = c.getString(0);
          String syncId = c.getString(1);
          if (syncAccount != null && syncId != null) {
            whereBuilder.append(
                " OR (groupmembership.group_sync_account=? AND groupmembership.group_sync_id=?)");
            argList.add(syncAccount);
            argList.add(syncId);
          }
        }
      } finally {
        if (c != null) {
          c.close();
        }
      }
      // Closes the subquery opened by EXCLUDE_WHERE; it must come before the filter clause, which
      // belongs to the outer query.
      whereBuilder.append(")");
      
      if (StringUtil.isNotEmpty(filter)) {
        whereBuilder.append(" AND (people._id IN (SELECT source FROM peopleLookup WHERE token GLOB ?))");
        argList.add(DatabaseUtils.getHexCollationKey(filter.toString()) + "*");
      }
      
      String selection = whereBuilder.toString();
      String[] args = argList.toArray(new String[0]);
  
      cursor = activity.managedQuery(
        People.CONTENT_URI, 
        CONTACT_PROJECTION,
        selection,
        args,
        People.DISPLAY_NAME + SORT);
    } catch (IllegalArgumentException e) {
      cursor = new DummyCursor(CONTACT_PROJECTION);
    }
    return cursor;
  }

  public Uri getContactUri(Context context, long personId) {
    return Uri.withAppendedPath(People.CONTENT_URI, String.valueOf(personId));
  }

  public String getNameColumn() {
    return Groups.NAME;
  }

  public GroupInfo getGroupInfo(Cursor cursor) {
    int id = DBUtil.getInt(cursor, Groups._ID);
    String name = DBUtil.getString(cursor, Groups.NAME);
    // A group counts as a system group when its system id column holds any non-null value.
    boolean isSystem = !DBUtil.isNull(cursor, Groups.SYSTEM_ID);
    return new GroupInfo(id, name, isSystem);
  }

  /**
   * Batch removal is not offered here; supportBatchRemove reports false so callers can fall back
   * to the single-id removeFromGroup.
   */
  public void removeFromGroup(Context context, Long[] ids,
      long groupID) {
    throw new UnsupportedOperationException("don't support batch remove");
  }

  public boolean supportBatchRemove() {
    return false;
  }

  /**
   * Returns an immutable empty list when the query gives no cursor; otherwise a list sized from
   * the cursor count, holding every member's _ID in cursor order.
   */
  public Collection<Long> getPersonIDs(Context context, GroupInfo groupInfo) {
    Collection<Long> idList = Collections.emptyList();
    Cursor cursor = getContactsByGroup(context, groupInfo, new String[] {BaseColumns._ID});
    if (cursor != null) {
      try {
        idList = new ArrayList<Long>(cursor.getCount());
        while (cursor.moveToNext()) {
          idList.add(DBUtil.getLong(cursor, BaseColumns._ID));
        }
      } finally {
        if (cursor != null) {
          cursor.close();  
        }
      }
    }
    return idList;
  }

  /**
   * With primary-only SMS set, each person's primary number is read from People; otherwise every
   * phone row of each person is read from Phones. Null numbers are added as they come.
   */
  public List<String> getPhoneList(Context context, Collection<Long> idList) {
    List<String> phoneList = new LinkedList<String>();
    Cursor cursor = null;
    try {
      if (GroupSetting.smsPrimaryOnly(context)) {
        String where = GroupUtil.getWhereString(PEOPLE_ID, idList, true).toString();
        cursor = context.getContentResolver().query(
            People.CONTENT_URI,
            new String[] {People.NUMBER},
            where, null, null);
      } else {
        String where = GroupUtil.getWhereString(Phones.PERSON_ID, idList, true).toString();
        cursor = context.getContentResolver().query(
            Phones.CONTENT_URI, 
            new String[] {Phones.NUMBER},
            where, null, null);
      }
      if (cursor != null) {
        while (cursor.moveToNext()) {
          phoneList.add(DBUtil.getString(cursor, Phones.NUMBER));
        }
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return phoneList;
  }

  public List<String> getEmailList(Context context, Collection<Long> idList) {
    List<String> emailList = new LinkedList<String>();
    Cursor cursor = null;
    try {
      StringBuilder whereBuilder = new StringBuilder();
      // Restricts contact methods to email rows; the optional primary test and the person-id
      // clause are chained after it with AND.
      whereBuilder.append(Contacts.ContactMethodsColumns.KIND).append("=")
          .append(Contacts.KIND_EMAIL).append(" AND ");
      if (GroupSetting.emailPrimaryOnly(context)) {
        whereBuilder.append(Contacts.ContactMethodsColumns.ISPRIMARY).append("=1 AND ");
      }
      whereBuilder.append(GroupUtil.getWhereString(Contacts.ContactMethods.PERSON_ID, idList, true));
      String where = whereBuilder.toString();
      cursor = context.getContentResolver().query(
          Contacts.ContactMethods.CONTENT_URI,
          new String[] {Contacts.Phones._ID, Contacts.ContactMethodsColumns.DATA},
          where, null, null);
      if (cursor != null) {
        while (cursor.moveToNext()) {
          emailList.add(DBUtil.getString(cursor, Contacts.ContactMethodsColumns.DATA));
        }
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return emailList;
  }

  /**
   * Person URIs from getContactUri already serve as phone URIs here, so the input is returned
   * unchanged.
   */
  public Uri getPhoneUri(Context context, Uri personUri) {
    return personUri;
  }

  public Bitmap loadContactPhoto(Context context, long personId) {
    Uri contactUri = Uri.withAppendedPath(People.CONTENT_URI, String.valueOf(personId));
    // Passes 0 as the placeholder resource and null bitmap options.
    return People.loadContactPhoto(context, contactUri, 0, null);
  }

  /**
   * Renames the group row addressed by id; the member URIs in getGroupUri are name-based, so they
   * follow the new name.
   */
  public void updateGroup(Context context, long id, String newName) {
    ContentValues values = new ContentValues();
    values.put(Groups.NAME, newName);
    ContentResolver cr = context.getContentResolver();
    Uri uri = Uri.withAppendedPath(Contacts.Groups.CONTENT_URI, String.valueOf(id));
    cr.update(uri, values, null, null);
  }
  
  /**
   * Wraps the text for a substring LIKE match, so "ann" becomes "%ann%"; "%" or "_" inside the
   * text still act as wildcards.
   */
  protected String getConstraintArg(CharSequence constraint) {
    return "%" + constraint + "%";
  }
}
