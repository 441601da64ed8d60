/*
 * Start screen listing contact groups through GroupListCursorAdapter, with a filter field behind
 * an expander button and a menu for new groups, settings, feedback and about. A welcome dialog
 * appears once per app version. onResume re-reads the show-all-contacts and system-groups
 * preferences, applying only what changed. Background work such as setting a group ringtone runs
 * as a ProgressableTask that reports through _handler and is cancelled if the activity is
 * destroyed first.
 */
package com.valletix.android;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.valletix.android.log.AndroidLoggerStream;
import com.valletix.android.setting.GroupPreference;
import com.valletix.android.setting.GroupSettingActivity;
import com.valletix.android.util.Platform;
import com.valletix.android.util.ProgressableTask;
import com.valletix.android.util.VersionUtil;
import com.valletix.log.Logger;

public class GroupListActivity extends ListActivity {

    static {
        // Runs once when the class loads, so log output is routed before any instance is created.
        Logger.registerLoggerStream(new AndroidLoggerStream());
    }

    /**
     * Name of the preferences file whose only key is the current version string.
     */
    private static final String PREFERENCE = "first_time";

    private Toast _toast;

    private GroupListCursorAdapter _groupListCursorAdapter;

    private boolean _showSystemGroups;

    private boolean _showAllContacts;

    /**
     * Starts false, so the filter field is hidden until the expander is first tapped.
     */
    private boolean _expanded;

    private ProgressableTask _task;

    GroupInfo _currentGroup;

