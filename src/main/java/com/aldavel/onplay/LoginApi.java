/*
 * Keeps one sign-in state for the app and saves it in shared preferences. setupLogin loads the
 * stored guest id, or derives one from device identifiers, and the login, bind, logout and revoke
 * entry points pick guest handling, GoogleLoginApi or FacebookLoginApi by login type. Provider
 * callbacks built with this instance and the caller's Handler report back through successLogin,
 * successBind or successLogout. Each of those replaces loginInfo, writes the type and guest id,
 * and posts a ServerStatus code to the Handler. logout, revokeAccess and silentLogin choose the
 * provider from the stored type, and pref and uuid are set only in setupLogin, so it must run
 * before any of them.
 */
package com.aldavel.onplay;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.aldavel.onplay.Common.Defines;
import com.aldavel.onplay.Common.HandlerManager;
import com.aldavel.onplay.Common.ServerStatus;
import com.aldavel.onplay.FacebookApi.FacebookBindCallback;
import com.aldavel.onplay.FacebookApi.FacebookLoginApi;
import com.aldavel.onplay.FacebookApi.FacebookLoginCallback;
import com.aldavel.onplay.GoogleApi.GoogleLoginApi;
import com.aldavel.onplay.GoogleApi.GoogleLoginCallback;
import com.aldavel.onplay.GoogleApi.GoogleLogoutCallback;

import java.util.UUID;

public class LoginApi {
    private static String TAG = "LoginApi";
    /**
     * Created lazily by getInstance and handed back again by setupLogin for chaining.
     */
    private static LoginApi loginApi = null;
    /**
     * Set only by setupLogin and used for system services and preferences.
     */
    private Context context;

    private SharedPreferences pref;
    private LoginInfo loginInfo;
    /**
     * Guest id that register writes back on every success or logout, so an id derived at setup
     * persists from the first write onward.
     */
    private String uuid;

    /**
     * Packs three hashes into a UUID. The high 64 bits are the Android ID's hashCode,
     * sign-extended from int. The low 64 bits hold the device id hash in the upper half and the
     * SIM serial hash in the lower half. Prefixing with "" turns a null into the text "null"
     * instead of throwing.
     */
    private String GetDevicesUUID() {
        // Reading the device id and SIM serial needs READ_PHONE_STATE, which MainActivity requests
        // before the SDK is built.
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        final String tmDevice, tmSerial, androidId;

        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);

        // Example: a device hash of 1 and a serial hash of -1 give a low half of
        // 0x00000001FFFFFFFF. Without the 0xffffffffL mask, the negative serial hash would
        // sign-extend and overwrite the device bits.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));

