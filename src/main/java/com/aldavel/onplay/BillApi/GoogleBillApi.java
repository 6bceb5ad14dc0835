/*
 * Keeps one shared billing entry point that holds an InAppBillingHelper and forwards purchases and
 * activity results to it. buildApi must run before purchaseItem or onActivityResult, because the
 * helper is only created there.
 */
package com.aldavel.onplay.BillApi;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

public class GoogleBillApi {
    private static GoogleBillApi billApi = null;
    private static String TAG = GoogleBillApi.class.getSimpleName();
    
    private Activity activity;
    private InAppBillingHelper helper;
    private boolean billingSetup;
    
    public static GoogleBillApi getInstance() {
    	if(billApi == null) {
    		billApi = new GoogleBillApi();
    	}
    	
        return billApi;
    }
    
	public InAppBillingHelper GetHelper() {
		return helper;
	}

    /**
     * Each call builds a new helper, which starts binding and setup at once, and resets
     * billingSetup to false. After that the flag changes only through setBillingSetup.
     */
    public GoogleBillApi buildApi(Activity activity, String publicKey, Handler handler) {
    	this.activity = activity;
    	this.billingSetup = false;
    	this.helper = new InAppBillingHelper(activity, publicKey, handler);

    	return billApi;
    }

    public boolean isBillingSetup() { return billingSetup; }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return helper.onActivityResult(requestCode, resultCode, data);
	}
    
    public void purchaseItem(String productid, String payload) {
    	helper.purchaseItem(productid, payload);
    }
    
    public void setBillingSetup(boolean setup) {
        billingSetup = setup;
    }
}
