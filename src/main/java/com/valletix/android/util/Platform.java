/*
 * Creates one group helper, one contact helper and one SMS helper on first request, chosen by the
 * parsed Build.VERSION.SDK level, and caches each in a static field. Each getter is synchronized
 * on the class, so concurrent first calls create only one instance. Group and contact helpers
 * switch at level 5 and the SMS helper at level 4.
 */
package com.valletix.android.util;

import android.os.Build;

public class Platform {

    private static GroupHelper _groupHelper;
    private static ContactHelper _contactHelper;
    private static SMSHelper _smsHelper;

    public static synchronized GroupHelper getGroupHelper() {

        if (_groupHelper == null) {
            // Build.VERSION.SDK is a string, so it is parsed before the comparison.
            int sdkVersion = Integer.valueOf(Build.VERSION.SDK);
            if (sdkVersion < 5) {
                _groupHelper = new GroupHelper1_6();
            } else if (sdkVersion >= 5) {
                _groupHelper = new GroupHelper2_0();
            }
        }
        return _groupHelper;
    }

    public static synchronized ContactHelper getContactHelper() {

        if (_contactHelper == null) {
            int sdkVersion = Integer.valueOf(Build.VERSION.SDK);
            if (sdkVersion < 5) {
                _contactHelper = new ContactHelper1_6();
            } else if (sdkVersion >= 5) {
                _contactHelper = new ContactHelper2_0();
            }
        }
        return _contactHelper;
    }

    public static synchronized SMSHelper getSMSHelper() {
        if (_smsHelper == null) {
            int sdkVersion = Integer.valueOf(Build.VERSION.SDK);
            // Below level 4 the helper uses the android.telephony.gsm SmsManager.
            if (sdkVersion < 4) {
                _smsHelper = new SMSHelper1_5();
            } else {
                _smsHelper = new SMSHelper1_6();
            }
        }
        return _smsHelper;
    }
}
