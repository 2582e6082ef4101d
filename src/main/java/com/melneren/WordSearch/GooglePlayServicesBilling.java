/*
 * A singleton wrapper around the in-app billing service for one remove-ads product. onCreate binds
 * to the store's billing service. When the connection arrives, the binder is stored and the
 * registered callbacks are notified, and querySKU, isRemoveAdsPurchased and purchaseRemoveAds all
 * go through that binder. querySKU fills mSkuDetails on a background thread for getRemoveAdsPrice
 * to parse, and the purchase status is mirrored into shared preferences for use while the service
 * is unbound.
 */
package com.melneren.WordSearch;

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

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayServicesBilling {
	private static final String TAG = "Billing";
	public static final String REMOVE_ADS = "com.example.wordsearch.adsremoval";
	public static final String PAYLOAD = "developer_payload_for_word_search";
	private String mRemoveAdsPrice;
	private Bundle mSkuDetails;
	
	/**
	 * Null until the bind completes and again after a disconnect.
	 */
	IInAppBillingService mService;
	
	public interface BillingCallback {
		public void onServiceConnected();
	}
	
	ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;	
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
			
			// Callbacks added after this point are not told about the current connection, only
			// about a later reconnect.
			for (BillingCallback cb : mCallbackArray) {
				cb.onServiceConnected();
			}
		}
	};
	
	private ArrayList<BillingCallback> mCallbackArray = new ArrayList<BillingCallback>();
	
	static GooglePlayServicesBilling sBilling;
	
	public static GooglePlayServicesBilling getInstance() {
		if (sBilling == null) {
			sBilling = new GooglePlayServicesBilling();
		}
		
		return sBilling;
	}
	
	public void onCreate(Context c) {	
		c.bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				mServiceConn, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Unbinds only while a service is connected; after a disconnect the field is null and no
	 * unbind happens.
	 */
	public void onDestroy(Context c) {
		if (mService != null) {
			c.unbindService(mServiceConn);
		}
	}
	
	/**
	 * Needs mService to be set, so call it after a BillingCallback reports the connection. The
	 * result lands in mSkuDetails later, with no notice when it is ready.
	 */
	public void querySKU(final Context c) {
		// Create a separate thread for this so it doesn't interfere with the UI thread
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ArrayList<String> skuList = new ArrayList<String>();
					skuList.add(REMOVE_ADS);
					
					Bundle querySkus = new Bundle();
					querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
					
					mSkuDetails = mService.getSkuDetails(3, c.getPackageName(), "inapp", querySkus); 
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
		
		t.start();
		
	}
	
	public String getRemoveAdsPrice() {

		// Reads the bundle filled by querySKU. A response code of 0 means success, and each
		// details entry is JSON whose price is kept when its product id matches. Otherwise the
		// last known price is returned, which may be null.
		int response = mSkuDetails.getInt("RESPONSE_CODE");
		if (response == 0) {
			ArrayList<String> responseList = mSkuDetails.getStringArrayList("DETAILS_LIST");
			
			try {
				for (String thisResponse : responseList) {
					JSONObject object = new JSONObject(thisResponse);
					String sku = object.getString("productId");
					String price = object.getString("price");
					
					if (sku.equals(REMOVE_ADS)) {
						mRemoveAdsPrice = price;
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
			
		return mRemoveAdsPrice;
	}
	
	public boolean isRemoveAdsPurchased(Activity a) {
		try {
			if (mService == null) {
				// Fall back to the copy in the shared preference
				return WordUtils.loadAdRemovealPurchased(a);
			}
			
			Bundle ownedItems = mService.getPurchases(3, a.getPackageName(), "inapp", null);
			
			int response = ownedItems.getInt("RESPONSE_CODE");
			
			if (response == 0) {
				ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				
				ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				
				String continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
				
				boolean purchased = false;
				// The item list and the data list are parallel, so index i in each describes the
				// same purchase. A purchase state of 0 counts as purchased here.
				for (int i=0; i<purchaseDataList.size(); i++) {
					String purchaseData = purchaseDataList.get(i);
					
					if (ownedSkus.get(i).contentEquals(REMOVE_ADS)) {
						if (getPurchaseState(purchaseData) == 0) {
							purchased = true;
							break;
						}
					}
				}
				
				// Save a copy in shared preference
				WordUtils.saveAdRemovealPurchased(a, purchased);
				
				return purchased;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		// Reached on a nonzero response code or a remote error; the saved preference is left
		// unchanged in that case.
		return false;
	}
	
	public boolean purchaseRemoveAds(Activity a) {
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(3, 
					a.getPackageName(), REMOVE_ADS, "inapp", PAYLOAD);
			
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			
			// Request code 1001 identifies this purchase flow's result when it comes back to the
			// activity.
			a.startIntentSenderForResult(pendingIntent.getIntentSender(),
					1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
			
			return true;
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (IntentSender.SendIntentException e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	public void addBillingCallback(BillingCallback callback) {
		// Keep track of a list of callbacks
		if (callback != null) {
			mCallbackArray.add(callback);
		}
	}
	
	/**
	 * Returns purchaseState only for the remove-ads product; any other product or malformed JSON
	 * gives -1.
	 */
	public int getPurchaseState(String purchaseData) {
		try {
			JSONObject jo = new JSONObject(purchaseData);
			String sku = jo.getString("productId");
			int purchaseState = jo.getInt("purchaseState");
			
			if (sku.contentEquals(REMOVE_ADS)) {
				return purchaseState;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return -1;
	}
		
	
}
