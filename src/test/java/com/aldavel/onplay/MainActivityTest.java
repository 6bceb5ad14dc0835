/*
 * Drives MainActivity under Robolectric as the Unity side would, by calling its public methods and
 * reading back the lines it logs under the Unity tag. Each test starts from a launched activity
 * with both permissions granted, billing bound to UnpaidBillingService and no cached Google or
 * Facebook sign-in. Sign-in screens are answered with one Intent holding both accounts, and login
 * state is checked through the getters and the sdk_info preferences. Later tests cover billing
 * failure, analytics, push topics, package checks, device info and the screens MainActivity
 * starts.
 */
package com.aldavel.onplay;

import static com.aldavel.onplay.Host.idle;
import static com.aldavel.onplay.Host.unity;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldavel.onplay.FirebaseApi.FirebaseAnalyticsApi;
import com.aldavel.onplay.GoogleApi.GoogleLoginApi;
import com.android.vending.billing.UnpaidBillingService;
import com.facebook.AccessToken;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.ConnectionResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.security.MessageDigest;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The two lines Unity receives, in this order, whenever a login or silent login fails.
     */
    private static final List<String> FAILED = asList("OnLoginFail()", "ShowLoginPopup()");

    private MainActivity activity;

    @Before
    public void setUp() {
        // The sign-in stand-ins keep their accounts across tests, as a device keeps them.
        AccessToken.setCurrentAccessToken(null);
        Auth.GoogleSignInApi.signOut(null);
        // With this billing service a payment answers OnPayment(0), as
        // paymentIsZeroBeforeLoginAndWhenUnpaid checks.
        activity = Host.launch(new UnpaidBillingService());
    }

    /**
     * The sign-in screens' answer: the Google and the Facebook account in one Intent.
     */
    private static Intent account() {
        // Going by the values the tests assert, Google reads id, idToken and email and Facebook
        // reads user_id and token, so one Intent answers either screen.
        return new Intent().putExtra("id", "g1").putExtra("idToken", "gtoken").putExtra("email", "g1@mail")
                .putExtra("user_id", "f1").putExtra("token", "ftoken");
    }

    private void answer(int resultCode, Intent data) {
        // Removes the oldest pending started-for-result request, so each call answers one request,
        // then idles so posted callbacks run.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, resultCode, data);
        idle();
    }

    private void login(int loginType) {
        activity.AccountLogin(loginType);
        idle();
        // A guest login, type 4, starts no sign-in screen, so there is nothing to answer.
        if (loginType != 4) {
            answer(Activity.RESULT_OK, account());
        }
        // Clearing the log leaves later asserts with only the lines sent after the login.
        ShadowLog.clear();
    }

    private SharedPreferences prefs() {
        // The preferences file in which the asserts find login_type and guest_id.
        return activity.getSharedPreferences("sdk_info", Context.MODE_PRIVATE);
    }

    @Test
    public void startShowsTheBannerSubscribesTopicsAndListensToTheBattery() {
        // Exactly one Banner line is logged during launch, and both default topics are subscribed
        // in this order.
        assertEquals(1, Host.logs("Banner").size());
        assertEquals(asList("subscribe AllUser", "subscribe Test"), Host.logs("FirebaseMessaging"));

        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 42));
        idle();
        // The check uses contains rather than equals, because the launch has already sent
        // CheckMemoryHack().
        assertTrue(unity().contains("CheckBattery(42)"));
    }

    @Test
    public void startWithADeniedPermissionQuits() {
        // setUp granted both permissions; denying one before a second launch makes that activity
        // quit.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity denied = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(denied.getString(R.string.quit_toast), ShadowToast.getTextOfLatestToast());
        // The quit toast shows at once, but the finish waits, here for 100 ms of main-looper time.
        assertFalse(denied.isFinishing());
        shadowOf(denied.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(denied.isFinishing());
    }

    @Test
    public void resumeAsksForTheMemoryHackCheck() {
        // The log is not cleared after setUp, so this is exactly what launching sent.
        assertEquals(asList("CheckMemoryHack()"), unity());
    }

    @Test
    public void guestLoginSavesTheDeviceIdAcrossRestarts() {
        activity.AccountLogin(4);
        idle();
        assertTrue(unity().contains("OnLogin()"));
        String guestId = activity.GetUserID();
        assertEquals(4, prefs().getInt("login_type", 0));
        assertEquals(guestId, prefs().getString("guest_id", ""));
        assertTrue(activity.IsGuest());

        // Another device id after a restart: the saved guest id is kept.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("another");
        // Preferences survive the relaunch within one test, so the second guest login reuses the
        // saved id.
        activity = Host.launch(new UnpaidBillingService());
        login(4);
        assertEquals(guestId, activity.GetUserID());
    }

    @Test
    public void guestIdsOfTwoDevicesWithTheSameSimDiffer() {
        TelephonyManager telephony = activity.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimSerialNumber("89014103211118510720");
        String[] guestIds = new String[2];
        for (int i = 0; i < 2; i++) {
            shadowOf(telephony).setDeviceId("device" + i);
            // Clearing the preferences forces each launch to make a new guest id; only the device
            // id differs between the rounds.
            prefs().edit().clear().commit();
            activity = Host.launch(new UnpaidBillingService());
            login(4);
            guestIds[i] = activity.GetUserID();
        }
        assertNotEquals(guestIds[0], guestIds[1]);
    }

    @Test
    public void googleLoginTakesTheSignInScreensAccount() {
        activity.AccountLogin(1);
        // Peeking leaves the request queued for answer to take.
        assertEquals(9001, shadowOf(activity).peekNextStartedActivityForResult().requestCode);
        answer(Activity.RESULT_OK, account());
        assertTrue(unity().contains("OnLogin()"));
        assertEquals(asList("g1", "gtoken", "g1@mail", "1", "false"), asList(activity.GetUserID(),
                activity.GetToken(), activity.GetEmail(), "" + activity.GetLoginType(), "" + activity.IsGuest()));

        ShadowLog.clear();
        activity.AccountLogin(1);
        answer(Activity.RESULT_CANCELED, null);
        // A cancelled Google screen with null data gives the failure pair and nothing else.
        assertEquals(FAILED, unity());

        // A connection failure with no resolution shows the error dialog; once it is cancelled,
        // the next failure shows another.
        for (int i = 0; i < 2; i++) {
            GoogleLoginApi.getInstance().onConnectionFailed(new ConnectionResult(2));
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().cancel();
            idle();
        }
    }

    @Test
    public void facebookLoginTakesTheCurrentToken() {
        activity.AccountLogin(2);
        assertEquals(64206, shadowOf(activity).peekNextStartedActivityForResult().requestCode);
        answer(Activity.RESULT_OK, account());
        assertTrue(unity().contains("OnLogin()"));
        assertEquals(asList("f1", "ftoken", "2"),
                asList(activity.GetUserID(), activity.GetToken(), "" + activity.GetLoginType()));

        // Both a cancel and RESULT_FIRST_USER, with null data, count as a failed Facebook login.
        for (int resultCode : new int[] {Activity.RESULT_CANCELED, Activity.RESULT_FIRST_USER}) {
            ShadowLog.clear();
            activity.AccountLogin(2);
            answer(resultCode, null);
            assertEquals(FAILED, unity());
        }
    }

    @Test
    public void bindReportsOnBindAndAFailedBindOnlyHidesTheDialog() {
        for (int loginType : new int[] {1, 2}) {
            ShadowLog.clear();
            activity.BindLogin(loginType);
            // Google binds with 9002 rather than the sign-in's 9001, while Facebook uses 64206 for
            // both.
            assertEquals(loginType == 1 ? 9002 : 64206, shadowOf(activity).peekNextStartedActivityForResult().requestCode);
            answer(Activity.RESULT_OK, account());
            assertEquals(asList("OnBind()"), unity());
        }

        ShadowLog.clear();
        activity.BindLogin(1);
        // The progress dialog is up while the bind waits for its result.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        answer(Activity.RESULT_CANCELED, null);
        // A failed bind sends Unity nothing, unlike a failed login.
        assertEquals(Collections.emptyList(), unity());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void otherActivityResultsGoByRequestCode() {
        GoogleLoginApi.getInstance().disconnect();
        // 1234 is none of the request codes SdkApi handles, so it is ignored and Google stays
        // disconnected.
        shadowOf(activity).callOnActivityResult(1234, Activity.RESULT_OK, null);
        assertFalse(GoogleLoginApi.getInstance().isConnected());
        // The error resolution's result reconnects Google.
        shadowOf(activity).callOnActivityResult(6, Activity.RESULT_OK, null);
        assertTrue(GoogleLoginApi.getInstance().isConnected());
        idle();
        // Reconnecting sends nothing to Unity; only the launch's CheckMemoryHack() is logged.
        assertEquals(asList("CheckMemoryHack()"), unity());
    }

    @Test
    public void silentLoginResumesTheSavedLoginAndLogoutEndsIt() {
        for (int loginType : new int[] {4, 1, 2}) {
            login(loginType);
            // login has already cleared the log, so only the silent login's lines are checked.
            activity.SilentLogin();
            idle();
            if (loginType == 2) {
                // A cached Facebook token starts the login flow again.
                answer(Activity.RESULT_OK, account());
            }
            assertEquals(asList("OnLogin()"), unity());

            ShadowLog.clear();
            activity.Logout();
            idle();
            // Logout writes login_type 0; the -1 default shows that the key is present.
            assertEquals(0, prefs().getInt("login_type", -1));
            activity.SilentLogin();
            idle();
            // After logout the silent login finds no saved login and fails.
            assertEquals(asList("OnLogout()", "OnLoginFail()", "ShowLoginPopup()"), unity());
        }
    }

    @Test
    public void silentLoginWithoutACachedSignInFails() {
        for (int loginType : new int[] {0, 1, 2}) {
            ShadowLog.clear();
            // No sign-in is cached after setUp, so none of these saved types can be resumed.
            prefs().edit().putInt("login_type", loginType).commit();
            activity.SilentLogin();
            idle();
            assertEquals(FAILED, unity());
        }
        // Nothing to sign out of or revoke: no answer.
        prefs().edit().putInt("login_type", 0).commit();
        activity.Logout();
        activity.RevokeAccess();
        idle();
        // The log still holds the last round's failure pair: logout and revoke with login_type 0
        // add nothing.
        assertEquals(FAILED, unity());
    }

    @Test
    public void revokeAccessLogsOutAndForgetsTheGoogleAccount() {
        for (int loginType : new int[] {4, 1, 2}) {
            login(loginType);
            activity.RevokeAccess();
            idle();
            // Revoking ends every login type with OnLogout() and resets login_type to 0.
            assertEquals(asList("OnLogout()"), unity());
            assertEquals(0, prefs().getInt("login_type", -1));
        }
        prefs().edit().putInt("login_type", 1).commit();
        activity.SilentLogin();
        idle();
        // The log was not cleared after the last revoke, so OnLogout() comes before the failure
        // pair; a saved type 1 no longer signs in silently once access was revoked.
        assertEquals(asList("OnLogout()", "OnLoginFail()", "ShowLoginPopup()"), unity());
    }

    @Test
    public void paymentIsZeroBeforeLoginAndWhenUnpaid() {
        activity.Google_Payment("gem_100", "payload");
        // Before any login the answer arrives without idling; contains is used because the
        // launch's line is also logged.
        assertTrue(unity().contains("OnPayment(0)"));
        login(4);
        activity.Google_Payment("gem_100", "payload");
        idle();
        // login cleared the log, so exactly one OnPayment(0) came from the unpaid store.
        assertEquals(asList("OnPayment(0)"), unity());
    }

    @Test
    public void billingSetupFailureReportsPaymentZero() {
        // Refusing the billing bind makes setup fail during the guest login, reported after
        // OnLogin() as OnPayment(0).
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(Host.BILLING.getAction());
        activity.AccountLogin(4);
        idle();
        assertEquals(asList("CheckMemoryHack()", "OnLogin()", "OnPayment(0)"), unity());
    }

    @Test
    public void analyticsLogsEachEventOnceBuilt() {
        new FirebaseAnalyticsApi().SendAnalytics(0, 4, "");
        // An instance that was never built logs nothing.
        assertEquals(Collections.emptyList(), Host.logs("FirebaseAnalytics"));

        activity.SendAnalytics(1, 0, "");
        for (int event = 0; event < 8; event++) {
            activity.SendAnalytics(event, 4, "knight");
        }
        // Ten calls give eight lines: each call of event 1 with value 0 logs nothing, while events
        // 0 to 7 with value 4 log one line each.
        activity.SendAnalytics(1, 0, "");
        assertEquals(asList("login Bundle[{login_kind=login_guest}]",
                "logout Bundle[{play_time=0h : 0m : 0s}]",
                "hero_create Bundle[{class_name=knight, char_count=4}]",
                "hero_delete Bundle[{level=4}]",
                "level_up Bundle[{level=4}]",
                "buy_item Bundle[{item_name=knight, cost_count=4}]",
                "tutorial_begin Bundle[{}]",
                "tutorial_complete Bundle[{}]"), Host.logs("FirebaseAnalytics"));
    }

    @Test
    public void pushTopicsAndToken() {
        ShadowLog.clear();
        activity.SetPushTopic("Event");
        activity.RemovePushTopic("Event");
        assertEquals(asList("subscribe Event", "unsubscribe Event"), Host.logs("FirebaseMessaging"));
        assertEquals(activity.GetPushToken(), activity.GetPushToken());
        // The manifest declares a service in the app's own package for the instance-id event.
        assertFalse(activity.getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(activity.getPackageName()), 0).isEmpty());
    }

    @Test
    public void memoryHackFindsTheFirstInstalledPackage() {
        activity.SetMemoryHack("com.cheat.one/com.cheat.two/com.cheat.three");
        // The names are separated by '/'; with none of them installed the result is null.
        assertNull(activity.CheckMemoryHack());
        for (String name : new String[] {"com.cheat.three", "com.cheat.two"}) {
            PackageInfo cheat = new PackageInfo();
            cheat.packageName = name;
            shadowOf(activity.getPackageManager()).installPackage(cheat);
        }
        // Both three and two are installed, yet two is returned: the order of the list decides,
        // not the install order.
        assertEquals("com.cheat.two", activity.CheckMemoryHack());
    }

    @Test
    public void signatureHashesThePickedCertificateCheckSumTimes() throws Exception {
        Signature[] signatures = {new Signature("0a"), new Signature("0b"), new Signature("0c")};
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .signatures = signatures;
        // 27 gives 8 rounds over signature 8 % 3.
        byte[] digest = signatures[2].toByteArray();
        for (int round = 0; round < 8; round++) {
            digest = MessageDigest.getInstance("SHA1").digest(digest);
        }
        activity.SetCheckSum("27");
        // GetSignature must equal the DEFAULT Base64 text of the digest, which ends in a line
        // break.
        assertEquals(Base64.encodeToString(digest, Base64.DEFAULT), activity.GetSignature());
    }

    @Test
    public void deviceInfo() {
        shadowOf(activity.getSystemService(TelephonyManager.class)).setNetworkCountryIso("kr");
        // The country comes from the telephony network ISO set above.
        assertEquals(asList("kr", "com.aldavel.onplay", "1.0"),
                asList(activity.GetCountryIso(), activity.GetPackageName(), activity.GetVersionName()));
    }

    @Test
    public void screensAndLinks() {
        activity.ShowNoticeDialog();
        assertEquals(NoticeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        // NoticeActivity's LinearLayout is the only child of the content view; its children are
        // the text and then the button.
        ViewGroup screen = (ViewGroup) ((ViewGroup) notice.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(notice.getString(R.string.notice), ((TextView) screen.getChildAt(0)).getText().toString());
        screen.getChildAt(1).performClick();
        assertTrue(notice.isFinishing());

        activity.CallCustomerService();
        // Customer service starts an activity whose data is the support address.
        assertEquals("https://support.example/", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.UpdateGame();
        assertEquals("https://play.google.com/store/apps/details?id=com.aldavel.onplay",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // UpdateGame also finishes MainActivity after opening the app's store page.
        assertTrue(activity.isFinishing());
    }
}
