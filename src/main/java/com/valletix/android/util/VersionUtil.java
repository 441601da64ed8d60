/*
 * Returns the versionName of the running app's own package, or an empty string if the package
 * manager cannot find it.
 */
package com.valletix.android.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Reads the versionName of the installed package.
 */
public class VersionUtil {

    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
