/*
 * Receives a sign-out or revoke status, the callback type that logout and revokeAccess take, and
 * only on success tells the stored LoginApi to finish logging out through the handler. A failed
 * status sends nothing.
 */
package com.aldavel.onplay.GoogleApi;

import android.os.Handler;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.aldavel.onplay.LoginApi;

public class GoogleLogoutCallback implements ResultCallback<Status>
{
    private LoginApi loginApi;
    private Handler handler;

    public GoogleLogoutCallback(LoginApi api, Handler handler){
        this.loginApi = api;
        this.handler = handler;
    }

    @Override
    public void onResult(Status status) {
        if(status.isSuccess()){
            loginApi.successLogout(handler);
        }
    }
}
