// Stand-in for Firebase Cloud Messaging's RemoteMessage (Google's servers can't be reached): a
// received push message; its notification part holds the title and body. The constructor takes
// the two texts (the caller that hands in a message, a test, makes it this way).
package com.google.firebase.messaging;

public final class RemoteMessage {

    private final Notification notification;

    public RemoteMessage(String title, String body) {
        this.notification = new Notification(title, body);
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {

        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
