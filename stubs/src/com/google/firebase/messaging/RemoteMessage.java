// Stand-in for Firebase Cloud Messaging's RemoteMessage (Google's servers can't be reached): the
// type of a received push message; the app reads nothing from it yet.
package com.google.firebase.messaging;

public final class RemoteMessage {
}
