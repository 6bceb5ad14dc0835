// Stand-in for Firebase Analytics: logEvent logs the event's name and bundle under the tag
// "FirebaseAnalytics".
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public static class Event {
        public static final String LOGIN = "login";
        public static final String LEVEL_UP = "level_up";
        public static final String TUTORIAL_BEGIN = "tutorial_begin";
        public static final String TUTORIAL_COMPLETE = "tutorial_complete";
        public static final String POST_SCORE = "post_score";
        public static final String UNLOCK_ACHIEVEMENT = "unlock_achievement";
    }

    public static class Param {
        public static final String LEVEL = "level";
        public static final String SCORE = "score";
        public static final String LEADERBOARD_ID = "leaderboard_id";
        public static final String ACHIEVEMENT_ID = "achievement_id";
        public static final String ITEM_NAME = "item_name";
    }

    public static FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        // The event name and params are not checked here, while the real library rejects invalid
        // names and records valid events for upload instead of logging them.
        Log.i("FirebaseAnalytics", name + " " + params);
    }
}
