/*
 * Posts and removes one onboarding reminder notification under a fixed id and keeps the launcher
 * badge in step. Creating posts the notification with number 1 and sends a badge of 1; clearing
 * cancels the same id and sends a badge of 0. Both methods work on the given activity's
 * application context and do nothing for a null activity.
 */
package com.application.xeropan.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.application.xeropan.R;
import com.application.xeropan.core.XActivity;

/**
 * The reminder shown while the onboarding is unfinished: a local notification that opens the app
 * again, with a badge of 1 on the launcher icon.
 */
public final class OnBoardingNotificationHelper {

    /**
     * The same id posts, replaces and cancels the notification and also serves as the
     * PendingIntent request code, so a second call updates the notification instead of adding
     * another.
     */
    static final int NOTIFICATION_ID = 4711;
    static final String CHANNEL_ID = "onboarding";

    private OnBoardingNotificationHelper() {
    }

    public static void createNotificationWithBadge(XActivity activity) {
        if (activity == null) {
            return;
        }
        Context context = activity.getApplicationContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        // Channels exist only from Android 8 on. Creating the channel again with the same id adds
        // no second channel, so every call can run this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.onboarding_notification_channel), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setShowBadge(true);
            manager.createNotificationChannel(channel);
        }
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // FLAG_UPDATE_CURRENT refreshes an earlier intent with the same request code, and
        // FLAG_IMMUTABLE keeps it from being altered. Without a launch activity, the notification
        // has no tap action.
        PendingIntent contentIntent = launchIntent == null ? null
                : PendingIntent.getActivity(context, NOTIFICATION_ID, launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_info_bar_default)
                .setContentTitle(context.getString(R.string.onboarding_notification_title))
                .setContentText(context.getString(R.string.onboarding_notification_text))
                .setNumber(1)
                .setAutoCancel(true);
        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }
        manager.notify(NOTIFICATION_ID, builder.build());
        BadgeUtils.setBadge(context, 1);
    }

    public static void clearNotificationAndBadge(XActivity activity) {
        if (activity == null) {
            return;
        }
        Context context = activity.getApplicationContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(NOTIFICATION_ID);
        }
        BadgeUtils.clearBadge(context);
    }
}
