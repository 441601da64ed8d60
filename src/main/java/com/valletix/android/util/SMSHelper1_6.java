/*
 * Passes both SMSHelper calls unchanged to android.telephony.SmsManager, which Platform picks at
 * API level 4 and above.
 */
package com.valletix.android.util;

import android.app.PendingIntent;
import android.telephony.SmsManager;

import java.util.List;

public class SMSHelper1_6 implements SMSHelper{

    /**
     * Obtained once at class initialization and shared by all instances.
     */
    private static final SmsManager _smsManager = SmsManager.getDefault();
    
    @Override
    public List<String> divideSmsMessage(String message) {
        return _smsManager.divideMessage(message);
    }

    @Override
    public void sendTextMessage(String destinationAddress, String scAddress, String text, PendingIntent sentIntent, PendingIntent deliveryIntent) {
        _smsManager.sendTextMessage(destinationAddress, scAddress, text, sentIntent, deliveryIntent);
    }
    
    
}
