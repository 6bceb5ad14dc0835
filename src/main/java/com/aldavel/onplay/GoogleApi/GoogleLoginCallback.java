/*
 * Handles a Google sign-in result delivered through a ResultCallback, the callback type that
 * silentLogin takes. A successful result goes to the stored LoginApi as a Google login with the
 * account id, ID token and email, reporting to the stored handler. An unsuccessful one sends
 * LOGIN_FAIL to that handler instead.
 */
package com.aldavel.onplay.GoogleApi;

import android.os.Handler;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.ResultCallback;
import com.aldavel.onplay.Common.Defines;
import com.aldavel.onplay.Common.HandlerManager;
import com.aldavel.onplay.Common.ServerStatus;
import com.aldavel.onplay.LoginApi;

public class GoogleLoginCallback implements ResultCallback<GoogleSignInResult>
{
    private LoginApi loginApi;
    private Handler handler;

    public GoogleLoginCallback(LoginApi api,Handler handler){
        this.loginApi = api;
        this.handler = handler;
    }

    @Override
    public void onResult(GoogleSignInResult result) {
        if(result.isSuccess()){
            GoogleSignInAccount account = result.getSignInAccount();
            loginApi.successLogin(Defines.LOGIN_GOOGLE,account.getId(),account.getIdToken(),
                    account.getEmail(),handler);
        }
        else{
            HandlerManager.sendMessage(handler, ServerStatus.LOGIN_FAIL);
        }
    }
}
