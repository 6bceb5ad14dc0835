// Stand-in for Facebook's callback manager. It takes the login screen's result (request code
// 64206): RESULT_OK with the extras "user_id" and "token" sets the current token and is a
// success, RESULT_CANCELED a cancel, anything else an error. Other request codes are not its own.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

public class CallbackManager {
    public static final int LOGIN_REQUEST_CODE = 64206;

    private FacebookCallback<LoginResult> loginCallback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void setLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE) {
            return false;
        }
        String userId = data == null ? null : data.getStringExtra("user_id");
        String token = data == null ? null : data.getStringExtra("token");
        if (resultCode == Activity.RESULT_OK && userId != null && token != null) {
            AccessToken.setCurrentAccessToken(new AccessToken(token, userId));
            loginCallback.onSuccess(new LoginResult());
        } else if (resultCode == Activity.RESULT_CANCELED) {
            loginCallback.onCancel();
        } else {
            loginCallback.onError(new FacebookException("login failed"));
        }
        return true;
    }
}