    /**
     * Created as a field on the main thread, so messages posted by background tasks are handled on
     * the UI thread; codes not listed are ignored.
     */
    final Handler _handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GroupConstants.DELETE_GROUP_OK:
                    // msg.obj is formatted into the message string, and after a deletion the
                    // uncategorized-group entry is refreshed as well.
                    showMessage(R.string.delete_group_ok, msg.obj);
                    updateUncategorizedGroupView();
                    break;
                case GroupConstants.TURN_ON_VOICEMAIL_OK:
                    showMessage(R.string.turn_on_voicemail_ok);
                    break;
                case GroupConstants.TURN_OFF_VOICEMAIL_OK:
                    showMessage(R.string.turn_off_voicemail_ok);
                    break;
                case GroupConstants.SET_RINGTONE_OK:
                    showMessage(R.string.update_ringtone_ok);
                    break;
                case GroupConstants.SET_RINGTONE_FAILED:
                    showMessage(R.string.update_ringtone_failed);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.group_list);
        // Registration happens only once per process, so only the first activity's context reaches
        // the error handler.
        ErrorHandler.register(this);

        if (firstTime()) {
            showWelcomeDialog();
        }

        ListView listView = getListView();
        listView.setTextFilterEnabled(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Forwards a row tap to the row's text view, so tapping anywhere on the row
                // behaves like tapping its text.
                View textView = view.findViewById(R.id.group_item_text);
                textView.performClick();
            }
        });

        _showSystemGroups = GroupPreference.isSystemGroupsEnabled(this);
        _showAllContacts = GroupPreference.isAllContactsEnabled(this);

        // When launched to create a shortcut, the adapter is told so that its rows can act
        // differently.
        boolean shortcutMode = Intent.ACTION_CREATE_SHORTCUT.equals(getIntent().getAction());
        Cursor cursor = Platform.getGroupHelper().getAllGroups(this);
        _groupListCursorAdapter = new GroupListCursorAdapter(this, cursor, shortcutMode);
        setListAdapter(_groupListCursorAdapter);

        initFilter();
        initExpander();
        AdController.initAdArea(this, false);
    }

    private void initExpander() {
        ImageView expander = (ImageView) findViewById(R.id.expander);
        expander.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _expanded = !_expanded;
                showExpander();
            }
        });

        showExpander();
    }

    private void initFilter() {
        EditText filterEdit = (EditText) findViewById(R.id.filter);
        filterEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable edit) {
                ListView listView = getListView();
                Filterable adapter = (Filterable) listView.getAdapter();
                // The whole current text is passed on every change, so deleting characters widens
                // the list again.
                adapter.getFilter().filter(edit.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    private void showWelcomeDialog() {
        String version = VersionUtil.getVersion(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage(getString(R.string.change_log, version));
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setNegativeButton(R.string.look, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens a store search; without an app able to handle it the user gets an
                // unsupported-operation message instead of a crash.
                Uri uri = Uri.parse("market://search?q=android mate");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    showMessage(R.string.unsupported_operation);
                }
            }
        });
        builder.show();
    }

    /**
     * Returns true only on the first call for a given version string: the default true shows a new
     * version, and the stored false hides it afterwards. For example, moving from 1.9 to 2.0 finds
     * no 2.0 key, so it returns true, and clear() drops the old 1.9 key so the file holds only the
     * current version.
     */
    private boolean firstTime() {
        String version = VersionUtil.getVersion(this);
        SharedPreferences preference = getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        boolean firstTime = preference.getBoolean(version, true);
        if (firstTime) {
            SharedPreferences.Editor editor = preference.edit();
            editor.clear();
            editor.putBoolean(version, false);
            editor.commit();
        }
        return firstTime;
    }

    @Override
    protected void onResume() {
        boolean showAllContacts = GroupPreference.isAllContactsEnabled(this);

        // A change to show-all-contacts is applied to the adapter in place, and turning it on also
        // shows a restart notice.
        if (_showAllContacts != showAllContacts) {
            _showAllContacts = showAllContacts;
            _groupListCursorAdapter.updateAllContactsView(_showAllContacts);
            if (_showAllContacts) {
                showMessage(R.string.restart_show_all_contacts);
            }
        }

        boolean showSystemGroups = GroupPreference.isSystemGroupsEnabled(this);
        // A change to system groups needs a fresh group cursor; changeCursor swaps it in.
        if (_showSystemGroups != showSystemGroups) {
            Cursor cursor = Platform.getGroupHelper().getAllGroups(this);
            _groupListCursorAdapter.changeCursor(cursor);
            _showSystemGroups = showSystemGroups;
        }

        // These two refreshes run on every resume, whether or not any preference changed.
        updateUncategorizedGroupView();
        _groupListCursorAdapter.refresh();

        super.onResume();
    }

    private void updateUncategorizedGroupView() {
        _groupListCursorAdapter.updateUncategorizedGroupView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!Config.isFull(this)) {
            MenuUtil.addPurchaseMenu(menu, this);
        }
        newGroupMenu(menu);
        addSettingMenu(menu);
        MenuUtil.addFeedbackMenu(menu, this);
        addAboutMenu(menu);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case GroupConstants.RINGTONE_PICKED:
                    // Only a successful pick for a known current group starts work; the task is
                    // kept so onDestroy can cancel it.
                    if (_currentGroup != null) {
                        Uri pickedUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                        ProgressableTask task = GroupUtil.setRingtone(this, pickedUri, _currentGroup, _handler);
                        setTask(task);
                    }
                    break;
            }
        }
    }

    void setTask(ProgressableTask task) {
        _task = task;
    }

    @Override
    protected void onDestroy() {
        // Cancels an unfinished task so it does not keep running after the activity is gone.
        if (_task != null && !_task.isDone()) {
            _task.cancel();
        }
        super.onDestroy();
    }

    private void addAboutMenu(Menu menu) {
        MenuItem aboutItem = MenuUtil.addMenu(menu, R.string.about, this);
        aboutItem.setIcon(R.drawable.about);
        aboutItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                AboutDialog.getDialog(GroupListActivity.this).show();
                return true;
            }
        });
    }

    private void addSettingMenu(Menu menu) {
        Intent intent = new Intent();
        intent.setClass(this, GroupSettingActivity.class);
        MenuUtil.addMenu(menu, R.string.group_setting, this, intent).setIcon(R.drawable.setting);
    }

    private void newGroupMenu(Menu menu) {
        MenuItem addGroupMenu = MenuUtil.addMenu(menu, R.string.add_group, this);
        addGroupMenu.setIcon(R.drawable.menu_new_group);
        addGroupMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                AddGroupDialog dialog = new AddGroupDialog(GroupListActivity.this);
                dialog.show();
                return true;
            }
        });
    }

    /**
     * One toast is reused: showing new text cancels the one already on screen, so messages replace
     * each other instead of queueing.
     */
    synchronized void showMessage(CharSequence s) {
        if (_toast == null) {
            _toast = Toast.makeText(this, s, Toast.LENGTH_LONG);
        } else {
            _toast.cancel();
        }
        _toast.setText(s);
        _toast.show();
    }

    /**
     * Formats the string resource with the given arguments before showing it.
     */
    synchronized void showMessage(int message, Object... args) {
        String s = getString(message, args);
        showMessage(s);
    }

    /**
     * Keeps the icon, the filter's visibility and its focus in step with _expanded; expanding also
     * moves focus to the filter so typing can start at once.
     */
    private void showExpander() {
        ImageView expander = (ImageView) findViewById(R.id.expander);
        expander.setImageResource(_expanded ? R.drawable.expander_min : R.drawable.expander_max);

        showView(R.id.filter, _expanded);

        if (_expanded) {
            findViewById(R.id.filter).requestFocus();
        }
    }

    private void showView(int id, boolean show) {
        findViewById(id).setVisibility(show ? View.VISIBLE : View.GONE);
    }

}
