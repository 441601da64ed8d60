/*
 * Adapts a list of BottomMenuItem to grid views, filling each one with the item's icon resource
 * and text. It reuses the view the list hands back when there is one and inflates bottom_menu_item
 * otherwise.
 */
package com.valletix.android.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valletix.android.R;

import java.util.List;

/**
 * One bottom_menu_item (icon and text) per BottomMenuItem.
 */
public class BottomMenuAdapter extends BaseAdapter {

    private final LayoutInflater _inflater;

    /**
     * Only the reference is stored, so getCount and getView always read the caller's current list.
     */
    private final List<BottomMenuItem> _items;

    public BottomMenuAdapter(Context context, List<BottomMenuItem> items) {
        _inflater = LayoutInflater.from(context);
        _items = items;
    }

    public int getCount() {
        return _items.size();
    }

    public Object getItem(int position) {
        return _items.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so ids stay tied to an item only while the list keeps
        // its order.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = _inflater.inflate(R.layout.bottom_menu_item, parent, false);
        }
        BottomMenuItem item = _items.get(position);
        ((ImageView) view.findViewById(R.id.menu_item_icon)).setImageResource(item.icon);
        ((TextView) view.findViewById(R.id.menu_item_text)).setText(item.text);
        return view;
    }
}
