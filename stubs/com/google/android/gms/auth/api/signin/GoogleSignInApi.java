// Stand-in for Google sign-in. The sign-in screen answers with an Intent that holds the account
// as the extras "id", "idToken" and "email"; a result with an id is a success and is kept as the
// signed-in account, which silentSignIn gives back until signOut or revokeAccess forgets it.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private GoogleSignInAccount signedIn;

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) {
            return new GoogleSignInResult(null);
        }
        signedIn = new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("idToken"),
                data.getStringExtra("email"));
        return new GoogleSignInResult(signedIn);
    }

    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        return new OptionalPendingResult<>(new GoogleSignInResult(signedIn));
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        signedIn = null;
        return new PendingResult<>(new Status(0));
    }

    public PendingResult<Status> revokeAccess(GoogleApiClient client) {
        return signOut(client);
    }
}
