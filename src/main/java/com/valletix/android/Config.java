/*
 * Decides whether the full version is unlocked by comparing the license stored in settings with
 * the serial number computed for this context.
 */
package com.valletix.android;

import android.content.Context;

import com.valletix.android.setting.GroupSetting;

public class Config
{
    public static final boolean FREE = true;
    
    public static boolean isFull(Context activity)
    {
         return isFullFree(activity);
    }

    private static boolean isFullFree(Context activity)
    {
        String correct = SerialNumberGenerator.getSN(activity);
        String current = GroupSetting.getLicense(activity);
        
        // If no license is stored and current is null, equals returns false and the app stays
        // locked.
        return correct.equals(current);
    }
}
