/*
 * Static helpers that read a typed value from the cursor's current row by column name. Each call
 * looks up the column index again.
 */
package com.valletix.android.db;

import android.database.Cursor;

public class DBUtil {
	public static boolean isNull(Cursor cursor, String fieldName) {
		int index = cursor.getColumnIndex(fieldName);
		return cursor.isNull(index);
	}

	public static int getInt(Cursor cursor, String fieldName) {
		int index = cursor.getColumnIndex(fieldName);
		return cursor.getInt(index);
	}

	public static short getShort(Cursor cursor, String fieldName) {
		int index = cursor.getColumnIndex(fieldName);
		return cursor.getShort(index);
	}

	public static long getLong(Cursor cursor, String fieldName) {
		int index = cursor.getColumnIndex(fieldName);
		return cursor.getLong(index);
	}

	public static byte[] getBlob(Cursor cursor, String fieldName) {
		int index = cursor.getColumnIndex(fieldName);
		return cursor.getBlob(index);
	}

	/**
	 * Any nonzero integer reads as true, so 0 gives false and 1 or -1 gives true.
	 */
	public static boolean getBoolean(Cursor cursor, String fieldName) {
		return getInt(cursor, fieldName) != 0;
	}

	/**
	 * If the column does not exist, the cursor throws IllegalArgumentException here.
	 */
	public static String getStringOrThrow(Cursor cursor, String fieldName) {
		int index = cursor.getColumnIndexOrThrow(fieldName);
		return cursor.getString(index);
	}

	public static String getString(Cursor cursor, String fieldName) {
		int index = cursor.getColumnIndex(fieldName);
		// A missing column yields null here, where the other getters hand index -1 to the cursor.
		return (index == -1) ? null  : cursor.getString(index);
	}
}
