/*
 * Drives ContactListActivity through the shared AppTest setup. Each test opens a group's contact
 * list the way a tap in the group list would, then acts through rows, checkboxes, the bottom menu
 * grid, the options and context menus, and dialogs. Work that reaches the UI later is awaited with
 * waitFor, which pumps the main looper until a condition holds. Results are checked on the intents
 * the activity starts or returns, and by querying the contacts provider directly, so what is shown
 * and what is stored are both verified.
 */
package com.valletix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valletix.android.ui.ValletixCheckbox;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.List;

import stubs.Start;

public class ContactListTest extends AppTest {

    private static List<String> names(ListView list) {
        return rows(list, R.id.contact_item_name1);
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.title)).getText().toString();
    }

    /**
     * Builds a fresh row view for the position through the adapter, so the checkbox shows the
     * adapter's selection state rather than a view on screen.
     */
    private static ValletixCheckbox checkbox(ListView list, int position) {
        return list.getAdapter().getView(position, null, list).findViewById(R.id.contact_checkbox);
    }

    /**
     * Clicks by position, with the id equal to the position. In a real group's list, 0 is Add, 1
     * is New and 2 is SMS, as the first test asserts.
     */
    private static void clickBottom(ContactListActivity activity, int position) {
        GridView grid = activity.findViewById(R.id.menu_bottom_list);
        grid.performItemClick(null, position, position);
    }

    @Test
    public void openGroupShowsMembersNumbersPhotosAndBottomMenu() throws Exception {
        // Contact 2's raw contact gets a photo before the list opens, so only the second row shows
        // its profile image.
        try (InputStream png = app.getResources().openRawResource(R.drawable.icon)) {
            ContentValues photo = new ContentValues();
            photo.put(Data.RAW_CONTACT_ID, 2);
            photo.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
            photo.put(Photo.PHOTO, png.readAllBytes());
            resolver.insert(Data.CONTENT_URI, photo);
        }
        ContactListActivity activity = contactList("Friends");
        ListView list = activity.getListView();

        assertEquals("Friends (2)", title(activity));
        assertEquals(list("Alice Brown", "Bob Carter"), names(list));
        // Phone numbers reach the rows after the names, so the test waits for them instead of
        // asserting at once.
        waitFor(() -> rows(list, R.id.contact_item_name2).equals(list("555-0101", "555-0201")));
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.contact_profile).getVisibility());
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.contact_profile).getVisibility());
        GridView bottom = activity.findViewById(R.id.menu_bottom_list);
        // A real group gets Add and New first; the All contacts list below has only the last three
        // items.
        assertEquals(list("Add", "New", "SMS", "Email", "Mark"), rows(bottom, R.id.menu_item_text));

        GridView allBottom = contactList("All contacts").findViewById(R.id.menu_bottom_list);
        assertEquals(list("SMS", "Email", "Mark"), rows(allBottom, R.id.menu_item_text));
    }

    @Test
    public void filterContactsByNameOrByJob() throws Exception {
        ContactListActivity activity = contactList("All contacts");
        ListView list = activity.getListView();
        activity.findViewById(R.id.expander).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.filter_layout).getVisibility());

        ((EditText) activity.findViewById(R.id.filter)).setText("ar");
        waitFor(() -> names(list).equals(list("Bob Carter", "Carol Davis")));

        ((EditText) activity.findViewById(R.id.filter)).setText("acme");
        ((Spinner) activity.findViewById(R.id.search_field)).setSelection(1);
        waitFor(() -> names(list).equals(list("Bob Carter")));
        // The title count follows the filtered rows, not the whole list.
        assertEquals("All contacts (1)", title(activity));
    }

    @Test
    public void selectByTapAndCheckboxSelectAllUnselectAllAndKeepSelectionOnRestart() {
        ContactListActivity activity = contactList("All contacts");
        ListView list = activity.getListView();
        // populateItems lays out the rows, so performItemClick has child views to click.
        shadowOf(list).populateItems();

        // A row tap and a checkbox tap both toggle selection; row 1 is left untouched to show that
        // neither spills over to other rows.
        shadowOf(list).performItemClick(0);
        checkbox(list, 2).performClick();
        assertTrue(checkbox(list, 0).isChecked());
        assertFalse(checkbox(list, 1).isChecked());
        assertTrue(checkbox(list, 2).isChecked());

        click(optionsMenu(activity), R.string.select_all);
        assertTrue(checkbox(list, 3).isChecked());
        click(optionsMenu(activity), R.string.unselect_all);
        assertFalse(checkbox(list, 0).isChecked());

        checkbox(list, 1).performClick();
        Bundle state = new Bundle();
        // The selection must survive a restart through the saved bundle: only row 1, picked after
        // unselect all, is checked again.
        activity.onSaveInstanceState(state);
        ListView restarted = Robolectric.buildActivity(ContactListActivity.class, activity.getIntent())
                .setup(state).get().getListView();
        assertTrue(checkbox(restarted, 1).isChecked());
        assertFalse(checkbox(restarted, 0).isChecked());
    }

    @Test
    public void smsEmailAndRingtoneGoToTheSelectedContactsOrToAllListed() throws Exception {
        ContactListActivity activity = contactList("Friends");
        ListView list = activity.getListView();

        // With nothing selected, SMS goes to every listed contact's number, joined with semicolons
        // in list order.
        clickBottom(activity, 2);
        assertEquals("sms:555-0101;555-0201", shadowOf(activity).getNextStartedActivity().getDataString());

        checkbox(list, 1).performClick();
        click(contextMenu(list), R.string.send_sms);
        assertEquals("sms:555-0201", shadowOf(activity).getNextStartedActivity().getDataString());
        click(contextMenu(list), R.string.send_email);
        assertEquals("mailto:bob@example.com", shadowOf(activity).getNextStartedActivity().getDataString());

        // The tone is written only after the picker returns. The query shows contact 1, which was
        // not selected, keeps a null custom_ringtone.
        click(contextMenu(list), R.string.set_ringtone);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        Uri tone = Uri.parse("content://media/internal/audio/media/9");
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        waitFor(() -> app.getString(R.string.update_ringtone_ok).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(list(null, tone.toString()), query(Contacts.CONTENT_URI, "custom_ringtone", "_id IN (?, ?)", "1", "2"));
    }

    @Test
    public void addContactsChosenInSelectionModeToTheGroup() throws Exception {
        ContactListActivity activity = contactList("Family");
        // Add starts this same activity for a result in selection mode, which hides the bottom
        // menu and lists all four contacts.
        clickBottom(activity, 0);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();

        ContactListActivity selection = Robolectric.buildActivity(ContactListActivity.class, pick.intent).setup().get();
        ListView all = selection.getListView();
        assertEquals(View.GONE, selection.findViewById(R.id.menu_bottom_list).getVisibility());
        assertEquals("Select contacts (4)", title(selection));
        checkbox(all, 0).performClick();
        checkbox(all, 3).performClick();
        // Back ends selection mode and returns the checked contacts' ids, space-joined in row
        // order: rows 0 and 3 give "1 4".
        selection.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent result = shadowOf(selection).getResultIntent();
        assertEquals("1 4", result.getStringExtra("selection"));

        // The result goes back to the group's list as the platform would pass it. Contacts 1 and 4
        // join Family, raising its count from 1 to 3.
        shadowOf(activity).receiveResult(pick.intent, shadowOf(selection).getResultCode(), result);
        waitFor(() -> app.getString(R.string.add_to_group_ok).equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> names(activity.getListView()).equals(list("Alice Brown", "Carol Davis", "Dan Evans")));
        assertEquals("Family (3)", title(activity));
    }

    @Test
    public void newContactReturnedByTheEditorJoinsTheGroup() throws Exception {
        ContactListActivity activity = contactList("Family");
        clickBottom(activity, 1);
        ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_INSERT, editor.intent.getAction());

        // Contact 5 is inserted into the provider, as the editor would do, before its URI is
        // returned. The list then adds it to the group and reloads.
        Start.fill(resolver, list("contact Eve Fox | phone 555-0501"));
        Uri contact = ContentUris.withAppendedId(Contacts.CONTENT_URI, 5);
        shadowOf(activity).receiveResult(editor.intent, Activity.RESULT_OK, new Intent().setData(contact));

        waitFor(() -> names(activity.getListView()).equals(list("Carol Davis", "Eve Fox")));
    }

    @Test
    public void markSelectedContactsAsMembersOfTheTickedGroups() throws Exception {
        ContactListActivity activity = contactList("Friends");
        checkbox(activity.getListView(), 0).performClick();
        click(contextMenu(activity.getListView()), R.string.mark_as);

        AlertDialog groups = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog lists groups by name, so item 0 is Family (id 3) and item 3 is Work (id 4).
        shadowOf(groups).clickOnItem(0);
        shadowOf(groups).clickOnItem(3);
        groups.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Contact 1 joins both ticked groups beside their existing members; members() sorts the
        // ids.
        waitFor(() -> members(3).equals(list("1", "3")));
        waitFor(() -> members(4).equals(list("1", "2")));
    }

    @Test
    public void removeSelectedContactsFromTheGroup() throws Exception {
        ContactListActivity activity = contactList("Friends");
        checkbox(activity.getListView(), 1).performClick();
        // Removing contact 2 from Friends leaves its other membership alone, so it is still in
        // Work (id 4).
        click(contextMenu(activity.getListView()), R.string.remove_from_group);

        waitFor(() -> names(activity.getListView()).equals(list("Alice Brown")));
        assertEquals("Friends (1)", title(activity));
        assertEquals(list("2"), members(4));
    }

    @Test
    public void oneSelectedContactCanBeViewedCalledEditedAndShared() throws Exception {
        ContactListActivity activity = contactList("Friends");
        checkbox(activity.getListView(), 1).performClick();
        Uri bob = Uri.parse("content://com.android.contacts/contacts/2");

        click(contextMenu(activity.getListView()), R.string.view_contact);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(bob, view.getData());

        click(contextMenu(activity.getListView()), R.string.call_contact);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        String phoneID = query(Data.CONTENT_URI, Data._ID, Data.DATA1 + "=?", "555-0201").get(0);
        // Call targets the phone's data row, not the contact, so the expected URI is built from
        // that row's _id, found by its number.
        assertEquals("content://com.android.contacts/data/phones/" + phoneID, call.getDataString());

        click(contextMenu(activity.getListView()), R.string.edit_contact);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(bob, edit.getData());

        click(contextMenu(activity.getListView()), R.string.share);
        // idle runs the pending main-looper work from the button before the started intent is
        // read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the contact helper's lines, label first, joined with newlines.
        assertEquals("Name : Bob Carter\nPhone : 555-0201\nEmail : bob@example.com\nOrganization : Acme",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
