/*
 * Prepares the Robolectric environment that each test's MainActivity starts in, and reads back
 * what it logged. launch grants the two permissions and routes the billing bind to the given
 * binder before creating the activity. idle runs queued main-looper work, and unity and logs read
 * the captured log by tag.
 */
package com.aldavel.onplay;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Android's part around MainActivity: the user's answer to the permission dialog, the store's
 * billing service, and what the stand-ins logged.
 */
class Host {
    /**
     * The same action and package IabHelper binds, so bindService for it connects to the binder
     * passed to launch.
     */
    static final Intent BILLING = new Intent("com.android.vending.billing.InAppBillingService.BIND")
            .setPackage("com.android.vending");

    static MainActivity launch(IBinder billing) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(BILLING,
                new ComponentName("com.android.vending", "Billing"), billing);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * What Unity received, as method(text); ShowLoginPopup is the one sent to LoginManager.
     */
    static List<String> unity() {
        List<String> sent = new ArrayList<>();
        for (String line : logs("Unity")) {
            // Drops everything up to and including the first colon and space, leaving
            // method(text).
            sent.add(line.substring(line.indexOf(": ") + 2));
        }
        return sent;
    }

    static List<String> logs(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }
}
