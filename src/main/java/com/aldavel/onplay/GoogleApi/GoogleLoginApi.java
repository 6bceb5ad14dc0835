/*
 * Drives Google Sign-In through one shared GoogleApiClient and reports outcomes to the SDK's
 * handler via LoginApi. buildApi must run before any other method, since they all use the client
 * and context it stores. connect checks Play Services, remembers the activity and starts the
 * connection. login then opens the sign-in screen, and the caller passes the returned intent to
 * onLoginActivityResult or onBindActivityResult. Connection failures open a resolution screen or
 * error dialog on the remembered activity, guarded by the progress flag, and the result of that
 * screen comes back through handleErrorRequest.
 */
package com.aldavel.onplay.GoogleApi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.aldavel.onplay.Common.Defines;
import com.aldavel.onplay.Common.HandlerManager;
import com.aldavel.onplay.Common.ServerStatus;
import com.aldavel.onplay.LoginApi;
import com.aldavel.onplay.R;
import com.aldavel.onplay.SdkApi;

public class GoogleLoginApi implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
    private static GoogleLoginApi loginApi;

    private SdkApi sdk;
    private static String TAG = GoogleLoginApi.class.getSimpleName();

    /**
     * True while a resolution screen or error dialog is open, so that further connection failures
     * do not open another.
     */
    private boolean progress;
    private Context context;
    private GoogleApiClient apiClient;
    private GoogleSignInOptions signInOptions;
    /**
     * Activity remembered by connect and used to show resolution screens; disconnect clears it.
     */
    private Activity activity;

    public static GoogleLoginApi getInstance(){
        if(loginApi == null){
            loginApi = new GoogleLoginApi();
        }

        return loginApi;
    }
    public GoogleLoginApi(){
        progress = false;
    }

    /**
     * Requests an ID token for the given client id and the email; the result handlers later pass
     * both to LoginApi. The client is built here but not connected.
     */
    public void buildApi(SdkApi api,Context context,String clientId){
        sdk = api;
        this.context = context;
        signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(clientId)
                .requestEmail()
                .build();

        apiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions)
                .build();
    }

    public boolean checkGoogleService(Activity act){
        // Availability is checked against the context from buildApi, while the dialog is shown on
        // the given activity.
        if(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS){
            AlertDialog.Builder builder = new AlertDialog.Builder(act);
            builder.setMessage(R.string.google_service);
            builder.setPositiveButton(android.R.string.ok, null);
            builder.create().show();
            return false;
        }
        else{
            return true;
        }
    }

    /**
     * Returns false only when Play Services are unavailable, leaving the remembered activity
     * unchanged. Otherwise it returns true, whether the connection is already up, in progress or
     * just started.
     */
    public boolean connect(Activity activity){

        if(!checkGoogleService(activity)){
            return false;
        }
        else{
            this.activity = activity;
        }

        // Skips connect when a connection is under way or already established, so repeated calls
        // do not restart it.
        if(!apiClient.isConnecting() && !apiClient.isConnected()){
            apiClient.connect();
        }

        return true;
    }

    public void disconnect(){
        activity = null;

        if(apiClient.isConnected()){
            apiClient.disconnect();
        }
    }

    /**
     * Takes the result code of the resolution started with RC_ERROR_RESOLVE. It clears progress
     * so a later failure can start another resolution, and it reconnects only on RESULT_OK.
     */
    public void handleErrorRequest(int resultCode){
        progress = false;

        if(resultCode == Activity.RESULT_OK && !apiClient.isConnecting() && !apiClient.isConnected()){
            apiClient.connect();
        }
    }

    public boolean isConnected(){
        return apiClient.isConnected();
    }

    /**
     * The sign-in screen opens only when connect succeeds; its result arrives in the activity's
     * onActivityResult under requestCode.
     */
    public void login(Activity activity,int requestCode){

        if(connect(activity)){
            Intent intent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
            activity.startActivityForResult(intent,requestCode);
        }
    }

    /**
     * When the client is not connected, nothing is sent and the callback is never invoked.
     */
    public void logout(ResultCallback<Status> callback){
        if(apiClient.isConnected()){
            Auth.GoogleSignInApi.signOut(apiClient).setResultCallback(callback);
        }
    }

    public void onLoginActivityResult(Intent intent){
        // Decodes the intent returned by the sign-in screen. Success becomes a Google login in
        // LoginApi with the account id, ID token and email; failure becomes a LOGIN_FAIL message
        // to the SDK handler.
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
        Handler handler = sdk.getSdkCallback();
        if(result.isSuccess()){
            GoogleSignInAccount account = result.getSignInAccount();
            LoginApi.getInstance().successLogin(Defines.LOGIN_GOOGLE, account.getId(),
                    account.getIdToken(),account.getEmail(),handler);
        }
        else{
            HandlerManager.sendMessage(handler,ServerStatus.LOGIN_FAIL);
        }
    }

    public void onBindActivityResult(Intent intent){
        // Decodes the same kind of intent as a login, but success binds the account through
        // successBind and failure reports BIND_FAIL.
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
        Handler handler = sdk.getSdkCallback();

        if(result.isSuccess()){
            GoogleSignInAccount account = result.getSignInAccount();
            LoginApi.getInstance().successBind(Defines.LOGIN_GOOGLE,account.getId(),
                    account.getIdToken(),account.getEmail(),handler);
        }
        else{
            HandlerManager.sendMessage(handler,ServerStatus.BIND_FAIL);
        }
    }

    /**
     * If connect fails, the callback is never called.
     */
    public void silentLogin(Activity activity,ResultCallback<GoogleSignInResult> callback){

        if(connect(activity)){
            OptionalPendingResult<GoogleSignInResult> pendingResult =
                    Auth.GoogleSignInApi.silentSignIn(apiClient);

            // A cached result is delivered at once on the calling thread; otherwise the callback
            // runs when the silent sign-in completes.
            if(pendingResult.isDone()){
                callback.onResult(pendingResult.get());
            }
            else{
                pendingResult.setResultCallback(callback);
            }
        }
    }

    /**
     * As with logout, nothing happens and the callback is not invoked unless the client is
     * connected.
     */
    public void revokeAccess(ResultCallback<Status> callback){
        if(apiClient.isConnected()){
            Auth.GoogleSignInApi.revokeAccess(apiClient).setResultCallback(callback);
        }
    }
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        apiClient.connect();
    }

    @Override
    public void onConnectionSuspended(int i) {
    }
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e(TAG,"Google Connection Failed:" + connectionResult.getErrorMessage());

        // Failures that arrive while a resolution is open are only logged.
        if(!progress){
            if(connectionResult.hasResolution()){
                try{
                    // Set before starting the resolution so that a failure reported in the
                    // meantime does not start a second one; the result of the resolution goes to
                    // handleErrorRequest.
                    progress = true;
                    connectionResult.startResolutionForResult(activity,Defines.RC_ERROR_RESOLVE);

                } catch (IntentSender.SendIntentException e) {
                    // The resolution could not be started, so the flag is cleared and the
                    // connection is retried.
                    progress = false;
                    apiClient.connect();
                }
            }
            else{
                Log.e(TAG,"Error code " + connectionResult.getErrorCode());
                // Cancelling the dialog clears progress, as the result of its resolution does.
                Dialog dialog = GoogleApiAvailability.getInstance()
                        .getErrorDialog(activity,connectionResult.getErrorCode(),Defines.RC_ERROR_RESOLVE,new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                progress = false;
                            }
                        });
                // No dialog comes back for an error that the user cannot resolve.
                if(dialog != null){
                    progress = true;
                    dialog.show();
                }
            }
        }
    }
}
