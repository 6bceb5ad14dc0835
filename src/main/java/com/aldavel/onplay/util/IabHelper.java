/*
 * Binds the Play billing service, tells a listener whether it supports in-app purchases, then runs
 * a purchase through the store's buy screen. startSetup must have connected before
 * launchPurchaseFlow, which calls the bound service directly. launchPurchaseFlow records the
 * request code and listener that handleActivityResult later matches and answers. Only a result
 * with RESULT_OK, response 0 and purchase data whose SHA1withRSA signature verifies against the
 * Base64 key given at construction becomes a Purchase; every other outcome reaches the listener as
 * a failed IabResult with no Purchase. dispose unbinds the service.
 */
package com.aldavel.onplay.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Drives the Play billing service (API version 3, "inapp") for setup and the purchase flow. A
 * purchase counts only when its data verifies against the app's public key.
 */
public class IabHelper {

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    // Any failure that the store did not answer with a code of its own.
    private static final int RESULT_ERROR = -1;

    /**
     * The context supplies the package name and does the binding and unbinding; the public key
     * stays Base64 text and is decoded again on every verification.
     */
    private Context context;
    private String signatureBase64;
    private IInAppBillingService service;
    private ServiceConnection serviceConn;

    /**
     * Set only once a buy intent has been obtained, so a launch that fails before that leaves the
     * previous flow's code and listener in place.
     */
    private int requestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
        this.context = context;
        this.signatureBase64 = base64PublicKey;
    }

    /**
     * Binds the billing service and asks whether in-app billing is supported. No service, or
     * any answer but 0, is a failure.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        serviceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                // Starts as the generic failure, so a null interface or a RemoteException is
                // reported as -1 rather than as a success.
                int response = RESULT_ERROR;
                try {
                    if (service != null) {
                        response = service.isBillingSupported(3, context.getPackageName(), "inapp");
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // Runs from the connection callback, on the main thread, and only after
                // bindService succeeded and the service connected.
                listener.onIabSetupFinished(new IabResult(response));
            }
        };

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // When the bind is refused the connection callback never fires, so the failure is reported
        // here, synchronously, before startSetup returns.
        if (!context.bindService(serviceIntent, serviceConn, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(RESULT_ERROR));
        }
    }

    /**
     * Starts the store's buy screen for requestCode. Its result must be passed to
     * handleActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        try {
            Bundle buyIntentBundle = service.getBuyIntent(3, context.getPackageName(), sku, "inapp", extraData);
            // getInt returns 0 when RESPONSE_CODE is absent, so a bundle without that key is
            // treated as a successful buy intent.
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response != 0) {
                listener.onIabPurchaseFinished(new IabResult(response), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            this.requestCode = requestCode;
            this.purchaseListener = listener;
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            listener.onIabPurchaseFinished(new IabResult(RESULT_ERROR), null);
        }
    }

    /**
     * Returns false when the result is not the purchase flow's. Otherwise the listener hears a
     * success only for RESULT_OK, RESPONSE_CODE 0 and purchase data whose signature verifies.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode) {
            return false;
        }

        // A null Intent leaves both strings null and the response at -1; an Intent without
        // RESPONSE_CODE reads as 0.
        String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data == null ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");
        int response = data == null ? RESULT_ERROR : data.getIntExtra("RESPONSE_CODE", 0);

        if (resultCode == Activity.RESULT_OK && response == 0 && verifyPurchase(purchaseData, signature)) {
            purchaseListener.onIabPurchaseFinished(new IabResult(0), new Purchase(purchaseData));
        } else {
            // A failure keeps the store's own code when it is nonzero; otherwise, for example a
            // cancelled flow with response 0 or a signature that does not verify, it is reported
            // as -1.
            purchaseListener.onIabPurchaseFinished(new IabResult(response != 0 ? response : RESULT_ERROR), null);
        }
        return true;
    }

    public void dispose() {
        if (serviceConn != null) {
            context.unbindService(serviceConn);
        }
        // Cleared even when nothing was bound, so a second dispose does not unbind again.
        serviceConn = null;
        service = null;
    }

    private boolean verifyPurchase(String signedData, String signature) {
        if (signedData == null || signature == null) {
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(signatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // Verification covers the UTF-8 bytes of the exact purchase string, so changing any
            // character of it, such as the product id, fails the check.
            sig.update(signedData.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }
}
