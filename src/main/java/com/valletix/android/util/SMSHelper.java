/*
 * Splits and sends SMS text, so callers need not know which platform SmsManager class is in use.
 */
package com.valletix.android.util;

import android.app.PendingIntent;

import java.util.List;

public interface SMSHelper {
    List<String> divideSmsMessage(String message);
    void sendTextMessage(String destinationAddress, String scAddress, String text, PendingIntent sentIntent, PendingIntent deliveryIntent);
}
