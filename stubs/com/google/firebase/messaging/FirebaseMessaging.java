// Stand-in for Firebase Messaging: topic changes are logged under the tag "FirebaseMessaging".
package com.google.firebase.messaging;

import android.util.Log;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;

    public static FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public void subscribeToTopic(String topic) {
        Log.i("FirebaseMessaging", "subscribe " + topic);
    }

    public void unsubscribeFromTopic(String topic) {
        Log.i("FirebaseMessaging", "unsubscribe " + topic);
    }
}
