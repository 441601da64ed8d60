/*
 * A cursor adapter fills GroupListActivity's list with groups. Each row is a group_item layout
 * showing the group name, its member count and an icon, and it carries a tap action and a
 * long-press menu. Besides the cursor rows, it adds list headers for "add group" (skipped in
 * shortcut mode) and for an all-contacts pseudo group (when that preference is on). It also keeps
 * an uncategorized-contacts footer, which updateUncategorizedGroupView attaches or removes. Member
 * counts come from a per-group contacts query made through the GroupHelper at bind time.
 * Fast-scroll lookups go to a ScrollHelper built over the group name column, and filtering reruns
 * getAllGroups with the typed text.
 */
package com.valletix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Contacts.People;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valletix.android.setting.GroupPreference;
import com.valletix.android.setting.GroupSetting;
import com.valletix.android.ui.FastScrollView;
import com.valletix.android.util.GroupHelper;
import com.valletix.android.util.Platform;
import com.valletix.android.util.ProgressableTask;

@SuppressWarnings("deprecation")
public class GroupListCursorAdapter extends CursorAdapter implements
		FastScrollView.SectionIndexer {

	/**
	 * Supplies every group query used here: the group list, the contacts of one group, GroupInfo
	 * extraction from a cursor row and the name column.
	 */
	private final GroupHelper _groupHelper = Platform.getGroupHelper();
	private final GroupListActivity _activity;
	private LayoutInflater _inflater;
	private LinearLayout _uncategorizedView;
	private LinearLayout _allContactsView;
	/**
	 * Built once over the constructor's cursor, but getPositionForSection hands it the adapter's
	 * current cursor on each call, so it follows cursors swapped in by filtering.
	 */
	private final ScrollHelper _fastScrollHelper;
	/**
	 * Stays null in shortcut mode because initNewGroupView is skipped; refreshViewFontSize
	 * tolerates that.
	 */
	private View _newGroupHeaderView;
	/**
	 * When true, tapping a group returns a shortcut to the calling activity instead of opening its
	 * contact list.
	 */
	private boolean _shortcutMode;

	@SuppressWarnings("deprecation")
	public GroupListCursorAdapter(GroupListActivity activity, Cursor cursor,
			boolean shortcutMode) {
		super(activity, cursor);
		_activity = activity;
		_inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_fastScrollHelper = new ScrollHelper(_activity, cursor, _groupHelper
				.getNameColumn());
		_shortcutMode = shortcutMode;
		// Header order follows call order, so the add-group header sits above the all-contacts
		// header.
		if (!shortcutMode) {
			initNewGroupView();
		}
		initAllContactsGroupView();
		// Only inflated here; it is not attached until updateUncategorizedGroupView finds a
		// nonzero count.
		_uncategorizedView = (LinearLayout) _inflater.inflate(
				R.layout.group_item, null);
		setFilterQueryProvider(new FilterQueryProvider() {
			@Override
			public Cursor runQuery(CharSequence constraint) {
				return _groupHelper.getAllGroups(_activity, constraint
						.toString());
			}
		});
	}

	private void initAllContactsGroupView() {
		final ListView listView = _activity.getListView();
		boolean enableAllContacts = GroupPreference.isAllContactsEnabled(_activity);
		// When disabled, no header is built and _allContactsView stays null, so the removal call
		// finds nothing to remove.
		if (!enableAllContacts) {
			updateAllContactsView(false);
			return;
		}
		_allContactsView = (LinearLayout) _inflater.inflate(R.layout.group_item,
				null);
		// The pseudo-group cursor is moved to its first row before binding, because bindView reads
		// the GroupInfo from the current row.
		Cursor cursor = new AllContactsGroupCursor(_activity);
		cursor.moveToNext();
		bindView(_allContactsView, _activity, cursor);
		listView.addHeaderView(_allContactsView);
	}

	/**
	 * Only ever removes the header; passing true does nothing, so re-enabling needs a new adapter.
	 */
	void updateAllContactsView(boolean enable) {
		if (!enable && _allContactsView != null) {
			final ListView listView = _activity.getListView();
			listView.removeHeaderView(_allContactsView);
		}
	}

	/**
	 * Header views are not rebound by the adapter, so their font size is set directly;
	 * notifyDataSetChanged rebinds cursor rows, which pick up the size in bindView.
	 */
	void refresh() {
	    refreshViewFontSize(_newGroupHeaderView);
	    refreshViewFontSize(_allContactsView);
		notifyDataSetChanged();
	}

    private void refreshViewFontSize(View view) {
        if (view != null) {
            TextView tv = (TextView) view.findViewById(R.id.group_item_text);
            tv.setTextSize(GroupSetting.getGroupFontSizeValue(_activity));
        }
    }

	/**
	 * The footer shows only when the preference is on and the uncategorized group has at least one
	 * contact. With a count of 0, any earlier footer is removed.
	 */
	void updateUncategorizedGroupView() {
		final ListView listView = _activity.getListView();
		boolean enableUncategorized = GroupPreference
				.isUncategorizedEnabled(_activity);
		if (!enableUncategorized) {
			if (_uncategorizedView != null) {
				listView.removeFooterView(_uncategorizedView);
			}
		} else {
			Cursor cursor = new UncategorizedGroupCursor(_activity);
			cursor.moveToNext();
			GroupInfo groupInfo = getGroupInfo(cursor);
			int cnt = getGroupCount(_activity, groupInfo);
			if (cnt == 0) {
				listView.removeFooterView(_uncategorizedView);
			} else {
				// Uses the four-argument bindView with the count already in hand, so the contacts
				// query runs once here.
				bindView(_uncategorizedView, _activity, cursor, cnt);
				// Removing before adding keeps repeated calls from stacking duplicates. For
				// example, two calls with a count of 5 still leave exactly one footer.
				listView.removeFooterView(_uncategorizedView);
				listView.addFooterView(_uncategorizedView);
			}
		}
	}

	/**
	 * Builds the "add group" header: its text opens an AddGroupDialog, and it uses the new_group
	 * icon and the current font size.
	 */
	private void initNewGroupView() {
		_newGroupHeaderView = (LinearLayout) _inflater.inflate(
				R.layout.group_item, null);
		TextView tv = (TextView) _newGroupHeaderView
				.findViewById(R.id.group_item_text);
		tv.setText(R.string.add_group);
		tv.setTextSize(GroupSetting.getGroupFontSizeValue(_activity));
		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AddGroupDialog dialog = new AddGroupDialog(_activity);
				dialog.show();
			}
		});
		ImageView iv = (ImageView) _newGroupHeaderView
				.findViewById(R.id.group_icon);
		iv.setImageResource(R.drawable.new_group);
		ListView listView = _activity.getListView();
		listView.addHeaderView(_newGroupHeaderView);
	}

	/**
	 * The menu is rebuilt on each long press. Edit is hidden for the all-contacts and
	 * uncategorized pseudo groups, and delete is hidden for system groups; the other items always
	 * appear.
	 */
	private void setOnCreateContextMenuListener(final Context context,
			final GroupInfo groupInfo, TextView tv) {
		tv.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				menu.setHeaderTitle(groupInfo.name);
				addSendSMSMenu(context, groupInfo, menu);
				addSendEmailMenu(context, groupInfo, menu);
				addSetRingtoneMenu(context, groupInfo, menu);
				if (!GroupUtil.isAllContactsGroup(groupInfo.id)
						&& !GroupUtil.isUncategorizedContactsGroup(groupInfo.id)) {
					addEditGroupMenu(context, groupInfo, menu);
				}
				if (!groupInfo.isSystem) {
					addDeleteGroupMenu(context, groupInfo, menu);
				}
				addMakeShortcutMenu(context, groupInfo, menu);
				addSwitchVoiceMailMenu(context, groupInfo, menu);
			}
		});
	}

	/**
	 * Places a home-screen shortcut that opens this group's contact list. System groups get the
	 * system_group_48 icon, all others the app icon.
	 */
	private void addMakeShortcutMenu(final Context context,
			final GroupInfo groupInfo, ContextMenu menu) {
		final MenuItem shortcut = MenuUtil.addMenu(menu,
				R.string.make_shortcut, context);
		shortcut.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				int resId = groupInfo.isSystem ? R.drawable.system_group_48
						: R.drawable.icon;
				Intent clickIntent = getContactListIntent(context, groupInfo);
				ShortcutHelper.createShortcut(context, groupInfo.name, resId,
						clickIntent);
				return true;
			}
		});
	}

	/**
	 * Deletion runs as a ProgressableTask that reports through the activity's handler; the
	 * activity keeps the task.
	 */
	private void deleteGroup(final Context context, final GroupInfo groupInfo) {
		ProgressableTask task = GroupUtil.deleteGroup(_activity, groupInfo,
				_activity._handler);
		_activity.setTask(task);
	}

	@Override
	public void bindView(View view, final Context context, Cursor cursor) {
		GroupInfo groupInfo = getGroupInfo(cursor);
		// Rows with a null name are left unbound, and no count query is made for them.
		if (groupInfo.name == null) {
			return;
		}
		// One contacts query per bound row, so binding cost grows with group size and count.
		int cnt = getGroupCount(context, groupInfo);
		bindView(view, context, cursor, cnt);
	}

	public void bindView(View view, final Context context, Cursor cursor,
			int cnt) {
		final GroupInfo groupInfo = getGroupInfo(cursor);
		TextView tv = (TextView) view.findViewById(R.id.group_item_text);
		// An invalid name only triggers a message; the row is still bound and shown.
		try {
			GroupUtil.validateGroupName(groupInfo.name);
		} catch (IllegalArgumentException e) {
			String mesg = context.getString(R.string.illegal_group_name,
					groupInfo.name, e.getMessage());
			_activity.showMessage(mesg);
		}

		// String.valueOf turns a null name into "null". A group "Friends" with 12 members reads
		// "Friends (12)".
		tv.setText(new StringBuilder(String.valueOf(groupInfo.name)).append(" (").append(cnt)
				.append(")").toString());
		tv.setTextSize(GroupSetting.getGroupFontSizeValue(context));
		// The listener sits on the TextView rather than on the list item, so headers and footer
		// react the same way as cursor rows.
		tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (_shortcutMode) {
					onCreateShortcut(groupInfo);
				} else {
					Intent intent = getContactListIntent(context, groupInfo);
					context.startActivity(intent);
				}
			}
		});

		setOnCreateContextMenuListener(context, groupInfo, tv);
		ImageView iv = (ImageView) view.findViewById(R.id.group_icon);
		iv.setImageResource(groupInfo.isSystem ? R.drawable.system_group
				: R.drawable.user_group);
	}

	private GroupInfo getGroupInfo(Cursor cursor) {
		return _groupHelper.getGroupInfo(cursor);
	}

	/**
	 * Shortcut mode hands the shortcut intent back as RESULT_OK and closes the activity; nothing
	 * is installed here.
	 */
	private void onCreateShortcut(final GroupInfo info) {
		Intent clickIntent = getContactListIntent(_activity, info);
		int resId = info.isSystem ? R.drawable.system_group_48
				: R.drawable.icon;
		Intent shortcutIntent = ShortcutHelper.getShortcutIntent(_activity,
				info.name, resId, clickIntent);
		_activity.setResult(Activity.RESULT_OK, shortcutIntent);
		_activity.finish();
	}

	/**
	 * Counts members by fetching only the _ID column. A null cursor counts as 0, and the finally
	 * block closes the cursor even if getCount throws.
	 */
	private int getGroupCount(Context context, GroupInfo groupInfo) {
		String[] projection = new String[] { People._ID };
		Cursor cursor = null;
		try {
			cursor = _groupHelper.getContactsByGroup(context, groupInfo,
					projection);

			if (cursor == null) {
				return 0;
			}
			return cursor.getCount();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Inflated with no parent and bound at once, so the row shows data as soon as it is
		// created.
		LinearLayout view = (LinearLayout) _inflater.inflate(
				R.layout.group_item, null);
		bindView(view, context, cursor);
		return view;
	}

	private void pickRingtone(GroupInfo groupInfo) {
		// The group is stored on the activity first because GroupUtil.pickRingtone receives only
		// the activity.
		_activity._currentGroup = groupInfo;
		GroupUtil.pickRingtone(_activity);
	}

	@Override
	public int getPositionForSection(int section) {
		return _fastScrollHelper.getPositionForSection(section, getCursor());
	}

	@Override
	public int getSectionForPosition(int position) {
		return _fastScrollHelper.getSectionForPosition(position);
	}

	@Override
	public Object[] getSections() {
		return _fastScrollHelper.getSections();
	}
	
	private void addSwitchVoiceMailMenu(final Context context,
            final GroupInfo groupInfo, ContextMenu menu) {
	    final MenuItem switchVoiceMailItem = MenuUtil.addMenu(menu,
                R.string.turn_voicemail, context);
	    switchVoiceMailItem
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    // Holds the chosen list index. It is -1 until the user picks an item, and OK
                    // with nothing picked does nothing.
                    private int _on = -1;
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
                        builder.setTitle(R.string.voicemail_setting);
                        DialogInterface.OnClickListener onOKListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if (_on != -1) {
                                    // Index 0 of turn_on_off_voicemail means turn on, and any
                                    // other index means off. For example, which=1 gives turnOn
                                    // false.
                                    final boolean turnOn = _on == 0;
                                    ProgressableTask task = GroupUtil.setVoiceMail(_activity, turnOn, groupInfo,
                                            _activity._handler);
                                    _activity.setTask(task);
                                }
                            }
                        };
                        DialogInterface.OnClickListener selectListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                _on =  which;
                            }
                        };
                      

                        builder.setPositiveButton(android.R.string.ok, onOKListener);
                        builder.setNegativeButton(android.R.string.cancel, null);
                        // The -1 starts the dialog with no item checked, matching _on's initial
                        // value.
                        builder.setSingleChoiceItems(R.array.turn_on_off_voicemail, -1, selectListener);
                        builder.show();
                        return true;
                    }
                });
	}
	
	private void addSetRingtoneMenu(final Context context,
			final GroupInfo groupInfo, ContextMenu menu) {
		final MenuItem setRingtoneItem = MenuUtil.addMenu(menu,
				R.string.set_ringtone, context);
		setRingtoneItem
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					public boolean onMenuItemClick(MenuItem item) {
						pickRingtone(groupInfo);
						return true;
					}
				});
	}

	private void addSendEmailMenu(final Context context,
			final GroupInfo groupInfo, ContextMenu menu) {
		final MenuItem emailGroupItem = MenuUtil.addMenu(menu,
				R.string.send_email, context);
		emailGroupItem
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					public boolean onMenuItemClick(MenuItem item) {
						GroupUtil.sendEmail(context, groupInfo);
						return true;
					}
				});
	}

	private void addSendSMSMenu(final Context context,
			final GroupInfo groupInfo, ContextMenu menu) {
		final MenuItem smsGroupItem = MenuUtil.addMenu(menu, R.string.send_sms,
				context);
		smsGroupItem
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					public boolean onMenuItemClick(MenuItem item) {
						GroupUtil.sendSMS(context, groupInfo);
						return true;
					}
				});
	}

	private void addEditGroupMenu(final Context context,
			final GroupInfo groupInfo, ContextMenu menu) {
		final MenuItem editGroupItem = MenuUtil.addMenu(menu,
				R.string.edit_group_name, context);
		editGroupItem
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					public boolean onMenuItemClick(MenuItem item) {
						EditGroupDialog dialog = new EditGroupDialog(context,
								groupInfo);
						dialog.show();
						return true;
					}
				});
	}

	private void addDeleteGroupMenu(final Context context,
			final GroupInfo groupInfo, ContextMenu menu) {
		final MenuItem deleteGroupItem = MenuUtil.addMenu(menu,
				R.string.delete_group, context);
		deleteGroupItem
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					public boolean onMenuItemClick(MenuItem item) {
						// Deletion needs confirmation: only OK calls deleteGroup, and cancel
						// simply closes the dialog.
						AlertDialog.Builder confirmDialog = new AlertDialog.Builder(
								context);
						confirmDialog.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										deleteGroup(context, groupInfo);
									}
								});
						confirmDialog.setTitle(groupInfo.name);
						confirmDialog
								.setMessage(R.string.delete_group_confirmation);
						confirmDialog.setNegativeButton(android.R.string.cancel, null);
						confirmDialog.show();
						return true;
					}
				});
	}

	/**
	 * Used by row taps, shortcut mode and home shortcuts alike. The contact list receives the
	 * group's id, name and system flag as extras.
	 */
	private Intent getContactListIntent(Context context, GroupInfo groupInfo) {
		Intent intent = new Intent();
		intent.setClass(context, ContactListActivity.class);
		intent.putExtra(GroupConstants.GROUP_ID, groupInfo.id);
		intent.putExtra(GroupConstants.GROUP_NAME, groupInfo.name);
		intent.putExtra(GroupConstants.IS_SYSTEM, groupInfo.isSystem);
		return intent;
	}

}
