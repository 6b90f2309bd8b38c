/*
 * Stand-in for the in-app billing library's BillingProcessor: this host has no app store, so
 * nothing here is ever paid for. purchase and subscribe only open the store's purchase screen
 * (an activity for result that no app on this host answers); a purchase completes only when
 * that screen's result is handed to handleActivityResult, as a test's own call may do.
 * Initialisation is reported later on the main thread, as a store connection is.
 */
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingProcessor {
	public interface IBillingHandler {
		void onProductPurchased(String productId, TransactionDetails details);

		void onPurchaseHistoryRestored();

		void onBillingError(int errorCode, Throwable error);

		void onBillingInitialized();
	}

	public static final String ACTION_PURCHASE = "com.anjlab.android.iab.v3.PURCHASE";
	public static final String EXTRA_PRODUCT_ID = "productId";
	public static final String EXTRA_SUBSCRIPTION = "subscription";
	public static final int PURCHASE_FLOW_REQUEST_CODE = 2061984;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	private final Context context;
	private final IBillingHandler handler;
	private final List<String> ownedProducts = new ArrayList<String>();
	private final List<String> ownedSubscriptions = new ArrayList<String>();

	public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
		this.context = context;
		this.handler = handler;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				BillingProcessor.this.handler.onBillingInitialized();
			}
		});
	}

	public boolean purchase(String productId) {
		return openStore(productId, false);
	}

	public boolean subscribe(String productId) {
		return openStore(productId, true);
	}

	private boolean openStore(String productId, boolean subscription) {
		Intent intent = new Intent(ACTION_PURCHASE).putExtra(EXTRA_PRODUCT_ID, productId)
				.putExtra(EXTRA_SUBSCRIPTION, subscription);
		try {
			((Activity) context).startActivityForResult(intent, PURCHASE_FLOW_REQUEST_CODE);
			return true;
		} catch (ActivityNotFoundException e) {
			handler.onBillingError(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, e);
			return false;
		}
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != PURCHASE_FLOW_REQUEST_CODE) {
			return false;
		}
		if (resultCode == Activity.RESULT_OK && data != null) {
			String productId = data.getStringExtra(EXTRA_PRODUCT_ID);
			if (data.getBooleanExtra(EXTRA_SUBSCRIPTION, false)) {
				ownedSubscriptions.add(productId);
			} else {
				ownedProducts.add(productId);
			}
			handler.onProductPurchased(productId, new TransactionDetails());
		}
		return true;
	}

	public boolean isPurchased(String productId) {
		return ownedProducts.contains(productId);
	}

	public boolean isSubscribed(String productId) {
		return ownedSubscriptions.contains(productId);
	}

	public boolean consumePurchase(String productId) {
		return ownedProducts.remove(productId);
	}

	/* No store means no listing: the answer says so */
	public String getPurchaseListingDetails(String productId) {
		return productId + ": no store listing on this host";
	}

	public String getSubscriptionListingDetails(String productId) {
		return productId + ": no store listing on this host";
	}

	/* There is no store to load owned purchases from */
	public boolean loadOwnedPurchasesFromGoogle() {
		return false;
	}

	public List<String> listOwnedProducts() {
		return ownedProducts;
	}

	public List<String> listOwnedSubscriptions() {
		return ownedSubscriptions;
	}

	public void release() {
	}
}
