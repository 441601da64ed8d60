/*
 * Helpers that build options-menu items and sub-menus from string resources, plus the purchase and
 * feedback menu actions. Each added item takes menu.size() - 1 as its ID at the moment it is
 * added. The purchase item opens a single-choice dialog whose selected row picks the payment route
 * when OK is pressed. Feedback opens an email composer with device details already filled in.
 */
package com.valletix.android;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.Toast;

import com.valletix.util.IntByRef;
import com.valletix.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MenuUtil {
	
	public static MenuItem addMenu(Menu menu, int resourceID, Context context) {
		CharSequence title = context.getText(resourceID);
		return addMenu(menu, title);
	}
	
	public static MenuItem addMenu(Menu menu, int resourceID, Context context, Intent intent) {
		CharSequence title = context.getText(resourceID);
		return addMenu(menu, title, intent);
	}
	
	public static SubMenu addSubMenu(Menu menu, int resourceID, Context context) {
		CharSequence title = context.getText(resourceID);
		return addSubMenu(menu, title);
	}

	public static SubMenu addSubMenu(Menu menu, CharSequence title) {
		// IDs come from the menu's current size: the first item in an empty menu gets -1, and a
		// menu already holding two items gives the new one ID 1.
		return menu.addSubMenu(Menu.NONE, menu.size() - 1, Menu.NONE, title);
	}
	
	public static MenuItem addMenu(Menu menu, CharSequence title) {
		return menu.add(Menu.NONE, menu.size() - 1, Menu.NONE, title);
	}
	
	public static MenuItem addMenu(Menu menu, CharSequence title, Intent intent) {
		return menu.add(Menu.NONE, menu.size() - 1, Menu.NONE, title).setIntent(intent);
	}

	public static MenuItem addPurchaseMenu(Menu menu, final Context context) {
		MenuItem ret = addMenu(menu, R.string.purchase, context);
		ret.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
			    
			    AlertDialog.Builder builder = new AlertDialog.Builder(context);
			    
			    int[] contentIDs = new int[] {
			            R.string.paypal,
			    };
			    CharSequence[] contents = new CharSequence[contentIDs.length];
			    for (int i = 0; i < contentIDs.length; i++) {
			        contents[i] = context.getText(contentIDs[i]);
			    }
			    
			    // Holds the row last tapped in the list; the OK handler reads it to choose the
			    // route.
			    final IntByRef position = new IntByRef();
			    builder.setSingleChoiceItems(contents, 0, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        position.setValue(which);
                    }
                });
			    
			    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			            // Each case number matches an index in contentIDs, so adding a choice
			            // means adding its string there and a case here.
			            switch (position.getValue()) {
			            case 0:
			                purchaseByPaypal(context);
			                break;
			            case 1:
			                purchaseByMarketPlace(context);
			                break;
			            default:
			                break;
			            }
			        }
			    });
			    builder.setNegativeButton(android.R.string.cancel, null);
			    builder.setTitle(R.string.purchase_via);
			    builder.show();
			    
				return true;
			}
		});
		ret.setIcon(R.drawable.more);
		return ret;
	}
	
	public static MenuItem addFeedbackMenu(Menu menu, final Context context) {
		MenuItem ret = addMenu(menu, R.string.feedback, context);
		ret.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				MenuUtil.feedback(context);
				return true;
			}
		});
		ret.setIcon(R.drawable.feedback);
		return ret;
	}

	/**
	 * Opens the store search by package name; no ActivityNotFoundException is caught here, so it
	 * reaches the caller.
	 */
	public static void purchaseByMarketPlace(Context context) {
	    Uri uri = Uri.parse("market://search?q=pname:com.valletix.android.paid");
	    Intent i = new Intent(Intent.ACTION_VIEW, uri);
	    context.startActivity(i);
	}
	
	public static void purchaseByPaypal(Context context) {
	    
	    final String PAYPAL_URL = "https://www.paypal.com/cgi-bin/webscr?cmd=_xclick&business=support%40mail.example&item_name=Contacts+ValleTix+License&no_shipping=2&no_note=1&currency_code=USD&amount=3.99&item_number=";
	    
	    // The device's item number is appended as the last query parameter of the payment URL.
	    String os = SerialNumberGenerator.getItemNumber(context);
	    String paypalURL = new StringBuilder(PAYPAL_URL).append(os).toString();
	    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(paypalURL));
	    context.startActivity(i);
	}

    public static void feedback(Context context) {
	    String subject = "Contacts ValleTix (Free) Feedback";
		feedback(context, subject, null);
	}
	
	public static void feedback(Context context, String subject, String body) {
		// Device model, firmware release with SDK, build display and brand are joined with commas
		// into one line of text.
		List<String> data = new ArrayList<String>(10); 
		data.add("Device model: " + Build.MODEL);
		data.add("Firmware version: " + Build.VERSION.RELEASE + ", " + Build.VERSION.SDK);
		data.add("Build number: " + Build.DISPLAY);
		data.add("Brand: " + Build.BRAND);
		String content = StringUtil.joinString(",", data);

		String recipients = "support@mail.example";
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + recipients));
		// Needed so the composer can be started from a Context that is not an Activity.
		sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		// An optional body goes below the device line, after a newline.
		if (body != null) {
			content += "\n" + body;
		}
		sendIntent.putExtra(Intent.EXTRA_TEXT, content);
		try {
			context.startActivity(sendIntent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, R.string.unsupported_operation, Toast.LENGTH_SHORT).show();
		}
	}

}
