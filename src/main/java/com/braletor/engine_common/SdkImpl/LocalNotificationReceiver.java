/*
 * Turns an alarm broadcast that carries an id, a title and a text into a system notification.
 * Tapping it launches the app's launcher activity. The id arrives as an extra and serves twice: as
 * the notification id and as the request code of the tap PendingIntent. So each scheduled
 * notification keeps its own slot and its own tap intent.
 */
package com.braletor.engine_common.SdkImpl;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.braletor.engine_common.utils.LogUtils;

/**
 * Shows a local notification that PushImpl.addLocalNotification scheduled, when its alarm goes
 * off. Tapping it opens the game.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {

    public static final String EXTRA_ID = "id";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";
    public static final String CHANNEL_ID = "local_notifications";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing id falls back to 0, which PushImpl never issues because its counter starts at
        // 1.
        int id = intent.getIntExtra(EXTRA_ID, 0);
        LogUtils.d("LocalNotificationReceiver--show " + id);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            CharSequence appName = context.getApplicationInfo().loadLabel(context.getPackageManager());
            // Channels are required from API 26 on. Creating a channel again with the same id does
            // not reset the user's settings for it, so doing this on every broadcast is harmless.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName,
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent open = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        int icon = context.getApplicationInfo().icon;
        // A notification must have a small icon, so an app without one of its own falls back to
        // the platform's default icon.
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.sym_def_app_icon)
                .setContentTitle(intent.getStringExtra(EXTRA_TITLE))
                .setContentText(intent.getStringExtra(EXTRA_CONTENT))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // Notifying with an id that is already showing replaces that notification instead of
        // adding a second one.
        nm.notify(id, builder.build());
    }
}
