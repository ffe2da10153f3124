/*
 * Tells the launcher how many items to show on the app's icon by broadcasting a count together
 * with the package and class of the app's launch activity, so the launcher knows which icon to
 * mark. clearBadge is the same broadcast with a count of 0.
 */
package com.application.xeropan.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * The number badge on the app's launcher icon, for launchers that take it by broadcast. (On
 * Android 8+ launchers badge from the app's notifications by themselves.)
 */
public final class BadgeUtils {

    static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";
    static final String EXTRA_BADGE_COUNT = "badge_count";
    static final String EXTRA_PACKAGE_NAME = "badge_count_package_name";
    static final String EXTRA_CLASS_NAME = "badge_count_class_name";

    private BadgeUtils() {
    }

    public static void setBadge(Context context, int count) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // If the app has no launch activity, there is no icon component to name, so nothing is
        // sent and no error is raised.
        if (launchIntent == null || launchIntent.getComponent() == null) {
            return;
        }
        ComponentName component = launchIntent.getComponent();
        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        intent.putExtra(EXTRA_BADGE_COUNT, count);
        intent.putExtra(EXTRA_PACKAGE_NAME, component.getPackageName());
        intent.putExtra(EXTRA_CLASS_NAME, component.getClassName());
        context.sendBroadcast(intent);
    }

    public static void clearBadge(Context context) {
        // A count of 0 is the value that stands for no badge here.
        setBadge(context, 0);
    }
}
