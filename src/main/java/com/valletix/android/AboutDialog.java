/*
 * Builds the about dialog, which shows the app version in a text view with web links made
 * clickable, an OK button, and a donate button that opens a donation page in a browser. getDialog
 * returns the builder without showing it, so the caller creates and shows the dialog. donate is
 * public and can also be called on its own.
 */
package com.valletix.android;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.util.Linkify;
import android.widget.TextView;

import com.valletix.android.util.VersionUtil;

public class AboutDialog
{
   /**
    * Donation page opened by donate; its query string carries the payment fields.
    */
   private static final String DONATE_URL = 
      "https://www.paypal.com/cgi-bin/webscr?cmd=_xclick&business=donate%40mail.example&item_name=Donate+Contacts+ValleTix&no_shipping=2&no_note=1&currency_code=USD";
	
   public static AlertDialog.Builder getDialog(final Context context)
   {
      AlertDialog.Builder dialog = new AlertDialog.Builder(context);
      dialog.setTitle(R.string.about);
      dialog.setPositiveButton(android.R.string.ok, null);
      dialog.setIcon(R.drawable.user_group);
      TextView tv = new TextView(context);
      tv.setTextSize(20);
      tv.setAutoLinkMask(Linkify.WEB_URLS);
      String version = VersionUtil.getVersion(context);
      // The version string fills the placeholder in the about_content format resource.
      String about = context.getString(R.string.about_content, version);
      tv.setText(about);
      tv.setClickable(false);
      tv.setPadding(15, 0, 0, 0);
      
      // The negative button slot holds donate, next to the plain OK button.
      dialog.setNegativeButton(R.string.donate, new DialogInterface.OnClickListener()
      {
         public void onClick(DialogInterface dialog, int which)
         {
            donate(context);
         }
      });
      
      dialog.setView(tv);
      
      return dialog;
   }
   
   public static void donate(final Context context)
   {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(DONATE_URL));
      // Names the stock browser activity explicitly; a phone without it lets the system choose a
      // handler.
      intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
      try {
         context.startActivity(intent);
      } catch (ActivityNotFoundException e) {
         // Clearing the component turns the intent back into an implicit view intent. This retry
         // is outside the try, so if no app handles web URLs the exception reaches the caller.
         intent.setComponent(null);
         context.startActivity(intent);
      }
   }

}