        return deviceUuid.toString();
    }

    /**
     * Does not call setupLogin, so the instance has no preferences until that runs.
     */
    public static LoginApi getInstance() {
        if (loginApi == null) {
            loginApi = new LoginApi();
        }
        return loginApi;
    }

    private LoginApi() { }

    // Login types: 1 = Google, 2 = Facebook, 4 = Guest
    public void accountLogin(Activity activity, Handler handler, int loginType) {
        // Google sign-in only launches an activity with RC_GOOGLE_SIGN_IN, and its result comes
        // back through the activity result, not a callback here. An unmatched type does nothing
        // and posts no message.
        switch (loginType)
        {
            case Defines.LOGIN_GUEST:
                guestLogin(handler);
                break;
            case Defines.LOGIN_GOOGLE:
                GoogleLoginApi.getInstance().login(activity, Defines.RC_GOOGLE_SIGN_IN);
                break;
            case Defines.LOGIN_FACEBOOK:
                FacebookLoginCallback facebookLoginCallback = new FacebookLoginCallback(this, handler);
                FacebookLoginApi.getInstance().login(activity, facebookLoginCallback);
                break;
        }
    }

    /**
     * Same flow as accountLogin but with the bind request code and a bind callback. A guest type
     * is not handled and posts nothing.
     */
    public void bindLogin(Activity activity, Handler handler, int loginType) {
        switch (loginType)
        {
            case Defines.LOGIN_GOOGLE:
                GoogleLoginApi.getInstance().login(activity, Defines.RC_GOOGLE_BIND);
                break;
            case Defines.LOGIN_FACEBOOK:
                FacebookBindCallback facebookBindCallback = new FacebookBindCallback(this, handler);
                FacebookLoginApi.getInstance().login(activity, facebookBindCallback);
                break;
        }
    }

    /**
     * Null until one of the success methods has run.
     */
    public LoginInfo getLoginInfo() {
        return loginInfo;
    }

    /**
     * Succeeds at once, using the device-derived uuid as the id with empty token and email.
     */
    public void guestLogin(Handler handler) {
        successLogin(Defines.LOGIN_GUEST, uuid, "", "", handler);
    }

    /**
     * Google finishes asynchronously through GoogleLogoutCallback. Facebook logs out and reports
     * success right away. A stored LOGIN_NONE or any other value posts no message.
     */
    public void logout(Handler handler)
    {
        switch (pref.getInt(Defines.PREF_LOGIN_TYPE, Defines.LOGIN_NONE))
        {
            case Defines.LOGIN_GUEST:
                successLogout(handler);
                break;
            case Defines.LOGIN_GOOGLE:
                GoogleLogoutCallback googleLogoutCallback = new GoogleLogoutCallback(this, handler);
                GoogleLoginApi.getInstance().logout(googleLogoutCallback);
                break;
            case Defines.LOGIN_FACEBOOK:
                FacebookLoginApi.getInstance().logout();
                successLogout(handler);
                break;
        }
    }

    /**
     * Always stores the current uuid as the guest id, whatever the login type, so logging out of a
     * provider keeps the guest id. apply writes asynchronously.
     */
    public void register(LoginInfo loginInfo) {

        SharedPreferences.Editor editor = pref.edit();

        editor.putInt(Defines.PREF_LOGIN_TYPE, loginInfo.loginType);
        editor.putString(Defines.PREF_GUEST_ID, this.uuid);

        editor.apply();
    }

    /**
     * Identical to logout except that Google access is revoked instead of signed out.
     */
    public void revokeAccess(Handler handler)
    {
        switch (pref.getInt(Defines.PREF_LOGIN_TYPE, Defines.LOGIN_NONE))
        {
            case Defines.LOGIN_GUEST:
                successLogout(handler);
                break;
            case Defines.LOGIN_GOOGLE:
                GoogleLogoutCallback googleLogoutCallback = new GoogleLogoutCallback(this, handler);
                GoogleLoginApi.getInstance().revokeAccess(googleLogoutCallback);
                break;
            case Defines.LOGIN_FACEBOOK:
                FacebookLoginApi.getInstance().logout();
                successLogout(handler);
                break;
        }
    }

    public LoginApi setupLogin(Context context) {
        this.context = context;

        this.pref = this.context.getSharedPreferences(Defines.SDK_INFO, Context.MODE_PRIVATE);

        this.uuid = pref.getString(Defines.PREF_GUEST_ID, "");

        // An empty string means no stored guest id. The derived one is not saved until the next
        // register.
        if (this.uuid.equals(""))
        {
            this.uuid = GetDevicesUUID();
        }

        return loginApi;
    }

    /**
     * Unlike accountLogin, an unknown or LOGIN_NONE stored type posts LOGIN_FAIL, so a fresh
     * install or a logged-out user gets a failure.
     */
    public void silentLogin(Activity activity, Handler handler) {
        switch (pref.getInt(Defines.PREF_LOGIN_TYPE, Defines.LOGIN_NONE))
        {
            case Defines.LOGIN_GUEST:
                guestLogin(handler);
                break;
            case Defines.LOGIN_GOOGLE:
                GoogleLoginCallback googleLoginCallback = new GoogleLoginCallback(this, handler);
                GoogleLoginApi.getInstance().silentLogin(activity, googleLoginCallback);
                break;
            case Defines.LOGIN_FACEBOOK:
                FacebookLoginCallback facebookLoginCallback = new FacebookLoginCallback(this, handler);
                // A false result means Facebook cannot resume a session, so failure is posted
                // here. Otherwise the callback reports the outcome.
                if (!FacebookLoginApi.getInstance().silentLogin(activity, facebookLoginCallback)) {
                    HandlerManager.sendMessage(handler, ServerStatus.LOGIN_FAIL);
                }
                break;
            default:
                HandlerManager.sendMessage(handler, ServerStatus.LOGIN_FAIL);
                break;
        }
    }

    /**
     * Matches successLogin except for the status code. The bound provider becomes the stored login
     * type.
     */
    public void successBind(int loginType, String id, String token, String email, Handler handler) {

        LoginInfo loginInfo = new LoginInfo();
        loginInfo.loginType = loginType;
        loginInfo.id = id;
        loginInfo.token = token;
        loginInfo.email = email;

        this.loginInfo = loginInfo;

        register(loginInfo);

        HandlerManager.sendMessage(handler, ServerStatus.BIND_SUCCESS);
    }

    public void successLogin(int loginType, String id, String token, String email, Handler handler) {

        LoginInfo loginInfo = new LoginInfo();
        loginInfo.loginType = loginType;
        loginInfo.id = id;
        loginInfo.token = token;
        loginInfo.email = email;

        this.loginInfo = loginInfo;

        register(loginInfo);

        HandlerManager.sendMessage(handler, ServerStatus.LOGIN_SUCCESS);
    }

    /**
     * Clears the state with LOGIN_NONE and empty strings rather than nulls.
     */
    public void successLogout(Handler handler) {
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.loginType = Defines.LOGIN_NONE;
        loginInfo.id = "";
        loginInfo.token = "";
        loginInfo.email = "";

        this.loginInfo = loginInfo;

        register(loginInfo);

        HandlerManager.sendMessage(handler, ServerStatus.LOGOUT_SUCCESS);
    }
}
