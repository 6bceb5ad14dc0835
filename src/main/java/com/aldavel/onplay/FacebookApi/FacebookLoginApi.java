/*
 * Shared Facebook login wrapper around the SDK's LoginManager and a CallbackManager. buildApi must
 * run first, since it stores the SdkApi whose handler receives failures and creates the
 * CallbackManager that routes activity results to the callback registered by login. silentLogin
 * reuses login only when a token is already cached.
 */
package com.aldavel.onplay.FacebookApi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.aldavel.onplay.Common.HandlerManager;
import com.aldavel.onplay.Common.ServerStatus;
import com.aldavel.onplay.SdkApi;

import java.util.Arrays;
import java.util.List;

public class FacebookLoginApi {
    private static String TAG = FacebookLoginApi.class.getSimpleName();

    private static FacebookLoginApi    loginApi  = null;
    private SdkApi sdk;
    private Context context;
    private List<String> readPermissions = Arrays.asList("public_profile");

    private CallbackManager callbackManager;

    public static FacebookLoginApi getInstance() {
    	if(loginApi == null) {
    		loginApi = new FacebookLoginApi();
    	}

        return loginApi;
    }
    
    public void buildApi(SdkApi sdk, Context context) {
    	this.sdk = sdk;
    	this.context = context;
        this.callbackManager = CallbackManager.Factory.create();
    }
    
    /**
     * The login screen is started before the callback is registered. The callback fires only after
     * onLoginActivityResult feeds the result to the CallbackManager.
     */
    public void login(Activity activity, FacebookCallback<LoginResult> callback) {
        LoginManager.getInstance().logInWithReadPermissions(activity, readPermissions);
        LoginManager.getInstance().registerCallback(this.callbackManager, callback);
    }

    public void logout() {
        LoginManager.getInstance().logOut();
    }

    public void onLoginActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = callbackManager.onActivityResult(requestCode, resultCode, data);
        // A result the CallbackManager does not recognize is reported as LOGIN_FAIL to the SDK's
        // handler.
        if (!handled) HandlerManager.sendMessage(sdk.getSdkCallback(), ServerStatus.LOGIN_FAIL);
    }

    public boolean silentLogin(Activity activity, FacebookCallback<LoginResult> callback) {
        // A cached access token means a previous session exists; returning false tells the caller
        // that no login was started.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean isLoggedIn = accessToken != null;

        if (isLoggedIn) {
            login(activity, callback);
        }

        return isLoggedIn;
    }
}
