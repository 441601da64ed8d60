/*
 * Shows the contacts of one group, or, in selection mode, a list of all contacts used to pick
 * people to add to that group, with a checkbox per row and an expandable text filter. The person
 * IDs of checked rows are kept in one set, which the context menu, options menu and bottom menu
 * actions all read, and which survives instance-state saves. In selection mode, pressing back
 * returns the chosen IDs as a space-separated string. The caller's onActivityResult parses that
 * string and adds the IDs to the group through a background task. Background tasks report back
 * through the handler, which shows a toast or refreshes the list.
 */
package com.valletix.android;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valletix.android.contactlist.ContactListBottomMenuItems;
import com.valletix.android.contactlist.ShareContactDialog;
import com.valletix.android.db.DBUtil;
import com.valletix.android.menu.BottomMenuAdapter;
import com.valletix.android.menu.BottomMenuItem;
import com.valletix.android.ui.ValletixCheckbox;
import com.valletix.android.util.ContactHelper;
import com.valletix.android.util.GroupHelper;
import com.valletix.android.util.Platform;
import com.valletix.android.util.ProgressableTask;
import com.valletix.log.Logger;
import com.valletix.util.StringUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 
 * 連絡先リストのアクティビティ
 *
 */
public class ContactListActivity extends ListActivity {

	/**
	 * Bundle key under which the selected IDs are saved in onSaveInstanceState and read back in
	 * restoreParams.
	 */
	private static final String KEY_SELECTED_PERSON_IDS = "selected_person_ids";

	/**
	 * IDs of checked contacts. The set is shared by every menu action, and it is cleared only by
	 * unselectAll or by unselectPerson.
	 */
	private final HashSet<Long> _selectedPersonIDs = new HashSet<Long>();

	/**
	 * Group taken from the launching intent. In normal mode its rows are listed; in selection mode
	 * it is passed to the query as the group to exclude.
	 */
	private GroupInfo _groupInfo;

	private boolean _isSelectionMode;

	/**
	 * Written by the scroll listener and read through isScrolling; it is true only while the list
	 * is flinging.
	 */
	private volatile boolean _isScrolling;

	/**
	 * Whether the filter panel is open; each click on the expander flips it.
	 */
	private boolean _expanded;

	private static GroupHelper _groupHelper = Platform.getGroupHelper();

	private static ContactHelper _contactHelper = Platform.getContactHelper();

	private Toast _toast;

	/**
	 * Spinner position last seen. It starts at 0, so the spinner's first selection of position 0
	 * does not rerun the filter.
	 */
	private int _lastSearchField;

	/**
	 * Latest background task started from onActivityResult, cancelled in onDestroy if unfinished.
	 * Only the newest one is kept.
	 */
	private ProgressableTask _task;

	private ContactListAdapter contactListAdapter;

