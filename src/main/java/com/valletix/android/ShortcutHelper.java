/*
 * Builds and sends launcher install-shortcut broadcasts. The resource-ID overloads decode the icon
 * into a Bitmap and pass it to the Bitmap overloads. getShortcutIntent packs the target intent,
 * label and icon as the standard shortcut extras under the install action, and createShortcut
 * broadcasts that intent through the given context.
 */
package com.valletix.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ShortcutHelper
{

    public static void createShortcut( Context context, String name, int iconId, Intent intent )
    {
        Bitmap bitmap = BitmapFactory.decodeResource( context.getResources(), iconId );
        createShortcut( context, name, bitmap, intent );
    }

    public static void createShortcut( Context context, String name, Bitmap bitmap, Intent intent )
    {
        Intent i = getShortcutIntent( context, name, bitmap, intent );
        context.sendBroadcast(i);
    }

    public static Intent getShortcutIntent( Context context, String name, int iconId, Intent intent )
    {
        Bitmap bitmap = BitmapFactory.decodeResource( context.getResources(), iconId );
        return getShortcutIntent( context, name, bitmap, intent );
    }

    public static Intent getShortcutIntent( Context context, String name, Bitmap bitmap, Intent intent )
    {
        Intent i = new Intent();
        i.putExtra( Intent.EXTRA_SHORTCUT_INTENT, intent );
        i.putExtra( Intent.EXTRA_SHORTCUT_NAME, name );
        i.putExtra( Intent.EXTRA_SHORTCUT_ICON, bitmap );
        // No component is set, so delivery is left to whichever receivers listen for this action.
        i.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        return i;
    }

}
