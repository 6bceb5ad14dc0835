package com.aldavel.onplay;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;

import com.android.vending.billing.UnpaidBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

/**
 * The start, run by hand with `mvn -q test -Dtest=UnityHostExample`: Android launches MainActivity
 * and this does Unity's part, calling its public methods as Unity does. It prints what each call
 * returned, then what the Unity, Firebase, banner and billing stand-ins logged, in order.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    private static final List<String> TAGS =
            Arrays.asList("Unity", "FirebaseAnalytics", "FirebaseMessaging", "Banner", "Billing");

    private static void print(String call, Object value) {
        System.out.println(call + " -> " + value);
    }

    @Test
    public void run() {
        // Robolectric's shadow package manager lets the test set the package's signatures
        // directly, so GetSignature has a certificate to read rather than none.
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(packageName).signatures = new Signature[] {new Signature("0a1b2c3d")};
        MainActivity main = Host.launch(new UnpaidBillingService());

        main.AccountLogin(4);
        Host.idle();
        print("GetUserID()", main.GetUserID());
        print("IsGuest()", main.IsGuest());
        print("GetLoginType()", main.GetLoginType());
        main.SendAnalytics(0, 4, "");
        main.SendAnalytics(5, 100, "gem_100");
        main.SetPushTopic("Event");
        print("GetPushToken()", main.GetPushToken());
        main.Google_Payment("gem_100", "payload");
        Host.idle();
        main.SetMemoryHack("com.cheat.one/com.cheat.two");
        print("CheckMemoryHack()", main.CheckMemoryHack());
        main.SetCheckSum("27");
        print("GetSignature()", main.GetSignature().trim());
        print("GetVersionName()", main.GetVersionName());
        print("GetPackageName()", main.GetPackageName());
        main.Logout();
        Host.idle();
        main.SilentLogin();
        Host.idle();

        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (TAGS.contains(item.tag)) {
                System.out.println(item.tag + ": " + item.msg);
            }
        }
    }
}
