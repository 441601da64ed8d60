/*
 * Declares the contact and group operations the app relies on: cursor queries for groups and their
 * members, phone and email lookups for sets of contact ids, photo and URI lookups, membership
 * changes, and group insert, update and delete.
 */
package com.valletix.android.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;

import com.valletix.android.GroupInfo;
import com.valletix.android.progress.DeleteGroupRunnable;

import java.util.Collection;
import java.util.List;

/**
 * Variant wrapping for different platform
 *
 */
public interface GroupHelper {
	/**
	 * Values for the type parameter of the filtered getContactsByGroup overload.
	 */
	public static final int SEARCH_NAME = 0;
	public static final int SEARCH_JOB = 1;
	
	Cursor getContactsByGroup(Context context, GroupInfo groupInfo, String[] projection);

	/**
	 * The overloads differ by filter: the first takes an explicit projection, the second a
	 * filter text and a search type.
	 */
	Cursor getContactsByGroup(Activity activity, GroupInfo groupInfo, CharSequence constraint, int type);

	Cursor getAllGroups(Activity activity);

	Cursor getAllGroups(Activity activity, String groupName);

	Cursor getAllContactsWithExcludeGroup(Activity activity, GroupInfo groupInfo, CharSequence constraint);

	String getNameColumn();

	List<String> getPhoneList(Context context, Collection<Long> contactIDList);

	List<String> getEmailList(Context context, Collection<Long> contactIDList);
	
	public Bitmap loadContactPhoto(Context context, long personID);

	Uri getContactUri(Context context, long personID);

	GroupInfo getGroupInfo(Cursor cursor);

	Collection<Long> getPersonIDs(Context context, GroupInfo groupInfo);

	void addToGroup(Context context,long personID, long groupID);

	void removeFromGroup(Context context,long personID, long groupID);

	void insertGroup(Context context,String name);

	void updateGroup(Context context,long groupID, String groupName);

	/**
	 * Takes an int group id, unlike the long ids of the other group methods, together with a
	 * DeleteGroupRunnable.
	 */
	void deleteGroup(Context context,int groupID, DeleteGroupRunnable runnable);

	Uri getPhoneUri(Context context, Uri uri);

	/**
	 * Declared beside the array overload of removeFromGroup, which takes many person ids for one
	 * group id.
	 */
	public boolean supportBatchRemove();
	public void removeFromGroup(Context context,Long[] personIds, long groupId);

}
