/*
 * A read-only Cursor over an in-memory list of ContentValues, with one row per entry. Subclasses
 * supply getColumnNames, and every typed getter maps a column index to its name through that
 * array, then reads the value from the current row's ContentValues. The position runs from -1
 * (before the first row) to getCount() (after the last). Observers, notification URIs, extras and
 * requery do nothing, and closing only sets a flag.
 */
package com.valletix.android;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;

import java.util.List;

public abstract class ListCursor implements Cursor {
    
    private List<ContentValues> _list;
    /**
     * Starts before the first row, so the first moveToNext lands on row 0.
     */
    private int _position = -1;
    private boolean _isClosed;
    
    public ListCursor(List<ContentValues> list) {
        _list = list;
    }
    
    @Override
    public void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void close() {
        _isClosed = true;
    }

    @Override
    public void deactivate() {
        _isClosed = true;
    }

    @Override
    public byte[] getBlob(int columnIndex) {
        return current().getAsByteArray(getColumnName(columnIndex));
    }

    @Override
    public int getColumnIndex(String columnName) {
        // Linear search over the subclass's column names; returns -1 when the name is absent.
        String[] columns = getColumnNames();
        int ret = -1;
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].equals(columnName)) {
                ret = i;
                break;
            }
        }
        return ret;
    }

    @Override
    public int getColumnIndexOrThrow(String columnName)
            throws IllegalArgumentException {
        int ret = getColumnIndex(columnName);
        if (ret == -1) {
            // Thrown with no message; callers get no column name back.
            throw new IllegalArgumentException();
        }
        return ret;
    }

    @Override
    public String getColumnName(int columnIndex) {
        String[] columns = getColumnNames();
        return columns[columnIndex];
    }

    @Override
    public int getColumnCount() {
        return getColumnNames().length;
    }

    @Override
    public int getCount() {
        return _list.size();
    }

    @Override
    public double getDouble(int columnIndex) {
        return current().getAsDouble(getColumnName(columnIndex));
    }

    @Override
    public Bundle getExtras() {
        return new Bundle();
    }

    @Override
    public float getFloat(int columnIndex) {
        return current().getAsFloat(getColumnName(columnIndex));
    }

    @Override
    public int getInt(int columnIndex) {
        return current().getAsInteger(getColumnName(columnIndex));
    }

    @Override
    public long getLong(int columnIndex) {
        return current().getAsLong(getColumnName(columnIndex));
    }

    @Override
    public int getPosition() {
        return _position;
    }

    @Override
    public short getShort(int columnIndex) {
        return current().getAsShort(getColumnName(columnIndex));
    }

    @Override
    public String getString(int columnIndex) {
        return current().getAsString(getColumnName(columnIndex));
    }

    @Override
    public boolean getWantsAllOnMoveCalls() {
        return false;
    }

    @Override
    public boolean isAfterLast() {
        return _position >= _list.size();
    }

    @Override
    public boolean isBeforeFirst() {
        return _position < 0;
    }

    @Override
    public boolean isClosed() {
        return _isClosed;
    }

    @Override
    public boolean isFirst() {
        return _position == 0;
    }

    @Override
    public boolean isLast() {
        return _position == _list.size() - 1;
    }

    @Override
    public boolean isNull(int columnIndex) {
        // A column counts as null when its value read as a string is null.
        return getString(columnIndex) == null;
    }

    @Override
    public boolean move(int offset) {
        // The new position is clamped to the range -1..count: on a 3-row list, moving by -5 from
        // row 1 gives -1, and moving by +9 gives 3. Either bound returns false.
        _position += offset;
        if (_position < 0) {
            _position = -1;
        } else if (_position > getCount()) {
            _position = getCount();
        }
        return _position >= 0 && _position < getCount();
    }

    @Override
    public boolean moveToFirst() {
        // The position is set even on an empty list; the return value tells whether a row is
        // there.
        _position = 0;
        return getCount() > 0;
    }

    @Override
    public boolean moveToLast() {
        _position = getCount() - 1;
        return getCount() > 0;
    }

    @Override
    public boolean moveToPosition(int position) {
        _position = position;
        if (_position < 0) {
            _position = -1;
        } else if (_position > getCount()) {
            _position = getCount();
        }
        return _position >= 0 && _position < getCount();
    }

    @Override
    public boolean moveToPrevious() {
        boolean ret;
        if (_position == -1) {
            ret = false;
        } else {
            _position--;
            ret = true;
        }
        return ret;
    }

    @Override
    public void registerContentObserver(ContentObserver observer) {
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public boolean requery() {
        return true;
    }

    @Override
    public Bundle respond(Bundle extras) {
        return null;
    }

    @Override
    public void setNotificationUri(ContentResolver cr, Uri uri) {
    }

    @Override
    public Uri getNotificationUri() {
        return null;
    }

    @Override
    public void setExtras(Bundle extras) {
    }

    /**
     * Only null is told apart: every other value reads as a string.
     */
    @Override
    public int getType(int columnIndex) {
        return isNull(columnIndex) ? FIELD_TYPE_NULL : FIELD_TYPE_STRING;
    }

    @Override
    public boolean moveToNext() {
        boolean ret;
        // Stops at the count: once after the last row, more calls return false and leave the
        // position unchanged.
        if (_position == _list.size()) {
            ret = false;
        } else {
            _position++;
            ret = _position < _list.size();
        }
        return ret;
    }

    @Override
    public void unregisterContentObserver(ContentObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }
    
    /**
     * Gives null whenever the position is off the list, so the typed getters have no row to read
     * there.
     */
    private ContentValues current() {
        ContentValues ret;
        if (_position < 0 || _position >= _list.size()) {
            ret = null;
        } else {
            ret = _list.get(_position);
        }
        return ret;
    }

}
