/*
 * Builds and posts one notification from fields set beforehand; the title starts as the
 * application label, and setters persist across show calls. Both show overloads end in show(int,
 * String), which on Android O and later creates the channel before building.
 */
package com.quaralia.core.util.device;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * 通知栏消息
 */
public class NotificationHelper {

    private static final String DEFAULT_CHANNEL = "1";

    private final Context context;
    private String title;
    private String content;
    private String ticker;
    private Intent intent;

    public NotificationHelper(Context context) {
        this.context = context;
        this.title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTicker2(String ticker) {
        this.ticker = ticker;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    /**
     * Replaces the stored intent and posts on the default channel "1".
     */
    public void show(int id, Intent intent) {
        this.intent = intent;
        show(id, DEFAULT_CHANNEL);
    }

    public void show(int id, String channelId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created on every show and named after the current title.
            manager.createNotificationChannel(new NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, channelId);
        } else {
            builder = new Notification.Builder(context);
        }
        // Falls back to a framework chat icon when the application declares no icon.
        builder.setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(content)
                .setTicker(ticker)
                .setAutoCancel(true);
        if (intent != null) {
            // The notification id doubles as the PendingIntent request code, so each id keeps its
            // own pending intent, while FLAG_UPDATE_CURRENT refreshes the extras for a repeated
            // id.
            builder.setContentIntent(PendingIntent.getActivity(context, id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(id, builder.build());
    }
}
