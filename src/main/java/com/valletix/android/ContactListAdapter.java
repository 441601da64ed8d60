/*
 * Binds each row of a contact cursor into a list item showing the display name, a number line when
 * one exists, an optional photo and a selection checkbox. Checkbox clicks report to the owning
 * ContactListActivity, which also supplies each row's checked state. Typing a filter re-runs the
 * query through the group helper: in selection mode it lists contacts outside the group, otherwise
 * contacts inside it, using the search type picked in the activity's spinner. Fast-scroll sections
 * come from a ScrollHelper, and every data-set change refreshes the activity title from the
 * current cursor.
 */
package com.valletix.android;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.provider.Contacts.People;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valletix.android.db.DBUtil;
import com.valletix.android.setting.GroupSetting;
import com.valletix.android.ui.FastScrollView;
import com.valletix.android.ui.ValletixCheckbox;
import com.valletix.android.util.ContactHelper;
import com.valletix.android.util.GroupHelper;
import com.valletix.android.util.Platform;
import com.valletix.util.StringUtil;

public class ContactListAdapter extends CursorAdapter implements FastScrollView.SectionIndexer {

    /**
     * Built once from the constructor's cursor; only getPositionForSection hands it the adapter's
     * current cursor, so the other two section methods keep using what the helper was built with.
     */
    private ScrollHelper _fastScrollHelper;

    private final ContactListActivity _activity;

    LayoutInflater _inflater;

    private GroupInfo _groupInfo;

    private GroupHelper _groupHelper = Platform.getGroupHelper();

    private ContactHelper _contactHelper = Platform.getContactHelper();

    private float contactFontSize1;

    private float contactFontSize2;

    public ContactListAdapter(final ContactListActivity activity, final Cursor cursor, GroupInfo groupInfo,
            final boolean isSelectionMode) {
        super(activity, cursor);
        _inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Sections are taken from the display-name column, the same column the rows show as the
        // name.
        _fastScrollHelper = new ScrollHelper(activity, cursor, People.DISPLAY_NAME);
        _activity = activity;
        _groupInfo = groupInfo;
        // The provider runs on each filter request, and its returned cursor replaces the
        // adapter's; isSelectionMode is captured here, so an adapter stays in one mode for its
        // whole life.
        setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                Cursor cursor;
                if (isSelectionMode) {
                    cursor = Platform.getGroupHelper()
                            .getAllContactsWithExcludeGroup(_activity, _groupInfo, constraint);
                } else {
                    // The spinner is read at query time, so a filter uses whatever search type is
                    // selected when it runs, passed on as its item position.
                    Spinner spinner = (Spinner) _activity.findViewById(R.id.search_field);
                    int searchType = spinner.getSelectedItemPosition();
                    cursor = _groupHelper.getContactsByGroup(_activity, _groupInfo, constraint, searchType);
                }
                return cursor;
            }
        });

        // Fires whenever the adapter reports a change, such as a new cursor from a filter, so the
        // title always reflects the cursor now shown.
        registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                _activity.setTitle(getCursor());
            }
        });

        // Both sizes are floored at 4; a setting of 14 gives 14 and 10, a setting of 6 gives 6 and
        // 4, and a setting of 2 gives 4 and 4.
        contactFontSize1 = Math.max(4, GroupSetting.getContactFontSizeValue(_activity));
        contactFontSize2 = Math.max(4, contactFontSize1 - 4);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        initContactItem(view, context, cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated without a parent; the content is filled straight away by bindView.
        View view = _inflater.inflate(R.layout.contact_item, null);
        bindView(view, context, cursor);
        return view;
    }

    private void initContactItem(View view, Context context, Cursor cursor) {
        final long personID = DBUtil.getInt(cursor, People._ID);

        // The number may be empty, which picks the single-line layout below; the view is passed so
        // the helper can work with the row too.
        CharSequence number = _contactHelper.getDisplayNumber(context, cursor, view);

        TextView textViewName = (TextView) view.findViewById(R.id.contact_item_name1);
        textViewName.setTextSize(contactFontSize1);

        TextView contactAbstractView = (TextView) view.findViewById(R.id.contact_item_name2);
        contactAbstractView.setTextSize(contactFontSize2);

        TextView singleTextViewName = (TextView) view.findViewById(R.id.contact_item_name_single);
        singleTextViewName.setTextSize(contactFontSize1);

        View singleLayout = view.findViewById(R.id.contact_item_layout_single);
        View twoLinesLayout = view.findViewById(R.id.contact_item_layout);

        String displayName = DBUtil.getString(cursor, People.DISPLAY_NAME);
        // Both layouts get an explicit visibility on every bind because rows are recycled and may
        // still carry the other layout's state from a previous contact.
        if (StringUtil.isEmpty(number)) {
            singleTextViewName.setText(displayName);
            twoLinesLayout.setVisibility(View.GONE);
            singleLayout.setVisibility(View.VISIBLE);
        } else {
            singleLayout.setVisibility(View.GONE);
            twoLinesLayout.setVisibility(View.VISIBLE);
            textViewName.setText(displayName);
            contactAbstractView.setText(number);
            contactAbstractView.setVisibility(View.VISIBLE);
        }

        // The photo is loaded on every bind; a null result hides the image so a recycled row does
        // not keep another contact's picture.
        Bitmap icon = _groupHelper.loadContactPhoto(context, personID);
        ImageView contactProfile = (ImageView) view.findViewById(R.id.contact_profile);
        if (icon == null) {
            contactProfile.setVisibility(View.GONE);
        } else {
            contactProfile.setImageBitmap(icon);
            contactProfile.setVisibility(View.VISIBLE);
        }

        initCheckBox(view, personID);
    }

    /**
     * Installs a fresh listener on each bind so a recycled checkbox reports the personID of the
     * contact it now shows, then sets the checked state from the activity's selection rather than
     * from the previous row.
     */
    private void initCheckBox(View view, final long personID) {
        final ValletixCheckbox checkBox = getCheckBox(view);
        checkBox.setVisibility(View.VISIBLE);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checked state is read at click time: checked selects the contact in the
                // activity, unchecked removes it.
                if (checkBox.isChecked()) {
                    _activity.selectPerson(personID);
                } else {
                    _activity.unselectPerson(personID);
                }
            }
        });

        checkBox.setChecked(_activity.isSelected(personID));
    }

    private ValletixCheckbox getCheckBox(View view) {
        return (ValletixCheckbox) view.findViewById(R.id.contact_checkbox);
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

    /**
     * Requery is done only when the group is the uncategorized-contacts group; for any other group
     * this call leaves the cursor untouched.
     */
    public void requery() {
        if (GroupUtil.isUncategorizedContactsGroup(_groupInfo.id)) {
            getCursor().requery();
        }
    }
}
