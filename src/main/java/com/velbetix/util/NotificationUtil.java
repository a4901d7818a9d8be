/*
 * Builds and posts the app's status-bar notifications. On Android O and later, each call first
 * registers its channel, and newBuilder picks the channel-aware Notification.Builder constructor
 * on those versions. A message notification always uses id 1, so a newer message replaces the
 * older one. The first-run notice uses the caller's id. Both open an activity through an immutable
 * PendingIntent.
 */
package com.velbetix.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.velbetix.ui.ChatFormActivity;
import com.velbetix.ui.MainActivity;

/**
 * Status-bar notifications of the app: new private messages (id 1, which the message screens
 * cancel) and the first-run notice about the quiz.
 */
public class NotificationUtil {
    private static final int MESSAGE_NOTIFICATION_ID = 1;
    private static final String CHANNEL_MESSAGE = "velbetix_message";
    private static final String CHANNEL_NOTICE = "velbetix_notice";
    private static final String ACTION_FRESH_UNREAD_MESSAGE_COUNT = "VELBETIX_FRESH_UNREAD_MESSAGE_COUNT";

    /**
     * Shows a message from a friend; the phone vibrates for vibrateMs. A tap opens the chat with
     * friendObjId (fromAddr is the friend's XMPP address).
     */
    public static void notification(Context context, String title, String text, int vibrateMs,
            String friendObjId, String fromAddr) {
        // Android vibration patterns alternate wait and vibrate times, so this starts at once and
        // vibrates for vibrateMs milliseconds.
        long[] vibratePattern = new long[] {0, vibrateMs};
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; older versions take the vibration from setVibrate on
        // the builder instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_MESSAGE, "私信",
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration(true);
            channel.setVibrationPattern(vibratePattern);
            manager.createNotificationChannel(channel);
        }

        Intent intent = new Intent(context, ChatFormActivity.class);
        intent.setAction(ChatFormActivity.ACTION_VIEW_MSG);
        intent.putExtra(ChatFormActivity.PARAM_FRIEND_USEROBJECTID, friendObjId);
        intent.putExtra(ChatFormActivity.PARAM_ADDRESS, fromAddr);
        // With SINGLE_TOP, a chat screen already on top receives the intent through onNewIntent
        // instead of opening a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The fixed request code together with FLAG_UPDATE_CURRENT reuses one PendingIntent and
        // updates its extras, so a tap opens the chat of the latest sender.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, MESSAGE_NOTIFICATION_ID,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification notification = newBuilder(context, CHANNEL_MESSAGE)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setTicker(title)
                .setContentTitle(title)
                .setContentText(text)
                .setWhen(System.currentTimeMillis())
                .setVibrate(vibratePattern)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build();
        // Posting under the same id replaces any earlier message notification instead of adding
        // another one.
        manager.notify(MESSAGE_NOTIFICATION_ID, notification);
    }

    /**
     * Tells whoever shows the unread count to count again.
     */
    public static void sendGetUnReadMessageBroadCase(Context context) {
        // Only receivers registered for this action string hear the broadcast, so the action must
        // match theirs exactly.
        context.sendBroadcast(new Intent(ACTION_FRESH_UNREAD_MESSAGE_COUNT));
    }

    /**
     * The first-run notice; a tap opens the quiz ("ACTION_VIEW_GAMBLING" to MainActivity).
     */
    public static void firstRunNotification(Context context, String title, String text, int id) {
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_NOTICE, "通知",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }

        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("ACTION_VIEW_GAMBLING");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The caller's id serves as the request code, so notices with different ids keep separate
        // PendingIntents.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification notification = newBuilder(context, CHANNEL_NOTICE)
                .setSmallIcon(android.R.drawable.stat_notify_more)
                .setTicker(title)
                .setContentTitle(title)
                .setContentText(text)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build();
        // The same id is used again here, so posting with an id already shown replaces that
        // notice.
        manager.notify(id, notification);
    }

    /**
     * Notification.Builder(Context, String) exists only from Android O; earlier versions use the
     * constructor without a channel.
     */
    private static Notification.Builder newBuilder(Context context, String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new Notification.Builder(context, channelId);
        }
        return new Notification.Builder(context);
    }
}
