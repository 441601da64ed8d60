/*
 * Shows an SMS compose screen and sends the typed text to each comma-separated recipient; the
 * number field can be filled in from the starting intent. Typing in either field updates the
 * character count and enables the send button only when both receiver and content are non-empty.
 * On send, the platform SMS helper splits the content into parts. Each part goes to each recipient
 * with a broadcast PendingIntent that carries the number and the text, so a receiver can record
 * the outcome. The screen then closes.
 */
package com.valletix.android.sms;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valletix.android.AdController;
import com.valletix.android.R;
import com.valletix.android.util.Platform;
import com.valletix.android.util.SMSHelper;
import com.valletix.util.StringUtil;

import java.util.List;

/**
 * The SMS dialog.
 *
 */
public class SMSActivity extends Activity {

	public static final String KEY_NUMBER = "number";

	public static final String KEY_CONTENT = "body";

	public static final String ACTION = "com.valletix.sms";

	public static final String SCHEMA = "valletix:";

	/**
	 * Incremented for each status intent to make its data URI unique; all instances of the
	 * activity share this counter.
	 */
	public static int COUNT = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sms);

		initDiscardButton();
		initSendButton();
		
		// The watchers are attached before the text is set below, so filling in the number and
		// clearing the content also run them, which sets the button state and character count.
		initEditTexts();

		Intent intent = getIntent();
		if (intent != null) {
			String number = intent.getStringExtra(KEY_NUMBER);
			if (number != null) {
				EditText receiverText = getEditText(R.id.receiver);
				receiverText.setText(number);
			}
		}
		
		EditText contentText = getEditText(R.id.content);
		contentText.setText("");
		
		AdController.initAdArea(this, false);
	}

	private void initEditTexts() {
		EditText editText = getEditText(R.id.receiver);
		setEditTextListener(editText);

		editText = getEditText(R.id.content);
		setEditTextListener(editText);
	}

	private void setEditTextListener(EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {
			@Override public void afterTextChanged(Editable s) {
				// enable/disable send
				View sendButton = findViewById(R.id.send);
				String receiver = getEditTextString(R.id.receiver);
				String content = getEditTextString(R.id.content);
				sendButton.setEnabled(StringUtil.isNotEmpty(receiver) &&
						StringUtil.isNotEmpty(content));

				// update the number of chars on the content edittext
				int chars = content.length();
				TextView charsView = (TextView) findViewById(R.id.chars);
				charsView.setText(getString(R.string.chars, chars));
			}
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});
	}

	private void initSendButton() {
		View view = findViewById(R.id.send);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Recipients are read before the content check. If the content is empty, nothing
				// is sent and the screen stays open.
				String[] numbers = getRecipients();

				String content = getEditTextString(R.id.content);
				if (StringUtil.isEmpty(content)) {
					return;
				}

				SMSHelper smsHelper = Platform.getSMSHelper();
				// split one sms into multiple smses if needed
				List<String> messages = smsHelper.divideSmsMessage(content);
				for (String number : numbers) {
					for (String message : messages) {
						// Normalizing again for each part changes nothing, since removing dashes
						// and trimming a second time gives the same string.
						number = normalizeNumber(number);
						PendingIntent intent = getSMSStatusIntent(number, message);
						// Only the sent PendingIntent is passed; no delivery intent is given.
						smsHelper.sendTextMessage(number, null, message, intent, null);
					}
				}
					
				finish();
			}
		});
	}
	
	private String normalizeNumber(String number) {
		// Example: " 555-123 " becomes "555123". Only dashes and outer whitespace are removed, so
		// spaces inside the number remain.
		number = number.replace("-", "");
		return number.trim();
	}

	private PendingIntent getSMSStatusIntent(String number, String content) {
		Intent intent = new Intent();
		intent.setAction(SMSActivity.ACTION);
		intent.putExtra(SMSActivity.KEY_CONTENT, content);
		intent.putExtra(SMSActivity.KEY_NUMBER, number);
		// each intent must be unique, otherwise one intent will be overwritten by another one
		intent.setData(Uri.parse(SMSActivity.SCHEMA + (++COUNT)));
		// The request code and flags are both 0, so only the distinct data URI keeps each
		// PendingIntent separate from the previous one.
		return PendingIntent.getBroadcast(this, 0, intent, 0);
	}

	private String[] getRecipients() {
		String content = getEditTextString(R.id.receiver);
		// An empty receiver gives an empty array, so the send loop runs zero times. For "a,b,"
		// split drops the trailing empty string and returns two entries.
		if (content == null || content.length() == 0) {
			return new String[0];
		}
		return content.split(",");
	}

	private String getEditTextString(int id) {
		EditText view = getEditText(id);
		return view.getEditableText().toString();
	}

	private EditText getEditText(int id) {
		return (EditText) findViewById(id);
	}

	private void initDiscardButton() {
		View view = findViewById(R.id.discard);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
