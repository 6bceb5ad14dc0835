/*
 * Unity-hosted activity that bridges game calls to native login, billing, push and device queries.
 * It reports results back with UnitySendMessage to the AndroidHelper and LoginManager objects.
 * onCreate requests phone-state and storage permissions, and only a grant lets _InitSdk build the
 * SDK, the progress dialog and the battery receiver, so methods that use _SdkApi or _Progress
 * depend on that grant. Login, bind, logout and revoke post ServerStatus codes to _SdkHandler or
 * _SilentHandler, which hide the dialog and forward the outcome. A login success builds the
 * billing API, whose results arrive on _BillHandler.
 */
package com.aldavel.onplay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.aldavel.onplay.BillApi.GoogleBillApi;
import com.aldavel.onplay.Common.Defines;
import com.aldavel.onplay.Common.SdkConfig;
import com.aldavel.onplay.Common.ServerStatus;
import com.aldavel.onplay.Common.SimpleProgress;
import com.aldavel.onplay.FirebaseApi.FirebaseAnalyticsApi;
import com.aldavel.onplay.util.Purchase;
import com.unity3d.player.UnityPlayer;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import unnamed.banner_2;

public class MainActivity extends UnityPlayerActivity implements
    GoogleApiClient.OnConnectionFailedListener {
    private String TAG = "MainActivity";
    /**
     * Passed into SdkConfig when the SDK is built.
     */
    private FirebaseAnalytics _Analytics;
    private SdkApi _SdkApi = null;
    private SimpleProgress _Progress;
    private BroadcastReceiver _BatteryBroadcastReceiver;
    private GoogleBillApi _BillingApi = null;

    //AntiHack
    private int _CheckSum;
    /**
     * Filled by SetMemoryHack, and null until then, so CheckMemoryHack needs it called first.
     */
    private String[] pHackList;

    /**
     * Runs on the main looper and hides the dialog for every message, even codes it ignores.
     */
    private Handler _SdkHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            _Progress.hideProgressDialog();

            switch (message.what) {
                case ServerStatus.LOGIN_SUCCESS:
                    _OnLogin();
                    break;
                case ServerStatus.LOGOUT_SUCCESS:
                    UnityPlayer.UnitySendMessage("(singleton) AndroidHelper", "OnLogout", "");
                    break;
                // A failure both notifies AndroidHelper and asks LoginManager to show the login
                // popup.
                case ServerStatus.LOGIN_FAIL:
                    UnityPlayer.UnitySendMessage("(singleton) AndroidHelper", "OnLoginFail", "");
                    UnityPlayer.UnitySendMessage("(singleton) LoginManager", "ShowLoginPopup", "");
                    break;
                case ServerStatus.BIND_SUCCESS:
                    UnityPlayer.UnitySendMessage("(singleton) AndroidHelper", "OnBind", "");
                    break;
            }
        }
    };

    /**
     * Used only by SilentLogin, and ignores logout and bind codes.
     */
    private Handler _SilentHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            _Progress.hideProgressDialog();

            switch (message.what) {
                case ServerStatus.LOGIN_SUCCESS:
                    _OnLogin();
                    break;
                case ServerStatus.LOGIN_FAIL:
                    UnityPlayer.UnitySendMessage("(singleton) AndroidHelper", "OnLoginFail", "");
                    UnityPlayer.UnitySendMessage("(singleton) LoginManager", "ShowLoginPopup", "");
                    break;
            }
        }
    };

    /**
     * Setup failure and purchase failure both send "0". Success sends the purchase's original
     * JSON.
     */
    private Handler _BillHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            _Progress.hideProgressDialog();

            switch (message.what) {
                case ServerStatus.BILLING_SETUP_FAIL:
                case ServerStatus.BILLING_FAIL:
                    UnityPlayer.UnitySendMessage("(singleton) AndroidHelper", "OnPayment", "0");
                    break;
                case ServerStatus.BILLING_SUCCESS:
                    // On BILLING_SUCCESS the message object is expected to be a Purchase.
                    Purchase purchase = (Purchase) message.obj;
                    UnityPlayer.UnitySendMessage("(singleton) AndroidHelper", "OnPayment", purchase.getOriginalJson());
                    break;
                // Only marks billing as ready, which Google_Payment checks before buying.
                case ServerStatus.BILLING_SETUP_SUCCESS:
                    _BillingApi.setBillingSetup(true);
                    break;
            }
        }
    };

    /**
     * Zero finishes immediately, and any other value is a delay in milliseconds. The
     * permission-denial path passes 100.
     */
    private void _GameQuit(int delayTime) {

        if (delayTime == 0) {
            finish();
        } else {
            // A no-argument Handler binds to the calling thread's looper, so this needs to run on
            // a looper thread.
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    finish();
                }
            }.sendEmptyMessageDelayed(0, delayTime);
        }
    }

    /**
     * The null check makes repeat calls do nothing.
     */
    private void _InitSdk() {
        if (_SdkApi == null) {
            SdkConfig sdkConfig = new SdkConfig();
            sdkConfig.setGoogleClientID(getString(R.string.google_client_id));
            sdkConfig.setFirebaseAnalytics(_Analytics);

            _Progress = new SimpleProgress(this);
            _SdkApi = SdkApi.getInstance().buildApi(this, sdkConfig);
            _SdkApi.setHandler(_SdkHandler);
            initBroadcastReceiver();
            // Battery-changed is a sticky broadcast, so registering delivers the current level at
            // once.
            registerReceiver(_BatteryBroadcastReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
    }

    /**
     * A NameNotFoundException means the package is not installed, and the method returns null.
     */
    private String _InstalledPackage(String targetPackageName) {
        ApplicationInfo pack = null;

        try {
            pack = getPackageManager().getApplicationInfo(targetPackageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            pack = null;
        }
        return pack != null ? targetPackageName : null;
    }

    /**
     * Builds the billing API again on every login success, wired to _BillHandler.
     */
    private void _OnLogin() {
        UnityPlayer.UnitySendMessage("(singleton) AndroidHelper", "OnLogin", "");
        _BillingApi = GoogleBillApi.getInstance().buildApi(MainActivity.this, getString(R.string.publickey), _BillHandler);
    }

    /**
     * Posted to the UI thread because game calls may arrive on another thread. Callers then run
     * the login call on their own thread.
     */
    private void _ShowProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _Progress.showProgressDialog();
            }
        });
    }

    public void AccountLogin(int loginType) {
        _ShowProgressDialog();
        _SdkApi.accountLogin(this, _SdkHandler, loginType);
    }

    public void BindLogin(int loginType) {
        _ShowProgressDialog();
        _SdkApi.bindLogin(this, _SdkHandler, loginType);
    }

    public void CallCustomerService() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri
                .parse("https://support.example/")));
    }

    /**
     * Returns the first installed name in list order, or null. Example: for the list "a/b" with
     * only b installed, it returns "b".
     */
    public String CheckMemoryHack() {
        String pkg = null;

        for (int i = 0, nLength = pHackList.length; i < nLength; i++) {
            pkg = _InstalledPackage(pHackList[i]);
            if (pkg != null) {
                return pkg;
            }
        }
        return pkg;
    }

    public String GetCountryIso() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        Log.d(TAG, "tm.getNetworkCountryIso() : " + tm.getNetworkCountryIso());
        // getNetworkCountryIso is queried twice, once for the log and once for the result.
        return tm.getNetworkCountryIso();
    }

    public String GetEmail() {
        return _SdkApi.getEmail();
    }

    public int GetLoginType() {
        return _SdkApi.getLoginType();
    }

    public String GetPackageName() {
        return getPackageName();
    }

    /**
     * FirebaseInstanceId returns null until a token has been generated.
     */
    public String GetPushToken() {
        return FirebaseInstanceId.getInstance().getToken();
    }

    //AntiHack
    public String GetSignature() {
        PackageManager pm = getPackageManager();
        String packageName = getPackageName();
        int flags = PackageManager.GET_SIGNATURES;
        PackageInfo packageInfo = null;

        // For a non-negative checksum this gives 1 to 10. Example: 27 gives 8, so signature index
        // 8 % count is used and SHA-1 runs 8 times.
        int nCheck = _CheckSum % 10 + 1;
        String sig = null;

        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            packageInfo = pm.getPackageInfo(packageName, flags);
            Signature[] signatures = packageInfo.signatures;
            byte[] digest = signatures[nCheck % signatures.length].toByteArray();

            String enCodingMsg = null;

            // The first round hashes the raw certificate bytes, and each later round hashes the
            // previous digest.
            for (int nCnt = 0; nCnt < nCheck; nCnt++) {
                md.update(digest);
                digest = md.digest();
            }

            // Flag 0 is Base64.DEFAULT, so the 20-byte digest becomes 28 characters plus a
            // trailing newline.
            enCodingMsg = Base64.encodeToString(digest, 0);
            sig = enCodingMsg;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Null when the package info or the SHA1 algorithm is unavailable.
        return sig;
    }

    public String GetToken() {
        return _SdkApi.getToken();
    }

    public String GetUserID() {
        return _SdkApi.getUserId();
    }

    /**
     * Returns an empty string if the package lookup fails.
     */
    public String GetVersionName() {
        String versionName = "";
        try {
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException nameNotFound) {
        }
        return versionName;
    }

    public void Google_Payment(String productName, String developerPayload) {
        // Reports "0" at once when no login has built billing yet or setup has not succeeded.
        // Otherwise the result arrives through _BillHandler.
        if (_BillingApi == null || _BillingApi.isBillingSetup() == false) {
            UnityPlayer.UnitySendMessage("(singleton) AndroidHelper", "OnPayment", "0");
        } else {
            _BillingApi.purchaseItem(productName, developerPayload);
        }
    }

    public boolean IsGuest() {
        return _SdkApi.getLoginType() == Defines.LOGIN_GUEST;
    }

    public void Logout() {
        _SdkApi.logout(_SdkHandler);
    }

    public void RemovePushTopic(String topic) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
    }

    public void RevokeAccess() {
        Log.d(TAG, "revokeAccess");
        _SdkApi.revokeAccess(_SdkHandler);
    }

    public void SendAnalytics(int type, int pos, String name) {
        FirebaseAnalyticsApi.getInstance().SendAnalytics(type, pos, name);
    }

    public void SetCheckSum(String CheckSum) {
        // Integer.parseInt throws NumberFormatException for non-numeric text.
        _CheckSum = Integer.parseInt(CheckSum);
    }

    public void SetMemoryHack(String strHack) {
        // Splitting on "/" gives one package name per element. An empty string yields a single
        // empty element.
        pHackList = strHack.split("/");
    }

    public void SetPushTopic(String topic) {
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }

    public void ShowNoticeDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(MainActivity.this, NoticeActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Unlike AccountLogin, the whole call runs on the UI thread and reports to _SilentHandler.
     */
    public void SilentLogin() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _Progress.showProgressDialog();
                _SdkApi.silentLogin(MainActivity.this, _SilentHandler);
            }
        });
    }

    /**
     * Opens the store page and then finishes this activity without delay.
     */
    public void UpdateGame() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri
                .parse("https://play.google.com/store/apps/details?id=com.aldavel.onplay")));

        _GameQuit(0);
    }

    // 발생된 배터리 정보 BroadcastReceive
    boolean initBroadcastReceiver() {
        _BatteryBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public IBinder peekService(Context myContext, Intent service) {
                return super.peekService(myContext, service);
            }

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                    // Sends the raw EXTRA_LEVEL value, defaulting to 0, without dividing by
                    // EXTRA_SCALE.
                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                    UnityPlayer.UnitySendMessage("(singleton) AndroidHelper", "CheckBattery", Integer.toString(level));
                }
            }
        };
        // Always returns true once the receiver object is created.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Purchase results go to billing first, and super sees them only if billing does not
        // consume them. All other results go to super and then to the SDK's login handling, after
        // which the dialog is hidden.
        if (requestCode == Defines.RC_GOOGLE_PURCHASE) {
            if (!GoogleBillApi.getInstance().onActivityResult(requestCode, resultCode, data))
                super.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
            _SdkApi.onLoginActivityResult(requestCode, resultCode, data);
            _Progress.hideProgressDialog();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        banner_2.showBanner(MainActivity.this);

        super.onCreate(savedInstanceState);

        // Obtain the FirebaseAnalytics instance.
        _Analytics = FirebaseAnalytics.getInstance(this);

        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                _InitSdk();
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                Toast.makeText(MainActivity.this, getString(R.string.quit_toast), Toast.LENGTH_SHORT).show();
                _GameQuit(100);
            }
        };

        // The check completes asynchronously, so _SdkApi stays null until the listener reports a
        // grant.
        new TedPermission(this)
                .setPermissionListener(permissionlistener)
                .setDeniedMessage(getString(R.string.permission))
                .setPermissions(android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .check();

        //기본 Topic
        SetPushTopic("AllUser");
        // These topic subscriptions are repeated on every creation of the activity.
        SetPushTopic("Test");

        FirebaseInstanceId.getInstance().getToken();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The SDK is only set up once permissions are granted
        if (_Progress != null) {
            _Progress.onDestroy();
        }
        // Set only by _InitSdk, so it is null if permissions were never granted.
        if (_BatteryBroadcastReceiver != null) {
            unregisterReceiver(_BatteryBroadcastReceiver);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On each resume, asks the game-side AndroidHelper to run its CheckMemoryHack handler.
        UnityPlayer.UnitySendMessage("(singleton) AndroidHelper", "CheckMemoryHack", "");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

}
