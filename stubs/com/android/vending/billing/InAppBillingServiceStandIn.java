/*
 * Stand-in for the Play Store side of in-app billing (the service bound with
 * "com.android.vending.billing.InAppBillingService.BIND"). It answers unpaid: no buy intent is
 * ever given (USER_CANCELED), and getPurchases lists only purchases that a test set itself through
 * addPurchase. consumePurchase removes a listed purchase by its token.
 */
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class InAppBillingServiceStandIn extends IInAppBillingService.Stub {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	/** purchaseToken -> purchase data JSON, per package */
	private final Map<String, Map<String, String>> mPurchases = new LinkedHashMap<String, Map<String, String>>();

	/**
	 * For tests only: records a purchase as the Play Store would after a paid checkout.
	 */
	public synchronized void addPurchase(String packageName, String sku, String purchaseToken, String developerPayload) {
		JSONObject data = new JSONObject();
		try {
			data.put("packageName", packageName);
			data.put("productId", sku);
			data.put("purchaseToken", purchaseToken);
			data.put("developerPayload", developerPayload);
			data.put("purchaseState", 0);
			data.put("purchaseTime", System.currentTimeMillis());
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		Map<String, String> owned = mPurchases.get(packageName);
		if (owned == null) {
			owned = new LinkedHashMap<String, String>();
			mPurchases.put(packageName, owned);
		}
		owned.put(purchaseToken, data.toString());
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_USER_CANCELED);
		return result;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		ArrayList<String> skus = new ArrayList<String>();
		Map<String, String> owned = mPurchases.get(packageName);
		if (owned != null) {
			for (String purchase : owned.values()) {
				data.add(purchase);
				// Signatures are empty strings, where the Play Store signs each purchase data
				// string.
				signatures.add("");
				try {
					skus.add(new JSONObject(purchase).getString("productId"));
				} catch (JSONException e) {
					skus.add("");
				}
			}
		}
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return result;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		Map<String, String> owned = mPurchases.get(packageName);
		if (owned != null && owned.remove(purchaseToken) != null) {
			return BILLING_RESPONSE_RESULT_OK;
		}
		return BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
	}
}
