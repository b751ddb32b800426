// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (Google's servers can't be
// reached): a Service whose onNewToken and onMessageReceived a subclass overrides; nothing calls
// them but the caller (a test) that hands in a token or a message.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
