package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Play Store's billing service, which is not rebuilt here. It answers the calls
 * of IInAppBillingService as the store does for a user who has bought nothing: only a test's own
 * call to recordPurchase makes an item owned. Its buy intent opens the store's purchase screen,
 * which buys nothing.
 */
public class StandInBillingService extends IInAppBillingService.Stub {
	/** The store's catalogue: each item's product id and price. */
	private static final String[][] CATALOGUE = { { "com.example.wordsearch.adsremoval", "$0.99" } };

	private Context mContext;
	private ArrayList<String> mOwned = new ArrayList<String>();

	public StandInBillingService(Context context) {
		mContext = context;
	}

	/** Records that the user has bought the item. Only a test calls this. */
	public void recordPurchase(String sku) {
		mOwned.add(sku);
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			for (String[] item : CATALOGUE) {
				if (item[0].equals(sku)) {
					details.add(json("productId", sku, "price", item[1]));
				}
			}
		}
		Bundle bundle = response();
		bundle.putStringArrayList("DETAILS_LIST", details);
		return bundle;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) {
		Intent purchase = new Intent("com.android.vending.billing.PURCHASE")
				.setPackage("com.android.vending").putExtra("productId", sku);
		Bundle bundle = response();
		bundle.putParcelable("BUY_INTENT",
				PendingIntent.getActivity(mContext, 0, purchase, PendingIntent.FLAG_IMMUTABLE));
		return bundle;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type,
			String continuationToken) {
		ArrayList<String> data = new ArrayList<String>();
		for (String sku : mOwned) {
			data.add(json("productId", sku, "purchaseState", 0));
		}
		Bundle bundle = response();
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(mOwned));
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		return bundle;
	}

	private static Bundle response() {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 0);
		return bundle;
	}

	private static String json(String key1, String value1, String key2, Object value2) {
		try {
			return new JSONObject().put(key1, value1).put(key2, value2).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
