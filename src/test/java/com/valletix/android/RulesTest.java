/*
 * Tests the rules and edge cases behind the screens. They cover group names that are refused, how
 * a selection result is parsed, SQL in-clauses, the choice of SMS and e-mail recipients, font
 * fallbacks, the bounds of list-cursor movement, the Logger's message format, and mistakes that
 * are let pass without a crash. Most of the tests go through the AppTest helpers and the shared
 * fixture contacts; a few call GroupUtil, the cursors or Logger directly.
 */
package com.valletix.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valletix.android.sms.SMSActivity;
import com.valletix.log.Logger;
import com.valletix.log.SystemLoggerStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import stubs.Start;

public class RulesTest extends AppTest {

    @Test
    public void groupNamesThatAreEmptyBannedOrTakenAreRefusedAndAnUnchangedRenameChangesNothing() {
        GroupListActivity activity = groupList(Intent.ACTION_MAIN);
        row(activity.getListView(), "Add group").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.group_edit);
        View ok = dialog.findViewById(R.id.group_edit_ok);

        // With the name still empty, the first check refuses it.
        ok.performClick();
        assertEquals("The group name is empty.", ShadowToast.getTextOfLatestToast());
        // Each banned character is placed between two letters, and the toast must name both the
        // full name and the character.
        for (String banned : list("/", "\\", "#", "%")) {
            name.setText("A" + banned + "B");
            ok.performClick();
            assertEquals("The group name A" + banned + "B may not contain " + banned + ".",
                    ShadowToast.getTextOfLatestToast());
        }
        // "Friends" already exists in the fixture, so it is refused, and the dialog stays open for
        // another try.
        name.setText("Friends");
        ok.performClick();
        assertEquals("A group named Friends already exists.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        click(contextMenu(row(activity.getListView(), "Family")), R.string.edit_group_name);
        Dialog rename = ShadowDialog.getLatestDialog();
        // Confirming a rename with the name unchanged closes the dialog without sending any update
        // to the resolver.
        rename.findViewById(R.id.group_edit_ok).performClick();
        assertFalse(rename.isShowing());
        assertTrue(shadowOf(resolver).getUpdateStatements().isEmpty());
    }

