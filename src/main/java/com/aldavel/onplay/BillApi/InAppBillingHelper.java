/*
 * Connects an activity to Google Play in-app billing by two routes. A raw IInAppBillingService
 * binding lists purchases, consumes them and requests buy intents, while an IabHelper runs setup
 * and the purchase flow. Construction calls init, which starts both. Outcomes reach the caller
 * only as ServerStatus codes posted to the given Handler. All owned in-app items are consumed
 * after setup finishes and after every purchase result.
 */
package com.aldavel.onplay.BillApi;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;
import com.aldavel.onplay.Common.Defines;
import com.aldavel.onplay.Common.HandlerManager;
import com.aldavel.onplay.Common.ServerStatus;
import com.aldavel.onplay.util.IabHelper;
import com.aldavel.onplay.util.IabResult;
import com.aldavel.onplay.util.Purchase;

import java.util.ArrayList;

import org.json.JSONObject;

public class InAppBillingHelper {

	private static String                       TAG = InAppBillingHelper.class.getSimpleName();

    private Activity activity;
    private Handler handler;

    private IInAppBillingService billService;
	private IabHelper helper;
	private String PUBLIC_KEY;
    private String ProductInfo;
	
	/**
	 * billService stays null until the asynchronous bind completes and goes back to null on
	 * disconnect. Service calls made while it is null throw and land in their catch blocks.
	 */
	ServiceConnection ServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			billService = null;
		}
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			billService = IInAppBillingService.Stub.asInterface(service);
		}
	};

	/**
	 * On success the Purchase travels as the message object with BILLING_SUCCESS, and on failure
	 * BILLING_FAIL goes without data. Either way owned items are consumed next, so a bought item
	 * is consumed right after it is reported.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
			= new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, final Purchase purchase) {
            if(result.isSuccess())//구매성공.
                HandlerManager.sendMessage(handler, ServerStatus.BILLING_SUCCESS, purchase);
            else //구매실패.
                HandlerManager.sendMessage(handler, ServerStatus.BILLING_FAIL);

            AlreadyPurchaseItems();
		}
	};

	// Consumes every owned in-app item so it can be bought again.
	public void AlreadyPurchaseItems()
    {
        try {
			Bundle ownedItems= billService.getPurchases(3, activity.getPackageName(), "inapp", null);
			int response = ownedItems.getInt("RESPONSE_CODE");
			// Only response code 0 is processed; any other code leaves owned items untouched and
			// sends no message.
			if (response == 0) {
				ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				String[] tokens = new String[purchaseDataList.size()];
				// Each entry is a JSON string whose purchaseToken is consumed in list order. The
				// catch sits outside the loop, so a failure on one item skips every item after it.
				for (int i = 0; i < purchaseDataList.size(); ++i) {
					String purchaseData = purchaseDataList.get(i);

					JSONObject o = new JSONObject(purchaseData);
					tokens[i] = o.getString("purchaseToken");

					billService.consumePurchase(3, activity.getPackageName(), tokens[i]);
				}
			}
		} catch (Exception e) {
            e.printStackTrace();
        }
    }

	public InAppBillingHelper(Activity activity, String publickey, Handler handler) {
        this.activity = activity;
		this.PUBLIC_KEY = publickey;
        this.handler = handler;

        init();
    }

    public void destroy() {
        if (ServiceConn != null) activity.unbindService(ServiceConn);

        // Nulling helper makes a later onActivityResult return true without delegating.
        if (helper != null) helper.dispose();
        helper = null;
    }

    public void init() {
        Intent serviceIntent =  new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // bindService needs an explicit intent on Android 5.0 and later, so the Play Store package
        // is set.
        serviceIntent.setPackage("com.android.vending");
        activity.bindService(serviceIntent, ServiceConn, Context.BIND_AUTO_CREATE);

        helper = new IabHelper(activity, PUBLIC_KEY);

        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result.isSuccess())//셋팅성공.
                    HandlerManager.sendMessage(handler, ServerStatus.BILLING_SETUP_SUCCESS);
                else //셋팅실패.
                    HandlerManager.sendMessage(handler, ServerStatus.BILLING_SETUP_FAIL);

                AlreadyPurchaseItems();
            }

        });


    }
	
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// With no IabHelper the result counts as handled; otherwise IabHelper checks whether the
		// request code belongs to its purchase flow.
		if (helper == null) return true;

		return helper.handleActivityResult(requestCode, resultCode, data);
	}
	
	public void purchaseItem(String productid, String payload)
	{
	    try {		
	    	// The buy intent from the raw service is only checked for presence and is never
	    	// launched. IabHelper starts its own flow with RC_GOOGLE_PURCHASE, and a missing
	    	// intent or any exception reports BILLING_FAIL.
	    	Bundle buyIntentBundle = billService.getBuyIntent(3, activity.getPackageName(),
	    			productid, "inapp", payload);
	    	PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
	    	if (pendingIntent != null) {

                helper.launchPurchaseFlow(activity, productid, Defines.RC_GOOGLE_PURCHASE,
                        mPurchaseFinishedListener, payload);
	    	}else {
                HandlerManager.sendMessage(handler, ServerStatus.BILLING_FAIL);
            }
	    }catch(Exception e) {
            HandlerManager.sendMessage(handler, ServerStatus.BILLING_FAIL);
	        e.printStackTrace();
	    }
	}
}
