/*
 * Receives Firebase Instance ID token refreshes and ignores the new token.
 */
package com.aldavel.onplay.FirebaseApi;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService
{
    private static final String TAG = "MyFirebaseIIDService";

    @Override
    public void onTokenRefresh() {
    }
}