    @Test
    public void selectionResultIsParsedSkippingBadTokensAndAnEmptyOneAddsNobody() throws Exception {
        ContactListActivity activity = contactList("Family");
        // An empty selection adds nobody, so no progress dialog appears.
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("selection", ""));
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        // The token "x" is skipped and ids 2 and 4 are added; the adding runs in the background,
        // so the test waits for the list to show the expected three names.
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("selection", "2 x 4"));
        waitFor(() -> rows(activity.getListView(), R.id.contact_item_name1)
                .equals(list("Bob Carter", "Carol Davis", "Dan Evans")));
    }

    @Test
    public void inClausesListTheIdsToIncludeOrExclude() {
        // Include gives "_id in (3,7)" and exclude gives "_id NOT in(3)", with a different
        // spacing; an empty list still yields "in ()", so callers get that exact text.
        assertEquals("_id in (3,7)", GroupUtil.getWhereString("_id", Arrays.asList(3L, 7L), true).toString());
        assertEquals("_id NOT in(3)", GroupUtil.getWhereString("_id", Arrays.asList(3L), false).toString());
        assertEquals("_id in ()", GroupUtil.getWhereString("_id", Collections.<Long>emptyList(), true).toString());
    }

    @Test
    public void allNumbersAndAddressesWhenNotPrimaryOnly() {
        // With "all", every number and address is listed: Alice's two and Bob's one, joined by
        // ';'.
        setting("group sms", "all");
        setting("group email", "all");
        assertEquals("sms:555-0101;555-0102;555-0201", groupAction("Friends", R.string.send_sms).getDataString());
        assertEquals("mailto:alice@example.com;alice@work.example;bob@example.com",
                groupAction("Friends", R.string.send_email).getDataString());
    }

    @Test
    public void emailRecipientsGoInCcOrBccOrAsChosen() {
        String[] friends = {"alice@example.com", "bob@example.com"};
        // With cc, the data is a bare "mailto:" and the addresses go in EXTRA_CC as an array.
        setting("recipients", "cc");
        Intent cc = groupAction("Friends", R.string.send_email);
        assertEquals("mailto:", cc.getDataString());
        assertArrayEquals(friends, cc.getStringArrayExtra(Intent.EXTRA_CC));
        setting("recipients", "bcc");
        assertArrayEquals(friends, groupAction("Friends", R.string.send_email).getStringArrayExtra(Intent.EXTRA_BCC));

        setting("recipients", "prompt");
        // With "prompt", no intent comes back; a dialog asks instead, and its item 2 is Bcc.
        assertNull(groupAction("Friends", R.string.send_email));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Bcc", ask.getListView().getAdapter().getItem(2).toString());
        shadowOf(ask).clickOnItem(2);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The intent starts only after the dialog's click is handled, so the looper is run first.
        idle();
        assertArrayEquals(friends, shadowOf(app).getNextStartedActivity().getStringArrayExtra(Intent.EXTRA_BCC));
    }

    @Test
    public void smsGoesToThisAppsComposerByDefaultOnADroid() {
        // On the model "Droid X", the default SMS target is this app's own composer.
        ShadowBuild.setModel("Droid X");
        assertEquals(SMSActivity.class.getName(), groupAction("Friends", R.string.send_sms).getComponent().getClassName());
    }

    @Test
    public void fontSizesFallBackToTheDefaultsAndContactSizesStayAtLeastFour() {
        // A font setting that is not a number falls back to 20 for groups.
        setting("group font", "big");
        TextView group = row(groupList(Intent.ACTION_MAIN).getListView(), "Family");
        assertEquals(20f, group.getTextSize(), 0f);

        // A contact size of 2 is raised to the minimum of 4 on both name lines.
        setting("contact font", "2");
        ListView small = contactList("Family").getListView();
        View row = small.getAdapter().getView(0, null, small);
        assertEquals(4f, ((TextView) row.findViewById(R.id.contact_item_name1)).getTextSize(), 0f);
        assertEquals(4f, ((TextView) row.findViewById(R.id.contact_item_name2)).getTextSize(), 0f);

        // A contact size that is not a number falls back to 16 for the first line and 12 for the
        // second.
        setting("contact font", "big");
        ListView normal = contactList("Family").getListView();
        row = normal.getAdapter().getView(0, null, normal);
        assertEquals(16f, ((TextView) row.findViewById(R.id.contact_item_name1)).getTextSize(), 0f);
        assertEquals(12f, ((TextView) row.findViewById(R.id.contact_item_name2)).getTextSize(), 0f);
    }

    @Test
    public void listCursorMovesStayWithinBeforeFirstAndAfterLast() {
        // Holds one row, (-1, "All contacts"), so the valid positions run from -1 to 1: move(5)
        // stops at 1 and moveToPosition(-3) stops at -1.
        Cursor cursor = new AllContactsGroupCursor(app);
        assertTrue(cursor.isBeforeFirst());
        assertTrue(cursor.moveToNext());
        assertEquals(-1, cursor.getInt(0));
        assertEquals("All contacts", cursor.getString(1));
        assertFalse(cursor.moveToNext());
        assertFalse(cursor.moveToNext());
        assertTrue(cursor.isAfterLast());
        assertTrue(cursor.moveToPrevious());
        assertTrue(cursor.moveToPrevious());
        assertFalse(cursor.moveToPrevious());
        cursor.move(5);
        assertEquals(1, cursor.getPosition());
        cursor.moveToPosition(-3);
        assertEquals(-1, cursor.getPosition());

        // An empty ListCursor only needs its column names; moveToFirst and moveToLast report false
        // because there are no rows.
        Cursor empty = new ListCursor(new ArrayList<ContentValues>()) {
            @Override
            public String[] getColumnNames() {
                return new String[] {"_id"};
            }
        };
        assertFalse(empty.moveToFirst());
        assertFalse(empty.moveToLast());
    }

    @Test
    public void loggerTagsMessagesWithTheClassAndSpacesSeveral() {
        Logger logger = Logger.getLogger(RulesTest.class);
        // The prefix is the simple class name in brackets; with several arguments, each one is
        // followed by a space, so ("a", 3) gives "a 3 ".
        assertEquals("[RulesTest]:", logger.getFormattedMsg());
        assertEquals("[RulesTest]:one", logger.getFormattedMsg("one"));
        assertEquals("[RulesTest]:a 3 ", logger.getFormattedMsg("a", 3));

        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Standard error is captured so the test can see what SystemLoggerStream writes, and the
        // finally block restores it.
        System.setErr(new PrintStream(out, true));
        try {
            Logger.registerLoggerStream(new SystemLoggerStream());
            logger.error(new IllegalStateException("bad"));
        } finally {
            System.setErr(err);
        }
        // An error with an exception writes the prefix on its own line, followed by the stack
        // trace.
        assertTrue(out.toString().startsWith("[RulesTest]:" + System.lineSeparator()
                + "java.lang.IllegalStateException: bad"));
    }

    @Test
    public void harmlessMistakesAreLetPass() {
        SmsManager sms = SmsManager.getDefault();
        // Clearing the SMS manager first makes the null check below reflect only this test's send.
        shadowOf(sms).clearLastSentTextMessageParams();
        SMSActivity composer = composer();
        // Send with empty content sends nothing, and the composer stays open.
        composer.findViewById(R.id.send).performClick();
        assertNull(shadowOf(sms).getLastSentTextMessageParams());
        assertFalse(composer.isFinishing());

        // Adds a group with no members, so the SMS action has no numbers: it returns null and
        // shows a toast.
        Start.fill(resolver, list("group Empty"));
        assertNull(groupAction("Empty", R.string.send_sms));
        assertEquals("No phone numbers.", ShadowToast.getTextOfLatestToast());
    }
}
