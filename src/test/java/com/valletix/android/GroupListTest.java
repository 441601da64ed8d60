/*
 * Drives GroupListActivity, the start screen, through the AppTest setup. Each test opens the list,
 * acts on rows, the options menu, context menus or dialogs, then checks the rows shown, intents
 * started or broadcast, toasts, and the contacts provider's stored state. Changes that reach the
 * UI later are awaited with waitFor before asserting. The same activity is also opened with
 * ACTION_CREATE_SHORTCUT, where it serves the launcher as a group picker.
 */
package com.valletix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.view.Menu;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.HeaderViewListAdapter;

import com.valletix.android.setting.GroupSettingActivity;
import com.valletix.android.util.Platform;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class GroupListTest extends AppTest {

    @Test
    public void startListsGroupsByNameWithCountsHeadersFooterAndWelcomeOnce() {
        // The Uncategorized contacts row appears only with this setting on; the data has one
        // contact in no group.
        setting("show_uncategorized", true);
        GroupListActivity activity = groupList(Intent.ACTION_MAIN);

        // The add row comes first, then All contacts, the groups by name, and uncategorized last,
        // each with its member count.
        assertEquals(list("Add group", "All contacts (4)", "Family (1)", "Friends (2)", "My Contacts (1)",
                "Work (1)", "Uncategorized contacts (1)"), rows(activity.getListView()));
        ImageView icon = row(activity.getListView(), "My Contacts").getRootView().findViewById(R.id.group_icon);
        // The system group is drawn with the system_group icon.
        assertEquals(R.drawable.system_group, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // The first start shows a welcome dialog that opens with the version.
        AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(welcome).getMessage().toString().startsWith("Version 1.0"));

        // A second start adds no welcome, so only one dialog has been shown in total.
        groupList(Intent.ACTION_MAIN);
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
    }

    @Test
    public void filterFieldShowsAndFiltersGroupsByName() throws Exception {
        GroupListActivity activity = groupList(Intent.ACTION_MAIN);
        EditText filter = activity.findViewById(R.id.filter);
        // The filter field stays hidden until the expander is tapped.
        assertEquals(View.GONE, filter.getVisibility());

        activity.findViewById(R.id.expander).performClick();
        assertEquals(View.VISIBLE, filter.getVisibility());
        filter.setText("fr");
        ListView list = activity.getListView();
        // The fixed rows stay, while "fr" is matched against group names regardless of case.
        waitFor(() -> rows(list).equals(list("Add group", "All contacts (4)", "Friends (2)")));
    }

    @Test
    public void addGroupFromOptionsMenuInsertsIt() throws Exception {
        GroupListActivity activity = groupList(Intent.ACTION_MAIN);
        click(optionsMenu(activity), R.string.add_group);

        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.group_edit)).setText("Neighbours");
        dialog.findViewById(R.id.group_edit_ok).performClick();

        // OK closes the dialog at once; the new group appears later with no members.
        assertFalse(dialog.isShowing());
        waitFor(() -> rows(activity.getListView()).contains("Neighbours (0)"));
    }

    @Test
    public void renameGroupFromContextMenuUpdatesIt() throws Exception {
        GroupListActivity activity = groupList(Intent.ACTION_MAIN);
        click(contextMenu(row(activity.getListView(), "Friends")), R.string.edit_group_name);

        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.group_edit);
        // Rename fills the field with the current name.
        assertEquals("Friends", name.getText().toString());
        name.setText("Pals");
        dialog.findViewById(R.id.group_edit_ok).performClick();

        waitFor(() -> rows(activity.getListView()).contains("Pals (2)"));
        // The row is renamed in place with its members kept, not added beside the old one.
        assertFalse(rows(activity.getListView()).contains("Friends (2)"));
    }

    @Test
    public void deleteGroupAfterConfirmRemovesItAndItsMembershipsAndReports() throws Exception {
        setting("show_uncategorized", true);
        GroupListActivity activity = groupList(Intent.ACTION_MAIN);
        click(contextMenu(row(activity.getListView(), "Family")), R.string.delete_group);
        // Deletion waits for the confirmation; idle lets that click's work start and show the
        // progress dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.removing_from_group), shadowOf(progress).getMessage().toString());
        // The progress dialog closes when the work ends, and exactly one toast names the deleted
        // group.
        waitFor(() -> !progress.isShowing() && "Group Family deleted.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, ShadowToast.shownToastCount());
        List<String> rows = rows(activity.getListView());
        assertFalse(rows.contains("Family (1)"));
        // Family's only member is in no other group, so it moves to Uncategorized (1 becomes 2),
        // and group 3 has no memberships left.
        assertTrue(rows.contains("Uncategorized contacts (2)"));
        assertEquals(list(), members(3));
    }

    @Test
    public void groupSmsHandsMembersPrimaryNumbersToTheSmsApp() {
        Intent sms = groupAction("Friends", R.string.send_sms);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // Each member's primary number is semicolon-joined in list order into one sms: URI;
        // contact 1 has two phones, but only one goes in.
        assertEquals("sms:555-0101;555-0201", sms.getDataString());
    }

    @Test
    public void groupEmailHandsMembersAddressesToTheMailApp() {
        Intent mail = groupAction("Friends", R.string.send_email);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Members' email addresses are joined with semicolons into one mailto: URI.
        assertEquals("mailto:alice@example.com;bob@example.com", mail.getDataString());
    }

    @Test
    public void groupRingtoneSetsThePickedRingtoneOnEveryMember() throws Exception {
        GroupListActivity activity = groupList(Intent.ACTION_MAIN);
        click(contextMenu(row(activity.getListView(), "Friends")), R.string.set_ringtone);

        // The picked URI comes back through the activity result and is then written to each
        // member.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));

        waitFor(() -> app.getString(R.string.update_ringtone_ok).equals(ShadowToast.getTextOfLatestToast()));
        // Both Friends members get the tone, while contact 3, outside the group, keeps null.
        assertEquals(list(tone.toString(), tone.toString()),
                query(Contacts.CONTENT_URI, "custom_ringtone", "_id IN (?, ?)", "1", "2"));
        assertEquals(list((String) null), query(Contacts.CONTENT_URI, "custom_ringtone", "_id = ?", "3"));
    }

    @Test
    public void groupVoicemailOnSetsSendToVoicemailOnEveryMember() throws Exception {
        GroupListActivity activity = groupList(Intent.ACTION_MAIN);
        click(contextMenu(row(activity.getListView(), "Friends")), R.string.turn_voicemail);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 turns voicemail on for the group.
        shadowOf(choice).clickOnItem(0);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> app.getString(R.string.turn_on_voicemail_ok).equals(ShadowToast.getTextOfLatestToast()));
        // The query sorts by the column, so the two 1s are the two Friends members and the other
        // two contacts stay 0.
        assertEquals(list("0", "0", "1", "1"), query(Contacts.CONTENT_URI, "send_to_voicemail", null));
    }

    @Test
    public void shortcutIsBroadcastOrReturnedToTheLauncher() {
        GroupListActivity activity = groupList(Intent.ACTION_MAIN);
        click(contextMenu(row(activity.getListView(), "Friends")), R.string.make_shortcut);

        // The last broadcast is the launcher's install action sent by this click.
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent install = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        assertEquals("Friends", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent open = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(ContactListActivity.class.getName(), open.getComponent().getClassName());
        // The shortcut opens ContactListActivity with the group's id, 2 for Friends.
        assertEquals(2, open.getIntExtra("group_id", 0));

        // Opened for ACTION_CREATE_SHORTCUT, the list drops the add row, and a tap returns the
        // shortcut to the caller and finishes instead of opening the group.
        GroupListActivity picker = groupList(Intent.ACTION_CREATE_SHORTCUT);
        assertFalse(rows(picker.getListView()).contains("Add group"));
        row(picker.getListView(), "Family").performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("Family", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertNotNull(result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
    }

    @Test
    public void optionsMenuOffersPurchaseSettingsFeedbackAndAboutWithAdsInTheFreeEdition() {
        GroupListActivity activity = groupList(Intent.ACTION_MAIN);
        // The free edition shows the ad view and puts Purchase first in the options menu.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad).getVisibility());
        Menu menu = optionsMenu(activity);
        assertEquals(list("Purchase", "Add group", "Settings", "Feedback", "About"), titles(menu));

        click(menu, R.string.purchase);
        // Purchase asks for confirmation, then opens a web payment page whose URL ends with this
        // install's item number.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        String paypal = shadowOf(activity).getNextStartedActivity().getDataString();
        assertTrue(paypal.startsWith("https://www.paypal.com/"));
        assertTrue(paypal.endsWith("&item_number=" + SerialNumberGenerator.getItemNumber(activity)));

        click(menu, R.string.group_setting);
        assertEquals(GroupSettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        click(menu, R.string.feedback);
        Intent feedback = shadowOf(activity).getNextStartedActivity();
        assertEquals("mailto:support@mail.example", feedback.getDataString());
        // Feedback starts a mailto intent whose body opens with the device model.
        assertTrue(feedback.getStringExtra(Intent.EXTRA_TEXT).startsWith("Device model: "));

        click(menu, R.string.about);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((android.widget.TextView) shadowOf(about).getView()).getText().toString()
                .startsWith("Contacts Group 1.0"));
        // The about dialog's negative button opens a web page in the stock browser package, and
        // only that one intent is started.
        about.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Intent donate = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.browser", donate.getComponent().getPackageName());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A phone without the stock browser opens the page in the browser it has.
        shadowOf(app).checkActivities(true);
        // checkActivities makes Robolectric start only intents that some activity resolves.
        // Registering this browser for a plain VIEW of the same URI lets the fallback path start.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, donate.getData()), browser);
        click(menu, R.string.about);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(donate.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void fastScrollSectionsPointAtTheFirstRowOfEachLetterInBothLists() throws Exception {
        ListView list = groupList(Intent.ACTION_MAIN).getListView();
        // The list has header views, so the adapter is unwrapped to reach the section indexer.
        SectionIndexer sections = (SectionIndexer) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // With "F" at section 5, positions count rows of the wrapped cursor without the header
        // rows: Family is row 0, My Contacts (section 12) is row 2, and Work (22) is row 3.
        // Section 25 gives 4, the row count, because no name falls at or after that letter.
        assertEquals("F", sections.getSections()[5]);
        assertEquals(0, sections.getPositionForSection(5));
        assertEquals(2, sections.getPositionForSection(12));
        assertEquals(3, sections.getPositionForSection(22));
        assertEquals(4, sections.getPositionForSection(25));
        // A helper made before there was a cursor indexes the sort column of the one it is given.
        ScrollHelper late = new ScrollHelper(app, null, Platform.getGroupHelper().getNameColumn());
        assertEquals(2, late.getPositionForSection(12, ((CursorAdapter) sections).getCursor()));

        ContactListActivity contacts = contactList("All contacts");
        SectionIndexer contactSections = (SectionIndexer) contacts.getListView().getAdapter();
        // Section 2 points at row 2 among all four contacts. After filtering to two rows it points
        // at row 1, so the indexer follows the new cursor.
        assertEquals(2, contactSections.getPositionForSection(2));
        ((EditText) contacts.findViewById(R.id.filter)).setText("ar");
        waitFor(() -> contacts.getListView().getCount() == 2);
        assertEquals(1, contactSections.getPositionForSection(2));
    }
}
