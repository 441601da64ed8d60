/*
 * Serves the contacts URIs from an in-memory SQLite database. Each URI's match index picks a row
 * of SOURCES, which names the table that writes go to, the rows that reads come from, and a fixed
 * condition; the caller's selection is ANDed onto that condition, and the URI's id or group title
 * is bound first. Query cursors reload themselves on requery, and each write notifies the
 * authority's root URI.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the phone's contacts provider, a host program that is not rebuilt here. It keeps
 * contacts, their data rows and groups in an in-memory SQLite database (org.xerial:sqlite-jdbc,
 * since Robolectric's own SQLite cannot load on Linux Arm) and serves the content URIs the app
 * sends to the authority com.android.contacts, plus the group look-up by name of the legacy
 * authority contacts. The app's selections, sort orders and sub-selects run as given. The start
 * and the tests register it with Robolectric.setupContentProvider(ContactsProvider.class,
 * "com.android.contacts;contacts"); rows go in through the standard URIs: a raw contact makes
 * a contact, a data row carries a name, phone, email, organization, photo or group membership.
 */
public class ContactsProvider extends ContentProvider {

    private static final String MEMBERSHIP = "vnd.android.cursor.item/group_membership";
    private static final String NAME = "vnd.android.cursor.item/name";

    private static final String[] SCHEMA = {
        "CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, custom_ringtone TEXT,"
                + " send_to_voicemail INTEGER DEFAULT 0)",
        "CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER,"
                + " deleted INTEGER DEFAULT 0, account_name TEXT, account_type TEXT)",
        "CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT,"
                + " is_primary INTEGER DEFAULT 0, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT,"
                + " data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT, data10 TEXT,"
                + " data15 BLOB)",
        "CREATE TABLE groups (_id INTEGER PRIMARY KEY, title TEXT, system_id TEXT,"
                + " deleted INTEGER DEFAULT 0, account_name TEXT, account_type TEXT)",
        "CREATE VIEW view_data AS SELECT data.*, contact_id, deleted FROM data"
                + " JOIN raw_contacts ON raw_contact_id = raw_contacts._id",
        "CREATE VIEW view_v1_group_membership AS SELECT contact_id AS person, title, system_id"
                + " FROM view_data JOIN groups ON data1 = groups._id WHERE mimetype = '"
                + MEMBERSHIP + "'",
    };

