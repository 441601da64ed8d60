/*
 * An ImageView used as a checkbox. It keeps a boolean checked flag and switches between a checked
 * and an unchecked drawable whenever setChecked runs. Any click listener set on it is wrapped, so
 * each click first flips the flag and the image and then calls the caller's listener.
 */
package com.valletix.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.valletix.android.R;

/**
 * A checkbox that shows its checked state with images.
 *
 */
public class ValletixCheckbox extends ImageView {

	/**
	 * Starts false, and no constructor sets a drawable, so the image matches the flag only after
	 * the first setChecked call.
	 */
	private boolean _checked;

	public ValletixCheckbox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ValletixCheckbox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ValletixCheckbox(Context context) {
		super(context);
	}

	@Override
	public void setOnClickListener(final OnClickListener l) {
		super.setOnClickListener(new ValletixCheckboxOnClickListener(this, l));
	}

	public boolean isChecked() {
		return _checked;
	}

	public void setChecked(boolean checked) {
		this._checked = checked;
		setImageResource(checked ? R.drawable.checked : R.drawable.unchecked);
	}

	private static class ValletixCheckboxOnClickListener implements OnClickListener {

		private ValletixCheckbox _checkbox;
		private final OnClickListener _delegate;

		public ValletixCheckboxOnClickListener(ValletixCheckbox checkbox, OnClickListener listener) {
			this._checkbox = checkbox;
			this._delegate = listener;
		}

		public void onClick(View v) {
			// The state is toggled before the call is passed on, so a wrapped listener that reads
			// isChecked already sees the new state.
			boolean checked = !_checkbox.isChecked();
			_checkbox.setChecked(checked);

			_delegate.onClick(v);
		}

	}
}