	/**
	 * Receives result codes posted by background tasks through sendEmptyMessage and handles them
	 * on the thread that created the handler.
	 */
	final Handler _handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// REFRESH_LIST redraws the list rows. The other cases show a result message.
			case GroupConstants.REFRESH_LIST:
				if(contactListAdapter!=null){
					contactListAdapter.notifyDataSetChanged();
				}
				break;
			case GroupConstants.SET_RINGTONE_OK:
				showMessage(R.string.update_ringtone_ok);
				break;
			case GroupConstants.SET_RINGTONE_FAILED:
				showMessage(R.string.update_ringtone_failed);
				break;
			case GroupConstants.ADD_TO_GROUP_OK:
				showMessage(R.string.add_to_group_ok);
				break;
			case GroupConstants.REMOVE_FROM_GROUP_OK:
				showMessage(R.string.remove_from_group_ok);
				break;
			}

		}
	};

	/**
	 * Lets helpers running elsewhere post a GroupConstants code to the handler above.
	 */
	public void sendEmptyMessage(int msgID) {
		_handler.sendEmptyMessage(msgID);
	}

	/**
	 * コンストラクタ
	 */
	public ContactListActivity() {
		super();

	}

	
	/** {@inheritDoc} */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.contact_list);

		// Runs before the adapter is built, so restored selections are already in the set when
		// rows are first drawn.
		restoreParams(savedInstanceState);

		Intent intent = this.getIntent();
		_isSelectionMode = initIsSelectionMode(intent);
		_groupInfo = getGroupInfo(intent);

		Cursor cursor;
		if (_isSelectionMode) {
			// Selection mode lists all contacts, with _groupInfo passed for exclusion and no filter
			// text.
			cursor = _groupHelper.getAllContactsWithExcludeGroup(this,
					_groupInfo, null);
		} else {
			cursor = _groupHelper.getContactsByGroup(this, _groupInfo, null, GroupHelper.SEARCH_NAME);
		}
		initListView(cursor);

		// The title count comes from the cursor as created here, before any filter text is
		// applied.
		setTitle(cursor);

		startManagingCursor(cursor);

		initBottomMenu();

		initFilter();

		initSearchField();

		this.initExpander();

		AdController.initAdArea(this,true);
	}

	/**
	 * Starts collapsed because _expanded defaults to false; showExpander applies that state once
	 * before any click.
	 */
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

	/**
	 * Swaps the icon, shows or hides the filter panel, and moves focus to the filter box when it
	 * opens.
	 */
	private void showExpander() {

		ImageView expander = (ImageView) findViewById(R.id.expander);
		expander.setImageResource(_expanded ? R.drawable.expander_min
				: R.drawable.expander_max);
		showView(R.id.filter_layout, _expanded);

		if (_expanded) {
			findViewById(R.id.filter).requestFocus();
		}
	}

	private void initSearchField() {

		Spinner spinner = (Spinner) findViewById(R.id.search_field);
		// When the user picks another search field, the filter text is set to itself, which fires
		// the TextWatcher so the list is filtered again. setSelection puts the caret back at the
		// end.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (position != _lastSearchField) {
					_lastSearchField = position;
					EditText et = (EditText) findViewById(R.id.filter);
					String text = et.getEditableText().toString();
					et.setText(text);
					et.setSelection(text.length());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private void initFilter() {

		EditText filter = (EditText) findViewById(R.id.filter);
		filter.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit, including the self-reset from the spinner, hands the full text to
				// the adapter's Filter, which runs the filtering asynchronously.
				ListView list = getListView();
				Filterable adapter = (Filterable) list.getAdapter();
				String filterString = s.toString();
				adapter.getFilter().filter(filterString);
			}
		});
	}

	/**
	 * parameterを復帰します。
	 * 
	 * @param state
	 */
	@SuppressWarnings("unchecked")
	protected void restoreParams(Bundle state) {
		// A null state means a fresh start, so nothing is restored. Otherwise the saved ID set is
		// merged into the selection before the view state is restored.
		if (state != null) {
			HashSet<Long> personIDs = (HashSet<Long>) state
					.getSerializable(KEY_SELECTED_PERSON_IDS);
			_selectedPersonIDs.addAll(personIDs);
			super.onRestoreInstanceState(state);
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable(KEY_SELECTED_PERSON_IDS, _selectedPersonIDs);
		super.onSaveInstanceState(outState);
	}

	void initBottomMenu() {
		final GridView bottomMenuList = (GridView) findViewById(R.id.menu_bottom_list);
		// The bottom menu is hidden in selection mode; in normal mode its items depend on whether
		// the group is the all-contacts group or the uncategorized group.
		if (_isSelectionMode) {
			bottomMenuList.setVisibility(GridView.GONE);
		} else {
			bottomMenuList.setVisibility(GridView.VISIBLE);
			boolean allContactsGroup = GroupUtil
					.isAllContactsGroup(_groupInfo.id)
					|| GroupUtil.isUncategorizedContactsGroup(_groupInfo.id);
			List<BottomMenuItem> menuItems = ContactListBottomMenuItems
					.getItems(this, _groupInfo, allContactsGroup,
							_isSelectionMode);
			final BottomMenuAdapter bottomMenuAdapter = new BottomMenuAdapter(
					this, menuItems);
			bottomMenuList.setAdapter(bottomMenuAdapter);
			// One column per item keeps all bottom items in a single row.
			bottomMenuList.setNumColumns(bottomMenuAdapter.getCount());
			bottomMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapter, View view,
						int position, long id) {
					BottomMenuItem item = (BottomMenuItem) bottomMenuAdapter.getItem(position);
					// The listener receives null rather than a MenuItem, so bottom-menu listeners
					// must not rely on that argument.
					item.listener.onMenuItemClick(null);
				}

			});
		}
	}
	
	void requery(){
		contactListAdapter.requery();
	}

	/**
	 * Example: a group named Friends whose cursor has 12 rows gives the title "Friends (12)".
	 */
	void setTitle(Cursor cursor) {
		if (_isSelectionMode) {
			String title = getString(R.string.select_from_all);
			setTitle(title
					+ " (" + cursor.getCount() + ")");
		} else {
			setTitle(_groupInfo.name + " (" + cursor.getCount() + ")");
		}
	}

	private void setTitle(String title) {
		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText(title);
	}

	private void initListView(Cursor cursor) {
		final ListView listView = getListView();
		listView.setTextFilterEnabled(true);
		listView.setClickable(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			/** {@inheritDoc} */
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter item is a cursor moved to the clicked row, and the contact ID is
				// read from its _ID column.
				Cursor c = (Cursor) listView.getAdapter().getItem(position);
				long personID = DBUtil.getInt(c, android.provider.BaseColumns._ID);
				clickItem(view, personID);
			}
		});

		listView
				.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

					/** {@inheritDoc} */
					@Override
					public void onCreateContextMenu(
							android.view.ContextMenu menu, View v,
							android.view.ContextMenu.ContextMenuInfo menuInfo) {
						menu.setHeaderTitle(R.string.select_action);
						createContactListMenu(menu, false);
					}
				});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only a fling counts as scrolling; touch dragging clears the flag, and reaching
				// idle also notifies the contact helper.
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					_isScrolling = false;
					_contactHelper.onScrollIdle();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					_isScrolling = false;
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					_isScrolling = true;
					break;
				}
			}

		});

		// Paired with _contactHelper.onDestroy in onDestroy.
		_contactHelper.onCreate(this);

		contactListAdapter = new ContactListAdapter(this,
				cursor,
				_groupInfo,
				_isSelectionMode);

		setListAdapter(contactListAdapter);
	}

	/**
	 * scroll状態かどうかを返します。
	 * 
	 * @return スクロール中ならtrue
	 */
	public boolean isScrolling() {
		return _isScrolling;
	}

	/**
	 * In selection mode a click toggles the row's checkbox. Otherwise the row is checked if it
	 * isn't already, and then the context menu is opened for it.
	 */
	void clickItem(View view, long personID) {
		ValletixCheckbox checkBox = (ValletixCheckbox) view
				.findViewById(R.id.contact_checkbox);
		if (_isSelectionMode) {
			checkBox.performClick();
		} else {
			if (!checkBox.isChecked()) {
				checkBox.performClick();
			}
			openContextMenu(view);
		}
	}

	/** {@inheritDoc} */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The result must be set before super handles back and finishes the activity, or the
		// caller would get no selection.
		if (keyCode == KeyEvent.KEYCODE_BACK && _isSelectionMode) {
			setSelectionResult();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void setSelectionResult() {

		// Example: selected IDs 3 and 17 become the extra "3 17". The order follows HashSet
		// iteration.
		Intent intent = new Intent();
		Long[] personIDs = getSelectedPersonIDs();
		String selection = StringUtil.joinString(" ", personIDs);
		intent.putExtra(GroupConstants.SELECTION, selection);
		setResult(RESULT_OK, intent);
	}

	/** {@inheritDoc} */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		// Only RESULT_OK results are handled; cancelled results fall through with no action.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case GroupConstants.SELECTION_REQUEST_CODE:
				Long[] personIDs = parseSelectionResult(intent);
				ProgressableTask task = GroupUtil.addToGroup(this, personIDs,
						_groupInfo.id, _handler);
				setTask(task);
				break;
			case GroupConstants.NEW_CONTACT_REQUEST_CODE:
				if (intent != null) {
					Uri personUri = intent.getData();
					// The new contact's ID is the last path segment of the returned URI. That
					// contact is added to this group directly, not through a task.
					long personID = ContentUris.parseId(personUri);
					_groupHelper.addToGroup(this, personID, _groupInfo.id);
				}
				break;
			case GroupConstants.RINGTONE_PICKED:
				Uri uri = intent
						.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				// If nothing is checked, this falls back to every contact in the list's current
				// cursor, so the warning only appears when that list is empty too.
				Set<Long> IDs = getSelectedPersonIDSet();
				if (IDs.isEmpty()) {
					GroupUtil.showMessage(this, R.string.no_contact_selected);
					break;
				}
				task = GroupUtil.setRingtone(this, uri, IDs, _handler);
				setTask(task);
				break;
			default:
				Logger logger = Logger.getLogger(ContactListActivity.class);
				logger.error("unknown request code = " + requestCode);
			}
			break;
		}
	}

	/**
	 * Reverses setSelectionResult. "3 17" gives [3, 17]; a token that does not parse is logged and
	 * skipped; an empty selection gives an empty array.
	 */
	private Long[] parseSelectionResult(Intent intent) {
		String selection = intent.getExtras().getString(
				GroupConstants.SELECTION);
		if (!StringUtil.isEmpty(selection)) {
			String[] strIds = selection.split(" ");
			ArrayList<Long> ids = new ArrayList<Long>(strIds.length);
			for (String strId : strIds) {
				try {
					long id = Long.parseLong(strId);
					ids.add(id);
				} catch (NumberFormatException e) {
					Logger.DEFAULT.error(e);
				}
			}
			return ids.toArray(new Long[0]);
		}
		return new Long[0];
	}

	/**
	 * selection modeを指定します。
	 * 
	 * @param intent
	 */
	private boolean initIsSelectionMode(Intent intent) {
		// The mode is on only when the int extra under SELECTION equals 1. A missing extra reads
		// as 0, so the mode is off.
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				return extras.getInt(GroupConstants.SELECTION) == 1;
			}
		}
		return false;
	}

	boolean isSelectionMode() {
		return _isSelectionMode;
	}

	/** {@inheritDoc} */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		createContactListMenu(menu, true);
		return true;
	}

	/**
	 * Builds both the options menu (optionMenu true) and the per-row context menu. In selection
	 * mode only select-all and unselect-all are added. The options menu gets ringtone and, in
	 * ordinary groups, remove-from-group. The context menu also gets mark-as, SMS and email, and
	 * view, call, edit and share when exactly one contact is checked.
	 */
	boolean createContactListMenu(Menu menu, boolean optionMenu) {

		int groupID = _groupInfo.id;

		if (!_isSelectionMode) {

			if (GroupUtil.isAllContactsGroup(groupID)
					|| GroupUtil.isUncategorizedContactsGroup(groupID)) {
				addMarkAsMenu(menu, optionMenu);
			}

			boolean selected = isSingleSelected();
			// Computed even when several are checked; the single-contact items below are only
			// added when isSingleSelected is true.
			final Uri contactUri = getSingleSelectionUri();
			if (selected && !optionMenu && contactUri != null) {
				Intent action = new Intent(Intent.ACTION_VIEW, contactUri);
				MenuUtil.addMenu(menu, R.string.view_contact, this, action);
				// The call item is only added when the helper finds a phone URI for the contact.
				Uri phoneUri = _groupHelper.getPhoneUri(this, contactUri);
				if (phoneUri != null) {
					Intent action2 = new Intent(Intent.ACTION_CALL, phoneUri);
					MenuUtil.addMenu(menu, R.string.call_contact, this, action2);
				}
			}

			addAnySelectionMenus(menu, optionMenu);

			if (selected && !optionMenu && contactUri != null) {
				Intent action = new Intent(Intent.ACTION_EDIT, contactUri);
				MenuUtil.addMenu(menu, R.string.edit_contact, this, action);
				MenuItem shareItem = MenuUtil.addMenu(menu, R.string.share,
						this);
				shareItem
						.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
							@Override
							public boolean onMenuItemClick(MenuItem item) {
								ShareContactDialog.getDialog(
										ContactListActivity.this, contactUri)
										.show();
								return true;
							}
						});
			}

			if (!GroupUtil.isAllContactsGroup(groupID)
					&& !GroupUtil.isUncategorizedContactsGroup(groupID)) {
				addMarkAsMenu(menu, optionMenu);
			}

			addRemoveFromMenu(menu, groupID);

		}

		addSelectAllMenu(menu);

		addUnselectAllMenu(menu);

		return true;
	}

	private void addUnselectAllMenu(Menu menu) {
		MenuItem item = MenuUtil.addMenu(menu, R.string.unselect_all, this);
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			/** {@inheritDoc} */
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				unselectAll();
				return true;
			}

		});
	}

	private void addSelectAllMenu(Menu menu) {
		MenuItem item = MenuUtil.addMenu(menu, R.string.select_all, this);
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			/** {@inheritDoc} */
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				selectAll();
				return true;
			}

		});
	}

	/**
	 * Adds mark-as to the context menu only; the options menu never gets it.
	 */
	private void addMarkAsMenu(Menu menu, boolean optionMenu) {
		if (!optionMenu) {
			MenuItem markAsItem = MenuUtil.addMenu(menu, R.string.mark_as, this);
			markAsItem.setOnMenuItemClickListener(getMarkListener());
		}
	}

	public MenuItem.OnMenuItemClickListener getSMSListener() {
		return new SMSListener();
	}

	public MenuItem.OnMenuItemClickListener getEmailListener() {
		return new EmailListener();
	}

	public MenuItem.OnMenuItemClickListener getRingtoneListener() {
		return new RingtoneListener();
	}

	public MenuItem.OnMenuItemClickListener getMarkListener() {
		return new MarkListener();
	}

	private void addAnySelectionMenus(Menu menu, boolean optionMenu) {
		if (!optionMenu) {
			MenuItem smsItem = MenuUtil.addMenu(menu, R.string.send_sms, this);
			smsItem.setOnMenuItemClickListener(getSMSListener());
			MenuItem emailItem = MenuUtil.addMenu(menu, R.string.send_email, this);
			emailItem.setOnMenuItemClickListener(getEmailListener());
		}
		// Ringtone appears in both menus. Its target contacts are only chosen later, in
		// onActivityResult.
		MenuItem ringtoneItem = MenuUtil.addMenu(menu, R.string.set_ringtone, this);
		ringtoneItem
				.setOnMenuItemClickListener(getRingtoneListener());
	}

	/**
	 * Returns the URI for whichever ID the set yields first, or null when nothing is selected. It
	 * is meaningful only when exactly one ID is checked.
	 */
	private Uri getSingleSelectionUri() {
		Uri contactUri = null;
		Iterator<Long> iter = _selectedPersonIDs.iterator();
		if (iter.hasNext()) {
			long personID = iter.next();
			contactUri = _groupHelper.getContactUri(this, personID);
		}
		return contactUri;
	}

	/**
	 * Contacts cannot be removed from the all-contacts or uncategorized groups, so the item is
	 * skipped there.
	 */
	private void addRemoveFromMenu(Menu menu, final int groupID) {
		if (!GroupUtil.isAllContactsGroup(_groupInfo.id)
				&& !GroupUtil.isUncategorizedContactsGroup(_groupInfo.id)) {
			MenuItem item = MenuUtil.addMenu(menu, R.string.remove_from_group, this);
			item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				/** {@inheritDoc} */
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					if(isAnySelected()){
						// getSelectedPersonIDs copies the IDs into a new array, so clearing the
						// selection right after does not empty what was passed.
						GroupUtil.removeFromGroup(ContactListActivity.this, 
								getSelectedPersonIDs(), groupID,_handler);
						unselectAll();
					}else{
						GroupUtil.showMessage(ContactListActivity.this,
								R.string.no_contact_selected);
					}
					return true;
				}

			});
		}
	}

	/**
	 * Opens the mark-as dialog for the checked IDs and clears the selection at once; with nothing
	 * checked it only shows a warning.
	 */
	private class MarkListener implements MenuItem.OnMenuItemClickListener {
		/** {@inheritDoc} */
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			if (isAnySelected()) {
				AlertDialog dialog = MarkAsDialog.getDialog(
						ContactListActivity.this, getSelectedPersonIDs(),
						_groupInfo.id);
				dialog.show();
				unselectAll();
			} else {
				GroupUtil.showMessage(ContactListActivity.this,
						R.string.no_contact_selected);
			}
			return true;
		}

	}

	private class RingtoneListener implements MenuItem.OnMenuItemClickListener {
		/** {@inheritDoc} */
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			GroupUtil.pickRingtone(ContactListActivity.this);
			return true;
		}

	}

	/**
	 * Uses the checked contacts, or every listed contact if none are checked.
	 */
	private class EmailListener implements MenuItem.OnMenuItemClickListener {

		/** {@inheritDoc} */
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			Set<Long> personIDs = getSelectedPersonIDSet();
			GroupUtil.sendEmail(ContactListActivity.this, personIDs);
			return true;
		}

	}

	private class SMSListener implements MenuItem.OnMenuItemClickListener {
		/** {@inheritDoc} */
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			Set<Long> personIDs = getSelectedPersonIDSet();
			GroupUtil.sendSMS(ContactListActivity.this, personIDs);
			return true;
		}

	}

	Long[] getSelectedPersonIDs() {
		return _selectedPersonIDs.toArray(new Long[0]);
	}

	private boolean isAnySelected() {
		return !_selectedPersonIDs.isEmpty();
	}

	private boolean isSingleSelected() {
		return _selectedPersonIDs.size() == 1;
	}

	void selectPerson(long personID) {
		_selectedPersonIDs.add(personID);
	}

	void unselectPerson(long personID) {
		_selectedPersonIDs.remove(personID);
	}

	/**
	 * Clears the set, then unchecks only the rows currently attached to the list.
	 */
	private void unselectAll() {
		_selectedPersonIDs.clear();
		final ListView listView = getListView();
		int count = listView.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = listView.getChildAt(i);
			setCheckbox(view, false);
		}
	}

	private void selectAll() {
		selectAllPersonIDs(_selectedPersonIDs);
		selectAllCheckbox();
	}

	/**
	 * moveToFirst followed by moveToPrevious puts the cursor before the first row, so the
	 * moveToNext loop visits every row, including row 0. Column 0 is read as the person ID. An
	 * empty cursor adds nothing.
	 */
	private void selectAllPersonIDs(Set<Long> personIDs) {
		Cursor cursor = contactListAdapter.getCursor();
		if (cursor != null) {
			cursor.moveToFirst();
			cursor.moveToPrevious();
			while (cursor.moveToNext()) {
				long personID = cursor.getLong(0);
				personIDs.add(personID);
			}
		}
	}

	/**
	 * Returns the live selection set itself when it is non-empty. Otherwise it returns a new set
	 * holding every ID in the adapter's cursor.
	 */
	private Set<Long> getSelectedPersonIDSet() {
		Set<Long> personIDs;
		if (!_selectedPersonIDs.isEmpty()) {
			personIDs = _selectedPersonIDs;
		} else {
			personIDs = new HashSet<Long>();
			selectAllPersonIDs(personIDs);
		}
		return personIDs;
	}

	private void selectAllCheckbox() {

		final ListView listView = getListView();
		int count = listView.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = listView.getChildAt(i);
			setCheckbox(view, true);
		}
	}

	/**
	 * Rows without the checkbox view are skipped.
	 */
	private void setCheckbox(View view, boolean check) {

		ValletixCheckbox checkBox = (ValletixCheckbox) view
				.findViewById(R.id.contact_checkbox);
		if (checkBox != null) {
			checkBox.setChecked(check);
		}
	}

	boolean isSelected(long personID) {
		return _selectedPersonIDs.contains(personID);
	}

	/**
	 * Builds the group from the intent extras. A missing ID reads as 0, a missing flag as false,
	 * and a missing name as null.
	 */
	private GroupInfo getGroupInfo(Intent intent) {
		GroupInfo info = null;
		if (intent != null) {
			Bundle extras = intent.getExtras();
			String groupName = extras.getString(GroupConstants.GROUP_NAME);
			int groupID = extras.getInt(GroupConstants.GROUP_ID);
			boolean systemID = extras.getBoolean(GroupConstants.IS_SYSTEM);
			info = new GroupInfo(groupID, groupName, systemID);
		}
		return info;
	}

	/**
	 * Reuses one Toast: a message already showing is cancelled and replaced, not queued behind the
	 * new one.
	 */
	synchronized void showMessage(CharSequence message) {
		if (_toast == null) {
			_toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
		} else {
			_toast.cancel();
		}
		_toast.setText(message);
		_toast.show();
	}

	synchronized void showMessage(int resourceID) {
		String message = getString(resourceID);
		showMessage(message);
	}

	private void setTask(ProgressableTask task) {
		_task = task;
	}

	@Override
	protected void onDestroy() {
		// Cancels an unfinished task so it does not report to a destroyed activity; finished tasks
		// are left alone.
		if (_task != null && !_task.isDone()) {
			_task.cancel();
		}
		_contactHelper.onDestroy();
		super.onDestroy();
	}
	
	private void showView(int id, boolean show){
		View view = findViewById(id);
		view.setVisibility(show ? View.VISIBLE : View.GONE);
	}


}
