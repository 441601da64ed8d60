package com.valletix.android.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import com.valletix.android.ContactListActivity;

/**
 * Variant contract for contact content; the lifecycle hooks let an implementation run background
 * loading tied to the list screen.
 */
public interface ContactHelper {

	public String[] getContent(Uri uri, Context context);

	/**
	 * Generate the phone number string for displaying
	 * 
	 * @param context The context using by the ContactHelper
	 * @param cursor The cursor of group members
	 * @param view The view showing the number
	 * @return CharSequence The string of display phone number
	 */
	public CharSequence getDisplayNumber(Context context,Cursor cursor, View view);

	public void onCreate(ContactListActivity activity);

	public void onDestroy();

	public void onScrollIdle();
}
