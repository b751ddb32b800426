package com.cynoro;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * The push service. The newest token is kept in myToken, which the web screen posts.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public static String myToken;

    @Override
    public void onNewToken(String token) {
        myToken = token;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
