/*
 * Gives a ListCursor with no rows that still reports the projection's column names, so code asking
 * for columns gets them without data.
 */
package com.valletix.android;

import android.content.ContentValues;

import java.util.ArrayList;

/**
 * An empty cursor with the given columns.
 */
public class DummyCursor extends ListCursor {

    private final String[] _projection;

    public DummyCursor(String[] projection) {
        super(new ArrayList<ContentValues>(0));
        _projection = projection;
    }

    @Override
    public String[] getColumnNames() {
        return _projection;
    }
}
