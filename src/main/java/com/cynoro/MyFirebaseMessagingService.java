/*
 * Turns incoming push messages that carry a notification payload into system notifications that
 * open WebViewActivity, and keeps the latest registration token in the static myToken. The
 * messaging library calls both methods; myToken stays null until a token arrives in this process.
 */
package com.cynoro;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.cynoro.cynoro2.R;
import com.cynoro.cynoro2.ui.webview.WebViewActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * The push service. The newest token is kept in myToken, which the web screen posts; a message
 * is shown as a notification that opens the web screen.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public static String myToken;

    @Override
    public void onNewToken(String token) {
        myToken = token;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Data-only messages have no notification part and are dropped without showing anything.
        if (remoteMessage.getNotification() == null) return;
        String channelId = "push_messages";
        // Channels exist only from API 26; creating one that already exists keeps its current
        // settings, so doing it on every message is harmless.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "הודעות", NotificationManager.IMPORTANCE_DEFAULT);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        Intent intent = new Intent(this, WebViewActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.qr_icon)
                .setContentTitle(remoteMessage.getNotification().getTitle())
                .setContentText(remoteMessage.getNotification().getBody())
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true).setContentIntent(pendingIntent);
        // The id comes from the clock, so a later message normally gets its own notification
        // instead of replacing an earlier one.
        NotificationManagerCompat.from(this).notify((int) System.currentTimeMillis(), mBuilder.build());
    }
}
