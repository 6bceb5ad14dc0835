// Stand-in for the store's billing service binder. It answers unpaid: billing is supported, a buy
// gives no BUY_INTENT (1, user cancelled), nothing is owned, and a consume finds nothing (8).
package com.android.vending.billing;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

public class UnpaidBillingService extends IInAppBillingService.Stub {
    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return 0;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Log.i("Billing", "getBuyIntent " + sku + ": no BUY_INTENT, RESPONSE_CODE 1");
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 1);
        return bundle;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return 8;
    }
}
