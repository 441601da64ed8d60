package com.valletix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.telephony.SmsManager;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import com.valletix.android.setting.GroupSettingActivity;
import com.valletix.android.sms.SMSActivity;
import com.valletix.android.sms.SMSInserterService;
import com.valletix.android.sms.SMSReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class OtherScreensTest extends AppTest {

    @Test
    public void settingsShowTheirValuesAndTheLicenceEntryRefusesAWrongKey() {
        // Settings are stored before the list opens, so the settings screen must read them back as
        // summaries: "24" becomes "Size 24" and "bcc" becomes "Bcc".
        setting("group font", "24");
        setting("recipients", "bcc");
        GroupListActivity groups = groupList(Intent.ACTION_MAIN);
        click(optionsMenu(groups), R.string.group_setting);
        // Robolectric only records the intent that the menu click started, so the settings screen
        // is built from that recorded intent.
        GroupSettingActivity activity = Robolectric.buildActivity(GroupSettingActivity.class,
                shadowOf(groups).getNextStartedActivity()).setup().get();

        assertEquals("Size 24", activity.findPreference("group font").getSummary());
        // "contact font" was never set, so its summary shows the default size of 16.
        assertEquals("Size 16", activity.findPreference("contact font").getSummary());
        assertEquals("System SMS application", activity.findPreference("group_sms_app").getSummary());
        assertEquals("Send to each contact's primary number", activity.findPreference("group sms").getSummary());
        assertEquals("Send to each contact's primary address", activity.findPreference("group email").getSummary());
        assertEquals("Bcc", activity.findPreference("recipients").getSummary());
        assertTrue(((CheckBoxPreference) activity.findPreference("show_all_contacts")).isChecked());
        assertTrue(((CheckBoxPreference) activity.findPreference("show_system_groups")).isChecked());
        assertFalse(((CheckBoxPreference) activity.findPreference("show_uncategorized")).isChecked());

        Preference font = activity.findPreference("contact font");
        // The listener returns true so that the new value is accepted, and it rewrites the summary
        // itself before the preference stores anything.
        assertTrue(font.getOnPreferenceChangeListener().onPreferenceChange(font, "30"));
        assertEquals("Size 30", font.getSummary());
        Preference smsApp = activity.findPreference("group_sms_app");
        smsApp.getOnPreferenceChangeListener().onPreferenceChange(smsApp, "valletix");
        assertEquals("This application's SMS", smsApp.getSummary());
        Preference email = activity.findPreference("group email");
        email.getOnPreferenceChangeListener().onPreferenceChange(email, "all");
        assertEquals("Send to all addresses", email.getSummary());

        Preference license = activity.findPreference("license");
        // An eight-digit key that does not match gives a toast, and the app stays in its non-full
        // mode.
        license.getOnPreferenceChangeListener().onPreferenceChange(license, "12345678");
        assertEquals("The key is wrong.", ShadowToast.getTextOfLatestToast());
        assertFalse(Config.isFull(activity));
    }

    @Test
    public void composerSendsTheMessageToEachNumberOnlyWithBoth() {
        SMSActivity activity = composer();
        // The receiver field is pre-filled with the picked numbers joined by commas, and Send
        // stays disabled while the content is empty.
        assertEquals("555-0101,555-0201", ((EditText) activity.findViewById(R.id.receiver)).getText().toString());
        assertFalse(activity.findViewById(R.id.send).isEnabled());

        ((EditText) activity.findViewById(R.id.content)).setText("See you at 8");
        assertTrue(activity.findViewById(R.id.send).isEnabled());
        // "See you at 8" has 12 characters, and the counter follows each edit of the content.
        assertEquals("12 characters", ((TextView) activity.findViewById(R.id.chars)).getText().toString());
        activity.findViewById(R.id.send).performClick();

        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        // The last message goes to the second number with its hyphen removed: "555-0201" becomes
        // "5550201".
        assertEquals("5550201", sent.getDestinationAddress());
        assertEquals("See you at 8", sent.getText());
        // The sent PendingIntent carries SMSActivity.ACTION and the number, so the receiver can
        // tell which message the report is about.
        Intent status = shadowOf(sent.getSentIntent()).getSavedIntent();
        assertEquals(SMSActivity.ACTION, status.getAction());
        assertEquals("5550201", status.getStringExtra(SMSActivity.KEY_NUMBER));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sentStatusIsRecordedInTheSmsStore() throws Exception {
        SMSActivity activity = composer();
        ((EditText) activity.findViewById(R.id.content)).setText("Hello");
        activity.findViewById(R.id.send).performClick();
        PendingIntent status = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent();

        // Robolectric registers the manifest's receivers by action alone; a phone also matches the data scheme.
        IntentFilter filter = new IntentFilter(SMSActivity.ACTION);
        filter.addDataScheme("valletix");
        app.registerReceiver(new SMSReceiver(), filter);
        // Firing the PendingIntent with RESULT_OK plays the radio's success report, and idle()
        // then delivers it to the registered receiver.
        status.send(app, Activity.RESULT_OK, null);
        idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(SMSInserterService.class.getName(), service.getComponent().getClassName());
        // Robolectric records a started service without running it, so the test creates the
        // service from the recorded intent.
        Robolectric.buildService(SMSInserterService.class, service).create();

        // The inserter writes the row on its own schedule, so the test polls instead of asserting
        // at once.
        waitFor(() -> smsStore().size() == 1);
        ContentValues sms = smsStore().get(0);
        assertEquals("5550201", sms.getAsString("address"));
        assertEquals("Hello", sms.getAsString("body"));
        // 2 is the SMS store's type for a sent message.
        assertEquals(2, (int) sms.getAsInteger("type"));
    }

    private List<ContentValues> smsStore() {
        List<ContentValues> rows = new ArrayList<ContentValues>();
        for (ShadowContentResolver.InsertStatement insert : shadowOf(resolver).getInsertStatements()) {
            if (insert.getUri().toString().equals("content://sms")) {
                rows.add(insert.getContentValues());
            }
        }
        return rows;
    }

    @Test
    public void uncaughtExceptionBecomesABugReportMail() throws Exception {
        // A new process: Robolectric keeps the app's statics from earlier tests.
        Field registered = ErrorHandler.class.getDeclaredField("_isRegistered");
        registered.setAccessible(true);
        // Clearing the flag lets the handler register again when the activity starts.
        registered.set(null, false);
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // With no default handler set, the one that is found after startup must be the app's own;
        // the finally block puts back the earlier handler so later tests are not affected.
        Thread.setDefaultUncaughtExceptionHandler(null);
        try {
            GroupListActivity activity = groupList(Intent.ACTION_MAIN);
            // The handler is called directly so that no exception is actually thrown on the test
            // thread.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                    new IllegalStateException("boom"));

            Intent mail = shadowOf(activity).getNextStartedActivity();
            assertEquals("mailto:support@mail.example", mail.getDataString());
            assertEquals("Contacts ValleTix (Free) bug report", mail.getStringExtra(Intent.EXTRA_SUBJECT));
            // The body holds the stack trace, and it starts on a line of its own.
            assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("\njava.lang.IllegalStateException: boom"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void errorsAreLoggedToTheAndroidLog() {
        ContactListActivity activity = contactList("Family");
        // Request code 99 matches no request, so the activity logs an error instead of acting on
        // the result.
        activity.onActivityResult(99, Activity.RESULT_OK, new Intent());

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("valletix");
        // The newest entry for the tag is checked, because earlier tests may have logged under the
        // same tag.
        ShadowLog.LogItem last = logs.get(logs.size() - 1);
        assertEquals(Log.ERROR, last.type);
        assertEquals("[ContactListActivity]:unknown request code = 99", last.msg);
    }
}
