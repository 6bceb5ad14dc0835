/*
 * Turns a Facebook login result into an account bind outcome. Cancel and error both post
 * BIND_FAIL, while success hands the Facebook user id and token to LoginApi.successBind along with
 * the caller's handler.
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

public class FacebookBindCallback implements FacebookCallback<LoginResult> {

    private LoginApi loginApi;
    private Handler handler;

    public FacebookBindCallback(LoginApi loginApi, Handler handler) {
        this.loginApi = loginApi;
        this.handler = handler;
    }

    @Override
    public void onCancel() {
        // cancel = return bind fail.
        HandlerManager.sendMessage(handler, ServerStatus.BIND_FAIL);
    }

    @Override
    public void onError(FacebookException error) {
        HandlerManager.sendMessage(handler, ServerStatus.BIND_FAIL);
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        // The id and token come from the SDK's current access token, not from loginResult, and
        // LOGIN_FACEBOOK tags the provider for LoginApi.
        AccessToken token = AccessToken.getCurrentAccessToken();
        loginApi.successBind(Defines.LOGIN_FACEBOOK, token.getUserId(), token.getToken(),
                "", handler);
    }

}
