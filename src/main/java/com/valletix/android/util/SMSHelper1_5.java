/*
 * Passes both SMSHelper calls unchanged to the android.telephony.gsm SmsManager, which Platform
 * picks below API level 4.
 */
package com.valletix.android.util;

import android.app.PendingIntent;
import android.telephony.gsm.SmsManager;

import java.util.List;

public class SMSHelper1_5 implements SMSHelper{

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
