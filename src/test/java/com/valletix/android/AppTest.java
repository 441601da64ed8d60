package com.valletix.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.Data;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuBuilder;
import com.valletix.android.sms.SMSActivity;
import com.valletix.android.util.ContactHelper2_0;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.ContactsProvider;
import stubs.Start;

/**
 * Runs the app on Robolectric with the contacts stand-in filled from the start's data file:
 * groups My Contacts (system, id 1), Friends (2), Family (3) and Work (4); contacts Alice (1:
 * Friends, My Contacts; two phones), Bob (2: Friends, Work; Acme), Carol (3: Family) and Dan (4:
 * no group, no email).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Application app;

    protected ContentResolver resolver;

    @Before
    public void fillContacts() throws Exception {
        // A test is a new process on a phone, but Robolectric keeps the app's statics between tests.
        Field numbers = ContactHelper2_0.class.getDeclaredField("numberCache");
        numbers.setAccessible(true);
        ((Map<?, ?>) numbers.get(null)).clear();
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts;contacts");
        resolver = app.getContentResolver();
        Start.fill(resolver, Files.readAllLines(Paths.get("stubs/contacts.txt")));
    }

    protected void setting(String key, Object value) {
        if (value instanceof Boolean) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, (Boolean) value).commit();
        } else {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, (String) value).commit();
        }
    }

    protected GroupListActivity groupList(String action) {
        return Robolectric.buildActivity(GroupListActivity.class, new Intent(action)).setup().get();
    }

    /** Opens a group's contacts as a tap on its row in the group list does. */
    protected ContactListActivity contactList(String groupLabel) {
        GroupListActivity groups = groupList(Intent.ACTION_MAIN);
        row(groups.getListView(), groupLabel).performClick();
        Intent intent = shadowOf(groups).getNextStartedActivity();
        return Robolectric.buildActivity(ContactListActivity.class, intent).setup().get();
    }

    /** What a context-menu action on a group of the group list starts. */
    protected Intent groupAction(String group, int action) {
        GroupListActivity activity = groupList(Intent.ACTION_MAIN);
        click(contextMenu(row(activity.getListView(), group)), action);
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Opens this app's SMS composer for the Friends group, on a phone with an SMS service, which
     * Robolectric does not bring.
     */
    protected SMSActivity composer() {
        ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(
                ISms.class.getClassLoader(), new Class<?>[] {ISms.class}, (proxy, method, args) ->
                        method.getName().equals("asBinder") ? new Binder()
                                : method.getReturnType() == int.class ? 1
                                : method.getReturnType() == boolean.class ? false : null));
        setting("group_sms_app", "valletix");
        return Robolectric.buildActivity(SMSActivity.class, groupAction("Friends", R.string.send_sms)).setup().get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the UI thread until background work has reached it and done is true. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        idle();
        boolean ok;
        while (!(ok = done.getAsBoolean()) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(ok);
    }

    protected static List<String> rows(AbsListView list, int textID) {
        return Start.rows(list, textID);
    }

    protected static List<String> rows(ListView list) {
        return rows(list, R.id.group_item_text);
    }

    /** The label of the group list row that starts with the text. */
    protected static TextView row(ListView list, String start) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView text = adapter.getView(i, null, list).findViewById(R.id.group_item_text);
            if (text.getText().toString().startsWith(start)) {
                return text;
            }
        }
        throw new AssertionError(start);
    }

    protected static Menu optionsMenu(Activity activity) {
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    /** The context menu a long press on the view opens. */
    protected static Menu contextMenu(View view) {
        ContextMenuBuilder menu = new ContextMenuBuilder(view.getContext());
        view.createContextMenu(menu);
        return menu;
    }

    protected static List<String> titles(Menu menu) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
        }
        return titles;
    }

    protected void click(Menu menu, int titleID) {
        String title = app.getString(titleID);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getTitle().toString().equals(title)) {
                ((MenuBuilder) menu).performItemAction(item, 0);
                return;
            }
        }
        throw new AssertionError(title + " not in " + titles(menu));
    }

    /** The values of one column of the rows that the query gives, as strings. */
    protected List<String> query(Uri uri, String column, String selection, String... args) {
        List<String> values = new ArrayList<String>();
        try (Cursor cursor = resolver.query(uri, new String[] {column}, selection, args, column)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        }
        return values;
    }

    /** The ids of the contacts in the group with the id. */
    protected List<String> members(long group) {
        return query(Data.CONTENT_URI, Data.CONTACT_ID, Data.MIMETYPE + "=? AND " + Data.DATA1 + "=?",
                GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(group));
    }

    protected static List<String> list(String... items) {
        return Arrays.asList(items);
    }
}
