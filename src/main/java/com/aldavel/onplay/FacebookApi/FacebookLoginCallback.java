/*
 * Turns a Facebook login result into a sign-in outcome. Cancel and error both post LOGIN_FAIL,
 * while success hands the Facebook user id and token to LoginApi.successLogin along with the
 * caller's handler.
 */
package com.aldavel.onplay.FacebookApi;

import android.os.Handler;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.aldavel.onplay.Common.Defines;
import com.aldavel.onplay.Common.HandlerManager;
import com.aldavel.onplay.Common.ServerStatus;
import com.aldavel.onplay.LoginApi;

public class FacebookLoginCallback implements FacebookCallback<LoginResult> {

    private LoginApi loginApi;
    private Handler handler;

    public FacebookLoginCallback(LoginApi loginApi, Handler handler) {
        this.loginApi = loginApi;
        this.handler = handler;
    }

    @Override
    public void onCancel() {
        // cancel = return login fail.
        HandlerManager.sendMessage(handler, ServerStatus.LOGIN_FAIL);
    }

    @Override
    public void onError(FacebookException error) {
        HandlerManager.sendMessage(handler, ServerStatus.LOGIN_FAIL);
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        // The id and token come from the SDK's current access token, not from loginResult, and
        // LOGIN_FACEBOOK tags the provider for LoginApi.
        AccessToken token = AccessToken.getCurrentAccessToken();
        loginApi.successLogin(Defines.LOGIN_FACEBOOK, token.getUserId(), token.getToken(),
                "", handler);
    }

}
