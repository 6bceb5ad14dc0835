/*
 * Exercises the paid purchase path with a new RSA key pair for each test. PaidStore answers every
 * billing call with success and records consumed tokens, and paid builds a store result Intent
 * whose data is signed with the pair's private key. The first test follows MainActivity's payment
 * from buy intent to the line sent to Unity and the consumed token; the second calls IabHelper
 * directly to check which results count as a purchase.
 */
package com.aldavel.onplay;

import static com.aldavel.onplay.Host.idle;
import static com.aldavel.onplay.Host.unity;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;

import com.aldavel.onplay.BillApi.GoogleBillApi;
import com.aldavel.onplay.util.IabHelper;
import com.aldavel.onplay.util.IabResult;
import com.aldavel.onplay.util.Purchase;
import com.android.vending.billing.IInAppBillingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

/**
 * The paid path, which the unpaid store stand-in never takes: a test-only store that gives a buy
 * intent, and purchases signed with a key pair made here.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * Purchase data carrying the token that the first test expects to reach consumePurchase.
     */
    private static final String PURCHASE = "{\"productId\":\"gem_100\",\"purchaseToken\":\"token1\"}";

    private KeyPair keys;
    private PaidStore store = new PaidStore();
    private MainActivity activity;

    static class PaidStore extends IInAppBillingService.Stub {
        final List<String> owned = new ArrayList<>();
        final List<String> consumed = new ArrayList<>();

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return 0;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            // No RESPONSE_CODE is put in the bundle, and IabHelper reads a missing code as 0, so
            // this counts as a successful buy intent.
            Bundle bundle = new Bundle();
            bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent("buy"), PendingIntent.FLAG_IMMUTABLE));
            return bundle;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
            Bundle bundle = new Bundle();
            // Copies owned at call time, so a purchase added before a query is listed by it.
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(owned));
            return bundle;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            consumed.add(purchaseToken);
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
        activity = Host.launch(store);
    }

    private String publicKey() {
        // X.509 encoding in Base64 without line breaks, the form IabHelper decodes into an RSA
        // public key.
        return Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    /**
     * Signs exactly the given data with SHA1withRSA, the algorithm verifyPurchase checks, and
     * attaches the response code, so a valid signature can be paired with a failing code or the
     * data altered afterwards.
     */
    private Intent paid(String data, int response) throws Exception {
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        String signature = Base64.encodeToString(signer.sign(), Base64.DEFAULT);
        return new Intent().putExtra("RESPONSE_CODE", response).putExtra("INAPP_PURCHASE_DATA", data)
                .putExtra("INAPP_DATA_SIGNATURE", signature);
    }

    @Test
    public void signedPurchaseReachesUnityAndIsConsumed() throws Exception {
        // A guest login comes first: before any login, Google_Payment reports OnPayment(0), as
        // MainActivityTest shows.
        activity.AccountLogin(4);
        idle();
        // MainActivity's billing, rebuilt with a key that this test can sign for.
        Field billHandler = MainActivity.class.getDeclaredField("_BillHandler");
        billHandler.setAccessible(true);
        GoogleBillApi.getInstance().buildApi(activity, publicKey(), (Handler) billHandler.get(activity));
        idle();
        ShadowLog.clear();

        activity.Google_Payment("gem_100", "payload");
        // The buy screen was started through an intent sender under the payment's request code.
        assertEquals(10001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        // Filled before the result is delivered, so any getPurchases made while handling that
        // result lists this purchase.
        store.owned.add(PURCHASE);
        shadowOf(activity).callOnActivityResult(10001, Activity.RESULT_OK, paid(PURCHASE, 0));
        idle();
        assertEquals(asList("OnPayment(" + PURCHASE + ")"), unity());
        assertEquals(asList("token1"), store.consumed);
    }

    @Test
    public void purchaseFlowSucceedsOnlyWhenPaidAndSigned() throws Exception {
        final List<Purchase> results = new ArrayList<>();
        IabHelper helper = new IabHelper(activity, publicKey());
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
            }
        });
        // Lets the billing connection reach onServiceConnected, so the service is set before
        // launchPurchaseFlow uses it.
        idle();
        helper.launchPurchaseFlow(activity, "gem_100", 10001, new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase info) {
                // Checked inside every call: success and a non-null Purchase always come together.
                assertEquals(result.isSuccess(), info != null);
                results.add(info);
            }
        }, "payload");

        // A different request code is not this flow's result: it returns false and the listener is
        // not called.
        assertFalse(helper.handleActivityResult(9001, Activity.RESULT_OK, paid(PURCHASE, 0)));
        // Signed as gem_100 but carrying gem_999, so the signature no longer matches the data.
        Intent forged = paid(PURCHASE, 0).putExtra("INAPP_PURCHASE_DATA", PURCHASE.replace("gem_100", "gem_999"));
        // Response 1 fails on its code and the forged data fails verification; both are still this
        // flow's results, so each returns true.
        for (Intent failed : new Intent[] {paid(PURCHASE, 1), forged}) {
            assertTrue(helper.handleActivityResult(10001, Activity.RESULT_OK, failed));
        }
        assertTrue(helper.handleActivityResult(10001, Activity.RESULT_CANCELED, paid(PURCHASE, 0)));
        assertTrue(results.stream().allMatch(info -> info == null));

        helper.handleActivityResult(10001, Activity.RESULT_OK, paid(PURCHASE, 0));
        // Index 3 is the fourth listener call, the only valid result, and its Purchase holds the
        // exact signed JSON.
        assertEquals(PURCHASE, results.get(3).getOriginalJson());
    }
}
