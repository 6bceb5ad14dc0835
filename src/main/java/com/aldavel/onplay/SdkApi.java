package com.aldavel.onplay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.aldavel.onplay.Common.Defines;
import com.aldavel.onplay.Common.SdkConfig;
import com.aldavel.onplay.FacebookApi.FacebookLoginApi;
import com.aldavel.onplay.FirebaseApi.FirebaseAnalyticsApi;
import com.aldavel.onplay.GoogleApi.GoogleLoginApi;

/**
 * Single entry point that MainActivity drives. buildApi sets up the login state, the Google and
 * Facebook logins and analytics; the login calls are passed on to LoginApi.
 */
public class SdkApi {
    private static SdkApi sdkApi = null;

    /**
     * Google and Facebook results that are not tied to one call go to this handler.
     */
    private Handler sdkCallback;

    public static SdkApi getInstance() {
        if (sdkApi == null) {
            sdkApi = new SdkApi();
        }
        return sdkApi;
    }

    public SdkApi buildApi(Activity activity, SdkConfig config) {
        LoginApi.getInstance().setupLogin(activity);

        if (config.enableGoogle) {
            GoogleLoginApi.getInstance().buildApi(this, activity, config.googleClientID);
        }
        if (config.enableFacebook) {
            FacebookLoginApi.getInstance().buildApi(this, activity);
        }
        FirebaseAnalyticsApi.getInstance().buildApi(config.analytics);

        return this;
    }

    public void setHandler(Handler handler) {
        this.sdkCallback = handler;
    }

    public Handler getSdkCallback() {
        return sdkCallback;
    }

    public void accountLogin(Activity activity, Handler handler, int loginType) {
        LoginApi.getInstance().accountLogin(activity, handler, loginType);
    }

    public void bindLogin(Activity activity, Handler handler, int loginType) {
        LoginApi.getInstance().bindLogin(activity, handler, loginType);
    }

    public void silentLogin(Activity activity, Handler handler) {
        LoginApi.getInstance().silentLogin(activity, handler);
    }

    public void logout(Handler handler) {
        LoginApi.getInstance().logout(handler);
    }

    public void revokeAccess(Handler handler) {
        LoginApi.getInstance().revokeAccess(handler);
    }

    /**
     * Before the first login there is no LoginInfo yet, which reads as logged out (type 0).
     */
    private LoginInfo loginInfo() {
        LoginInfo loginInfo = LoginApi.getInstance().getLoginInfo();
        return loginInfo != null ? loginInfo : new LoginInfo();
    }

    public String getUserId() {
        return loginInfo().id;
    }

    public String getToken() {
        return loginInfo().token;
    }

    public String getEmail() {
        return loginInfo().email;
    }

    public int getLoginType() {
        return loginInfo().loginType;
    }

    /**
     * Hands each sign-in result on by its request code. Any other code is ignored.
     */
    public void onLoginActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case Defines.RC_GOOGLE_SIGN_IN:
                GoogleLoginApi.getInstance().onLoginActivityResult(data);
                break;
            case Defines.RC_GOOGLE_BIND:
                GoogleLoginApi.getInstance().onBindActivityResult(data);
                break;
            case Defines.RC_ERROR_RESOLVE:
                GoogleLoginApi.getInstance().handleErrorRequest(resultCode);
                break;
            case Defines.RC_FACEBOOK_SIGN_IN:
                FacebookLoginApi.getInstance().onLoginActivityResult(requestCode, resultCode, data);
                break;
        }
    }
}
