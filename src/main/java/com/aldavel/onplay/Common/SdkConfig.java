/*
 * Mutable settings holder with public fields and setters. Both enable flags start true, so a
 * provider stays enabled unless it is turned off. The strings and analytics stay null until set,
 * and publicKey has no setter, so it is assigned directly.
 */
package com.aldavel.onplay.Common;

import com.google.firebase.analytics.FirebaseAnalytics;

public class SdkConfig {
    public String googleClientID;
    public boolean enableGoogle = true;
    public boolean enableFacebook = true;
    public String gameID;
    public String publicKey;
    public FirebaseAnalytics analytics;

    public void setGoogleClientID(String googleClientID) {
        this.googleClientID = googleClientID;
    }

    public void setEnableGoogle(boolean enableGoogle) { this.enableGoogle = enableGoogle; }

    public void setEnableFacebook(boolean enableFacebook) {
        this.enableFacebook = enableFacebook;
    }

    public void setGameID(String gameID) { this.gameID = gameID; }

    public void setFirebaseAnalytics(FirebaseAnalytics analytics) {
        this.analytics = analytics;
    }
}
