package com.valdedex.masjidku.shortcutbadger;

import android.content.Context;
import android.content.Intent;

/**
 * Tells the launcher how many unread items to show on the app's icon.
 */
public class ShortcutBadger {

    public static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    /** Sends the count for the app's launcher entry; 0 clears the badge. */
    public static void setBadge(Context context, int badgeCount) throws ShortcutBadgeException {
        String packageName = context.getPackageName();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch == null || launch.getComponent() == null) {
            throw new ShortcutBadgeException("No launcher entry for " + packageName);
        }
        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        intent.putExtra("badge_count", badgeCount);
        intent.putExtra("badge_count_package_name", packageName);
        intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
        context.sendBroadcast(intent);
    }
}