    /** For each kind of URI: the table it writes, the rows it reads, and their condition. */
    private static final String[][] SOURCES = {
        {"groups", "groups", "1"},
        {"groups", "groups", "_id = ?"},
        {"contacts", "contacts", "1"},
        {"contacts", "contacts", "_id = ?"},
        {"contacts", "view_data", "contact_id = ? AND mimetype = 'vnd.android.cursor.item/photo'"},
        {"contacts", "contacts",
            "_id IN (SELECT person FROM view_v1_group_membership WHERE title = ?)"},
        {"raw_contacts", "raw_contacts", "1"},
        {"data", "view_data", "1"},
        {"data", "view_data", "mimetype = 'vnd.android.cursor.item/phone_v2'"},
        {"data", "view_data", "mimetype = 'vnd.android.cursor.item/email_v2'"},
        {"data", "view_data", "1"},
        {"groups", "(SELECT _id, title AS name, system_id FROM groups)", "1"},
    };

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String[] paths = {"groups", "groups/#", "contacts", "contacts/#", "contacts/#/photo",
            "contacts/group/*", "raw_contacts", "data", "data/phones", "data/emails",
            "raw_contact_entities"};
        for (int i = 0; i < paths.length; i++) {
            MATCHER.addURI("com.android.contacts", paths[i], i);
        }
        MATCHER.addURI("contacts", "groups", paths.length);
    }

    private Connection _db;

    @Override
    public boolean onCreate() {
        try {
            _db = DriverManager.getConnection("jdbc:sqlite::memory:");
            final Collator collator = Collator.getInstance();
            org.sqlite.Collation.create(_db, "LOCALIZED", new org.sqlite.Collation() {
                @Override
                protected int xCompare(String a, String b) {
                    return collator.compare(a, b);
                }
            });
            try (Statement statement = _db.createStatement()) {
                for (String sql : SCHEMA) {
                    statement.execute(sql);
                }
            }
            return true;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String getType(Uri uri) {
        // This always returns null, while the platform contacts provider returns a MIME type for
        // each URI it serves.
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String[] source = source(uri);
        String sql = "SELECT " + (projection == null ? "*" : String.join(", ", projection))
                + " FROM " + source[1] + " WHERE (" + source[2] + ")"
                + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")")
                + (TextUtils.isEmpty(sortOrder) ? "" : " ORDER BY " + sortOrder);
        ResultCursor cursor = new ResultCursor(sql, args(uri, source, selectionArgs));
        cursor.setNotificationUri(getContext().getContentResolver(), root(uri));
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = source(uri)[0];
        long id;
        synchronized (this) {
            values = new ContentValues(values);
            if (table.equals("raw_contacts")) {
                values.put("contact_id", write("INSERT INTO contacts DEFAULT VALUES"));
            }
            List<Object> args = new ArrayList<Object>();
            StringBuilder columns = new StringBuilder();
            StringBuilder marks = new StringBuilder();
            for (String key : values.keySet()) {
                columns.append(columns.length() == 0 ? "" : ", ").append(key);
                marks.append(marks.length() == 0 ? "?" : ", ?");
                args.add(values.get(key));
            }
            id = write(columns.length() == 0 ? "INSERT INTO " + table + " DEFAULT VALUES"
                    : "INSERT INTO " + table + " (" + columns + ") VALUES (" + marks + ")",
                    args.toArray());
            if (NAME.equals(values.getAsString("mimetype"))) {
                write("UPDATE contacts SET display_name = ? WHERE _id ="
                        + " (SELECT contact_id FROM raw_contacts WHERE _id = ?)",
                        values.get("data1"), values.get("raw_contact_id"));
            }
        }
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<Object> args = new ArrayList<Object>();
        StringBuilder set = new StringBuilder();
        for (String key : values.keySet()) {
            set.append(set.length() == 0 ? "" : ", ").append(key).append(" = ?");
            args.add(values.get(key));
        }
        return change(uri, "UPDATE " + source(uri)[0] + " SET " + set, args, selection,
                selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Rows are removed outright here; the platform provider, for a caller that is not a sync
        // adapter, only sets deleted = 1 on raw contacts and groups.
        return change(uri, "DELETE FROM " + source(uri)[0], new ArrayList<Object>(), selection,
                selectionArgs);
    }

    /** Updates or deletes the rows of the table that the URI and the selection pick. */
    private int change(Uri uri, String sql, List<Object> args, String selection,
            String[] selectionArgs) {
        String[] source = source(uri);
        sql += " WHERE _id IN (SELECT _id FROM " + source[1] + " WHERE (" + source[2] + ")"
                + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")") + ")";
        args.addAll(Arrays.asList(args(uri, source, selectionArgs)));
        int count;
        synchronized (this) {
            try (PreparedStatement statement = prepare(sql, args.toArray())) {
                count = statement.executeUpdate();
            } catch (SQLException e) {
                throw new IllegalArgumentException(e.getMessage(), e);
            }
        }
        notifyChange(uri);
        return count;
    }

    private String[] source(Uri uri) {
        int match = MATCHER.match(uri);
        if (match < 0) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return SOURCES[match];
    }

    /** The URI's own argument (an id or a group title), if its condition takes one, first. */
    private static Object[] args(Uri uri, String[] source, String[] selectionArgs) {
        List<Object> args = new ArrayList<Object>();
        if (source[2].contains("?")) {
            List<String> segments = uri.getPathSegments();
            args.add(segments.get(segments.get(segments.size() - 1).equals("photo") ? 1
                    : segments.size() - 1));
        }
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return args.toArray();
    }

    private static Uri root(Uri uri) {
        return Uri.parse("content://" + uri.getAuthority());
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(root(uri), null);
    }

    private PreparedStatement prepare(String sql, Object... args) throws SQLException {
        PreparedStatement statement = _db.prepareStatement(sql);
        for (int i = 0; i < args.length; i++) {
            statement.setObject(i + 1, args[i]);
        }
        return statement;
    }

    /** Runs an insert or update and returns the last inserted row id. */
    private long write(String sql, Object... args) {
        try (PreparedStatement statement = prepare(sql, args)) {
            statement.executeUpdate();
            try (Statement last = _db.createStatement();
                    ResultSet rs = last.executeQuery("SELECT last_insert_rowid()")) {
                rs.next();
                return rs.getLong(1);
            }
        } catch (SQLException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /** The rows of one query, which requery() runs again, as the platform's cursors do. */
    private class ResultCursor extends AbstractCursor {

        private final String _sql;
        private final Object[] _args;
        private String[] _columns;
        private List<Object[]> _rows;

        ResultCursor(String sql, Object[] args) {
            _sql = sql;
            _args = args;
            load();
        }

        private void load() {
            synchronized (ContactsProvider.this) {
                try (PreparedStatement statement = prepare(_sql, _args);
                        ResultSet rs = statement.executeQuery()) {
                    int count = rs.getMetaData().getColumnCount();
                    String[] columns = new String[count];
                    for (int i = 0; i < count; i++) {
                        columns[i] = rs.getMetaData().getColumnLabel(i + 1);
                    }
                    List<Object[]> rows = new ArrayList<Object[]>();
                    while (rs.next()) {
                        Object[] row = new Object[count];
                        for (int i = 0; i < count; i++) {
                            row[i] = rs.getObject(i + 1);
                        }
                        rows.add(row);
                    }
                    _columns = columns;
                    _rows = rows;
                } catch (SQLException e) {
                    throw new IllegalArgumentException(e.getMessage(), e);
                }
            }
        }

        @Override
        public boolean requery() {
            load();
            return super.requery();
        }

        private Object get(int column) {
            return _rows.get(getPosition())[column];
        }

        @Override
        public int getCount() {
            return _rows.size();
        }

        @Override
        public String[] getColumnNames() {
            return _columns;
        }

        @Override
        public String getString(int column) {
            Object value = get(column);
            return value == null ? null : String.valueOf(value);
        }

        @Override
        public byte[] getBlob(int column) {
            return (byte[]) get(column);
        }

        @Override
        public long getLong(int column) {
            Object value = get(column);
            if (value instanceof Number) {
                return ((Number) value).longValue();
            }
            try {
                return value == null ? 0 : Long.parseLong((String) value);
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        @Override
        public int getInt(int column) {
            return (int) getLong(column);
        }

        @Override
        public short getShort(int column) {
            return (short) getLong(column);
        }

        @Override
        public double getDouble(int column) {
            Object value = get(column);
            return value instanceof Number ? ((Number) value).doubleValue() : getLong(column);
        }

        @Override
        public float getFloat(int column) {
            return (float) getDouble(column);
        }

        @Override
        public boolean isNull(int column) {
            return get(column) == null;
        }
    }
}
