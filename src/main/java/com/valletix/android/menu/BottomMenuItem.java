/*
 * Holds one bottom-menu entry: an icon resource id, a label resource id and a click listener, and
 * only the listener can be reassigned.
 */
package com.valletix.android.menu;

import android.view.MenuItem;

public class BottomMenuItem {
	public final int icon;
	public final int text;
	public MenuItem.OnMenuItemClickListener listener;

	public BottomMenuItem(int icon, int text, MenuItem.OnMenuItemClickListener listener) {
		this.icon = icon;
		this.text = text;
		this.listener = listener;
	}

}
