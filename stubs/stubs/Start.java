/*
 * Runs the launch test under JUnit with the data file path taken from the first argument, prints
 * each failure's trace and exits with 0 or 1. The provider must be registered before fill writes
 * through the resolver, and a group line must come before any contact line naming that group,
 * since fill looks group IDs up by title as it goes.
 */
package stubs;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.valletix.android.GroupListActivity;
import com.valletix.android.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The start, the host's part only: on Robolectric (the Android host) it registers the contacts
 * provider stand-in, fills it from a data file (stubs/contacts.txt), launches GroupListActivity
 * with the launcher's MAIN intent and prints the rows of the group list as the user sees them.
 * Run it with: mvn -q test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        System.setProperty("contacts.data", args[0]);
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws IOException {
        Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts;contacts");
        fill(RuntimeEnvironment.getApplication().getContentResolver(),
                Files.readAllLines(Paths.get(System.getProperty("contacts.data"))));

        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        GroupListActivity activity =
                Robolectric.buildActivity(GroupListActivity.class, intent).setup().get();
        System.out.println(((TextView) activity.findViewById(R.id.title)).getText());
        for (String row : rows(activity.getListView(), R.id.group_item_text)) {
            System.out.println("  " + row);
        }
    }

    /** The labels of a list's rows, headers and footers included, as the user sees them. */
    public static List<String> rows(AbsListView list, int textID) {
        List<String> rows = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(((TextView) adapter.getView(i, null, list).findViewById(textID)).getText().toString());
        }
        return rows;
    }

    /**
     * Puts groups and contacts in through the platform's standard URIs, a line each, as
     * stubs/contacts.txt describes; blank lines and lines starting with # are skipped.
     */
    public static void fill(ContentResolver resolver, List<String> lines) {
        Map<String, Long> groups = new HashMap<String, Long>();
        for (String line : lines) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("\\|");
            String[] first = parts[0].trim().split(" ", 2);
            if (!first[0].equals("contact")) {
                ContentValues values = new ContentValues();
                values.put(Groups.TITLE, first[1]);
                if (first[0].equals("system")) {
                    values.put(Groups.SYSTEM_ID, first[1]);
                }
                groups.put(first[1], ContentUris.parseId(resolver.insert(Groups.CONTENT_URI, values)));
                continue;
            }
            long rawContactID = ContentUris.parseId(
                    resolver.insert(RawContacts.CONTENT_URI, new ContentValues()));
            insertData(resolver, rawContactID, StructuredName.CONTENT_ITEM_TYPE, first[1], 0);
            Map<String, Integer> count = new HashMap<String, Integer>();
            for (int i = 1; i < parts.length; i++) {
                String[] field = parts[i].trim().split(" ", 2);
                String kind = field[0];
                count.merge(kind, 1, Integer::sum);
                // Only the first phone and first email of a contact are marked primary: for
                // "contact Ann | phone 1 | phone 2", the count for phone goes 1 then 2, so
                // IS_PRIMARY is 1 then 0.
                int primary = count.get(kind) == 1 ? 1 : 0;
                if (kind.equals("phone")) {
                    insertData(resolver, rawContactID, Phone.CONTENT_ITEM_TYPE, field[1], primary);
                } else if (kind.equals("email")) {
                    insertData(resolver, rawContactID, Email.CONTENT_ITEM_TYPE, field[1], primary);
                } else if (kind.equals("company")) {
                    insertData(resolver, rawContactID, Organization.CONTENT_ITEM_TYPE, field[1], 0);
                } else if (kind.equals("group")) {
                    insertData(resolver, rawContactID, GroupMembership.CONTENT_ITEM_TYPE,
                            String.valueOf(groups.get(field[1])), 0);
                }
            }
        }
    }

    private static Uri insertData(ContentResolver resolver, long rawContactID, String mimetype,
            String data1, int primary) {
        ContentValues values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, rawContactID);
        values.put(Data.MIMETYPE, mimetype);
        values.put(Data.DATA1, data1);
        values.put(Data.IS_PRIMARY, primary);
        return resolver.insert(Data.CONTENT_URI, values);
    }
}
