package com.valletix.android;

import android.database.Cursor;

import com.valletix.util.StringUtil;

/**
 * Finds the first row of a cursor, sorted on one column, at or after each letter of an alphabet.
 */
public class AlphabetIndexer extends android.widget.AlphabetIndexer {

    public AlphabetIndexer(Cursor cursor, int sortedColumnIndex, String[] alphabet) {
        super(cursor, sortedColumnIndex, StringUtil.joinString("", alphabet));
    }

    public int indexOf(int section) {
        return getPositionForSection(section);
    }
}
